/*
 * Draws the tuner vertically, with lower at the top and upper at the bottom of the padded area,
 * and the ticks, needle and value text placed toward the right edge. Touch drags and D-pad up/down
 * keys become snapped values passed to the inherited setPosition, and a tap that never moves goes
 * through performClick to the edit dialog. The drag state fields are reset on every ACTION_DOWN.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Locale;

public class VTuner extends Tuner {

    private int downY;
    private boolean moved;
    private float touchSlop;

    public VTuner(Context context) {
        super(context);
    }

    public VTuner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTuner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 被调用绘制控件。
     *
     * @param canvas 画布。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final float span = getHeight() - getPaddingTop() - getPaddingBottom();
        final float range = upper - lower;
        // Ticks within hl pixels above or below the needle grow, forming a bulge around it.
        final float hl = span / 5.f;
        final float space = DpToPixel(3);
        final float hw = needleSize / 8.f;
        final float cx = getWidth() - needleSize / 2;
        // The needle is drawn at a clamped value so it always stays on the scale.
        float pos = position < lower ? lower : position > upper ? upper : position;
        float cy = getPaddingTop() + (pos - lower) * span / range;
        paint.setColor(resolvePrimeColor());
        paint.setTextSize(textSize / 2.f);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float y = lower; y <= upper; y += interval) {
            float pixelY = getPaddingTop() + (y - lower) / range * span;
            int index = (int) (y / interval);
            // Odd-numbered ticks, counted from zero rather than from lower, are shortened by hw /
            // 2 on each side.
            float shorten = index % 2 == 0 ? 0 : hw / 2;
            float stretch;
            if (pixelY > cy - hl && pixelY <= cy) {
                // Stretch follows a smooth bump: at the needle's Y the sine is 1 and stretch is 1
                // + 3 * 2 / 2 = 4, and hl pixels away it is -1 and stretch falls back to 1.
                stretch = 1 + 3.f * (1.f + (float) Math.sin((cy - pixelY) * -Math.PI / hl + Math.PI / 2)) / 2;
            } else if (pixelY > cy && pixelY < cy + hl) {
                stretch = 1 + 3.f * (1.f + (float) Math.sin((pixelY - cy) * Math.PI / hl + Math.PI / 2)) / 2;
            } else {
                stretch = 1;
            }
            canvas.drawLine(cx - (hw - shorten) * stretch, pixelY, cx + (hw - shorten) * stretch, pixelY, paint);
            // An end label is skipped when the needle sits at that end, where the needle's own
            // value text is drawn.
            if (y == lower && lower != pos) {
                if (textLower == null) textLower = Integer.toString((int) lower);
                canvas.drawText(textLower, cx - (hw - shorten) * stretch - space, pixelY + textSize / 6, paint);
            }
            if (y == upper && upper != pos) {
                if (textUpper == null) textUpper = Integer.toString((int) upper);
                canvas.drawText(textUpper, cx - (hw - shorten) * stretch - space, pixelY + textSize / 6, paint);
            }
        }
        paint.setColor(resolveNeedleColor());
        canvas.drawLine(cx - hw * 4, cy, cx + hw * 4, cy, paint);
        paint.setColor(resolvePrimeColor());
        paint.setTextSize(textSize);
        int value = (int) pos;
        // Whole values print as integers and others with two decimals in the default locale, so
        // 12.5 shows as 12.50 in an English locale.
        if (value == pos)
            canvas.drawText(Integer.toString(value), cx - hw * 4 - space, cy + textSize / 3, paint);
        else
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", pos), cx - hw * 4 - space, cy + textSize / 3, paint);
    }

    /**
     * 被调用以处理键按下事件。
     *
     * @param keyCode 按键编码。
     * @param event   按键事件对象。
     * @return 是否已处理。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFocused()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up moves toward lower: with interval 5, position 12 snaps back to 10, and
                    // from 10 it steps to 5; at lower the key falls through to default handling.
                    if (position > lower) {
                        float y = getTick(position);
                        if (y < position)
                            setPosition(y);
                        else
                            setPosition(y - interval);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position < upper) {
                        float y = getTick(position);
                        // Down mirrors up: position 13 snaps to 15, while 12 first rounds to 10
                        // and so moves to 15.
                        if (y > position)
                            setPosition(y);
                        else
                            setPosition(y + interval);
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 被调用以处理触屏事件。
     *
     * @param event 触屏事件对象。
     * @return 是否已处理。
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // When a tap could not open the dialog, the gesture counts as a drag from the
                // start.
                moved = !isEditable() || !isClickable();
                downY = (int) event.getY();
                // Only presses within two needle lengths of the right edge are claimed; returning
                // false means the view receives no further events of that gesture.
                return (int) event.getX() >= getWidth() - needleSize * 2;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the touch slop, the gesture stays a drag until the next
                // press.
                if (!moved && Math.abs(event.getY() - downY) > touchSlop)
                    moved = true;
                if (moved) {
                    float span = getHeight() - getPaddingTop() - getPaddingBottom();
                    float range = upper - lower;
                    // Maps Y back to a value, the inverse of the drawing formula, then snaps it to
                    // the nearest tick.
                    float pos = lower + (event.getY() - getPaddingTop()) / span * range;
                    pos = getTick(pos);
                    if (pos != position)
                        setPosition(pos);
                    setPressed(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A press released within the slop is a tap and triggers the click handler,
                    // which opens the edit dialog.
                    if (isClickable()) performClick();
                }
        }
        return super.onTouchEvent(event);
    }

}
