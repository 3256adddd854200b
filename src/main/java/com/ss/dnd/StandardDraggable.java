/*
 * Plain Draggable carrying an optional extra object and a weakly held drag image, which onRelease
 * drops while the extra object is kept.
 */
package com.ss.dnd;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class StandardDraggable implements Draggable {
    private Object extraObj;
    private WeakReference<Drawable> refDragImage;

    @Override
    public Drawable getDragImage(DnDClient context, int dx, int dy) {
        return refDragImage == null ? null : refDragImage.get();
    }

    @Override
    public int getDragImageOffsetX(DnDClient context, int dx, int dy) {
        // Half the intrinsic size, e.g. an image of 64 by 48 gives offsets 32 and 24; zero when no
        // image is set or it has been collected. The context and deltas are ignored.
        return refDragImage == null || refDragImage.get() == null ? 0 : refDragImage.get().getIntrinsicWidth() >> 1;
    }

    @Override
    public int getDragImageOffsetY(DnDClient context, int dx, int dy) {
        return refDragImage == null || refDragImage.get() == null ? 0 : refDragImage.get().getIntrinsicHeight() >> 1;
    }

    @Override
    public Object getExtraObject() {
        return extraObj;
    }

    @Override
    public void onRelease() {
        refDragImage = null;
    }

    public void setDragImage(Drawable dragImage) {
        this.refDragImage = new WeakReference<>(dragImage);
    }

    public void setExtraObject(Object extraObject) {
        this.extraObj = extraObject;
    }
}
