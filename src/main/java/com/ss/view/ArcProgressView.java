/*
 * Draws a circular progress ring centred in the padded area. A 1px track in color2 covers the
 * unfilled part and a thicker arc in color1 covers value percent. Both start at twelve o'clock;
 * the filled arc runs clockwise and the track runs the other way to meet it.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressView extends View {
    private int value = 25, color1 = Color.WHITE, color2 = Color.LTGRAY;
    private Paint paint = new Paint();
    private RectF oval = new RectF();

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color2);
        // The radius fits the smaller padded dimension.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1) + getPaddingLeft();
        float cy = ((getHeight() - getPaddingTop() - getPaddingBottom()) >> 1) + getPaddingTop();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Values above 100 cap at a full circle. E.g. 25 gives a 90° sweep, so the track sweeps
        // -270° from the top.
        float sweep = Math.min(100, value) * 360f / 100f;
        canvas.drawArc(oval, -90, sweep - 360, false, paint);
        // The stroke is centred on the oval, so half of this width lies outside the radius.
        paint.setStrokeWidth(radius / 10f);
        paint.setColor(color1);
        canvas.drawArc(oval, -90, sweep, false, paint);
    }

    public void setColor(int color1, int color2) {
        this.color1 = color1;
        this.color2 = color2;
        invalidate();
    }

    /**
     * Zero leaves only the track.
     */
    public void setNull() {
        value = 0;
        invalidate();
    }

    public void setValue(int val) {
        value = val;
        invalidate();
    }
}
