/*
 * Tints what an ImageView draws with one of three colours chosen by state: focused first, then
 * pressed, then the normal colour. The tint is painted with SRC_ATOP after the image. With
 * excludeBackground on, the image and the tint are drawn into an offscreen layer, so the tint
 * covers only the image's pixels and not what is already on the canvas, such as the background.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColoredImageView extends ImageView {

    public ColoredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredImageView(Context context) {
        super(context);
    }

    /**
     * Each colour starts at 0, fully transparent, and SRC_ATOP with a transparent colour leaves
     * the pixels unchanged.
     */
    private int color, colorF, colorP;

    private boolean excludeBg = false;

    public void excludeBackground(boolean exclude) {
        excludeBg = exclude;
        invalidate();
    }

    public int getColored() {
        return color;
    }

    public int getFocusedColor() {
        return colorF;
    }

    public int getPressedColor() {
        return colorP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = isFocused() ? this.colorF : isPressed() ? this.colorP : this.color;
        // The layer is skipped for a transparent tint, which changes nothing, and for a zero-sized
        // view.
        if (excludeBg && Color.alpha(color) > 0 && getWidth() > 0 && getHeight() > 0) {
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try {
                // An IllegalArgumentException from drawing the image is swallowed, so the tint is
                // still applied.
                super.onDraw(canvas);
            } catch (IllegalArgumentException iae) {
                // ignored
            }

            canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
            // Restoring composites the tinted layer back onto the canvas.
            canvas.restoreToCount(saveCount);
        } else {
            try {
                super.onDraw(canvas);
            } catch (IllegalArgumentException iae) {
                // ignored
            }
            canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Each setter invalidates, so the new colour shows on the next draw.
     */
    public void setColored(int color) {
        this.color = color;
        invalidate();
    }

    public void setFocusedColor(int color) {
        colorF = color;
        invalidate();
    }

    public void setPressedColor(int color) {
        colorP = color;
        invalidate();
    }


}
