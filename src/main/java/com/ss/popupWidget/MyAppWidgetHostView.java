/*
 * Hosts an app widget with optional rounded corners and a long-press callback. dispatchDraw erases
 * each corner after the widget draws, using cached alpha masks and a shared DST_OUT paint, which
 * requires the hardware layer that setRoundRadius and setLayerType enforce. dispatchTouchEvent
 * posts the longClick runnable on press and removes it on movement past the touch slop, release or
 * cancel.
 */
package com.ss.popupWidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ss.effect.ViewFlash;

public class MyAppWidgetHostView extends AppWidgetHostView {
    private float touchSlop;
    private float roundRadius;
    /**
     * Indexed 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; each entry is null until
     * first drawn after a radius change.
     */
    private Bitmap[] cornerMask = new Bitmap[4];

    public MyAppWidgetHostView(Context context) {
        super(context);
    }

    private float downX, downY;
    private Runnable onLongClick;

    private static Paint paintClear;

    /**
     * Fills a radius-sized square alpha bitmap fully opaque, then clears a circle centred on its
     * inner corner, so only the area outside the arc stays opaque and the DST_OUT paint erases
     * just that area from the view.
     */
    private Bitmap getCornerMask(int corner) {
        Canvas canvas = new Canvas();
        if (cornerMask[corner] == null) {
            float radius = roundRadius;
            Bitmap bitmap = Bitmap.createBitmap((int) radius, (int) radius, Bitmap.Config.ALPHA_8);
            bitmap.eraseColor(Color.WHITE);
            canvas.setBitmap(bitmap);
            Paint p = getPaintClear();
            switch (corner) {
                case 0 :
                    canvas.drawCircle(radius, radius, radius, p);
                    break;
                case 1 :
                    canvas.drawCircle(0, radius, radius, p);
                    break;
                case 2 :
                    canvas.drawCircle(0, 0, roundRadius, p);
                    break;
                case 3 :
                    canvas.drawCircle(radius, 0, radius, p);
                    break;
            }
            cornerMask[corner] = bitmap;
        }
        return cornerMask[corner];
    }

    private static Paint getPaintClear() {
        if (paintClear == null) {
            paintClear = new Paint();
            PorterDuffXfermode dstOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            paintClear.setColor(Color.WHITE);
            paintClear.setStyle(Paint.Style.FILL);
            paintClear.setAntiAlias(true);
            paintClear.setXfermode(dstOut);
        }
        return paintClear;
    }

    /**
     * Does nothing when the lockResizing preference is set, even though the delay has already run
     * out.
     */
    private Runnable longClick = new Runnable() {
        @Override
        public void run() {
            boolean noResize = PreferenceManager.getDefaultSharedPreferences(getContext())
                                                .getBoolean("lockResizing", false);
            if (onLongClick == null || noResize) return;
            // Dispatching a cancel first makes the widget abandon the press it is tracking, so no
            // click follows the long press.
            MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            dispatchTouchEvent(cancel);
            cancel.recycle();
            onLongClick.run();
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (roundRadius > 0) {
            // With radius 16 on a 200 by 100 view, the masks land at (0,0), (184,0), (184,84) and
            // (0,84).
            canvas.drawBitmap(getCornerMask(0), 0, 0, getPaintClear());
            canvas.drawBitmap(getCornerMask(1), getWidth() - roundRadius, 0, getPaintClear());
            canvas.drawBitmap(getCornerMask(2), getWidth() - roundRadius, getHeight() - roundRadius, getPaintClear());
            canvas.drawBitmap(getCornerMask(3), 0, getHeight() - roundRadius, getPaintClear());
        }
        ViewFlash.afterDraw(this, canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events always reach the widget afterwards; this block only schedules or drops the long
        // press.
        if (onLongClick != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN :
                    touchSlop = ViewConfiguration.get(getContext())
                                                 .getScaledTouchSlop();
                    // With slop 8, a down at raw (100,100) then a move to (105,109) exceeds it
                    // vertically and drops the pending long press.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    postDelayed(longClick, ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE :
                    if ((Math.abs(event.getRawX() - downX) > touchSlop) ||
                        (Math.abs(event.getRawY() - downY) > touchSlop)) {
                        removeCallbacks(longClick);
                    }
                    break;
                case MotionEvent.ACTION_UP :
                    removeCallbacks(longClick);
                    break;
                case MotionEvent.ACTION_CANCEL :
                    removeCallbacks(longClick);
                    break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getVisibility() != VISIBLE) {
            // While not visible, deliver the release as a cancel so the widget does not register a click
            event.setAction(MotionEvent.ACTION_CANCEL);
            boolean result = super.dispatchTouchEvent(event);
            // The action is restored because the event object belongs to the caller.
            event.setAction(MotionEvent.ACTION_UP);
            return result;
        }
        return super.dispatchTouchEvent(event);
    }

    public Runnable getOnLongClick() {
        return onLongClick;
    }

    /**
     * A positive radius forces the hardware layer whatever type is requested, so DST_OUT erasing
     * leaves transparent corners.
     */
    @Override
    public void setLayerType(int layerType, Paint paint) {
        // 此 view 须单独置离屏层
        super.setLayerType((roundRadius > 0) ? LAYER_TYPE_HARDWARE : layerType,
                           paint);
    }

    public void setOnLongClick(Runnable onLongClick) {
        if (this.onLongClick != null) {
            // Drops a pending long press so one begun under the old callback cannot fire the new
            // one.
            removeCallbacks(longClick);
        }
        this.onLongClick = onLongClick;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        // Masks are sized by the old radius, so all are rebuilt on the next draw.
        for (int i = 0; i < cornerMask.length; i++) {
            cornerMask[i] = null;
        }
        if (roundRadius > 0) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(LAYER_TYPE_NONE, null);
        }
        invalidate();
    }
}
