/*
 * Describes a dragged item; the image and both offsets are asked for with the client and the dx,
 * dy values, so each may differ from one call to the next.
 */
package com.ss.dnd;

import android.graphics.drawable.Drawable;

/**
 * What is dragged: the image that follows the pointer, its offset and the object it carries.
 */
public interface Draggable {
    Drawable getDragImage(DnDClient context, int dx, int dy);

    int getDragImageOffsetX(DnDClient context, int dx, int dy);

    int getDragImageOffsetY(DnDClient context, int dx, int dy);

    Object getExtraObject();

    void onRelease();
}
