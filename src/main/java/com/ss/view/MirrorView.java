/*
 * Draws another view's current rendering, scaled, into this view and redraws it on a timer, every
 * updateInterval milliseconds (1000 by default), while attached to a window. setView picks the
 * source and whether to scale it to fit this view's height or its width.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MirrorView extends View {
    /**
     * Serves only as the output buffer for the visibility check; its contents are never read.
     */
    private static Rect dummy = new Rect();
    
    private View src;
    private boolean fitHeight = false;
    private long updateInterval = 1000;
    private boolean attachedToWindow = false;

    public MirrorView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public MirrorView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public MirrorView(Context context) {
	super(context);
    }

    public View getView() {
	return src;
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	attachedToWindow = true;
	postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	attachedToWindow = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// Draws nothing while no source is set or this view has no visible area on screen, but the
	// timer below still reschedules.
	if (src != null && getGlobalVisibleRect(dummy)) {
	    super.onDraw(canvas);
	    canvas.save();
	    float sx, sy;
	    int w = getWidth();
	    int h = getHeight();
	    int vw = src.getWidth();
	    int vh = src.getHeight();
	    if (vw > 0 && vh > 0) {
		if (fitHeight) {
		    // Uniform scale. For example, a 200 px tall mirror of a 400 px tall source draws at
		    // 0.5.
		    sx = sy = h / (float) vh;
		} else {
		    // Fits width: a 100 px wide mirror of a 400 px wide source draws at 0.25.
		    sx = sy = w / (float) vw;
		}
		canvas.scale(sx, sy);
		canvas.translate(-src.getScrollX(), -src.getScrollY());
	    }
	    src.draw(canvas);
	    canvas.restore();
	}
	// Each draw schedules the next one; detaching ends the chain and onAttachedToWindow starts it
	// again.
	if (attachedToWindow)
	    postInvalidateDelayed(updateInterval);
    }

    public void setUpdateInterval(long updateInterval) {
	this.updateInterval = updateInterval;
    }

    public void setView(View view) {
	this.src = view;
	postInvalidate();
    }
    
    public void setView(View view, boolean fitHeight) {
	this.src = view;
	this.fitHeight = fitHeight;
	postInvalidate();
    }
}
