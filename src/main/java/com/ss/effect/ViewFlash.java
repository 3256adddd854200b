/*
 * Static helper that animates a highlight bitmap over views, either sweeping across them or fading
 * in and out. initialize must run first, since it creates the handler, the view map and the paint
 * that the other methods use. startAnimation records a start time and duration per view and kicks
 * a handler loop that invalidates the animated views every 5 ms and drops finished ones. Views
 * then call afterDraw or afterDrawChild with their canvas to paint the current frame. All state is
 * static and shared by every caller.
 */
package com.ss.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewFlash {
    private static Runnable animate;
    private static BitmapDrawable highlight;
    private static Handler handler;
    /**
     * Keyed by view; a newer startAnimation for the same view replaces its timing.
     */
    private static HashMap<View, ViewFlash.AnimationInfo> infos;
    private static Paint paint;
    private static Rect dst = new Rect();

    public static void afterDraw(View v, Canvas canvas) {
        if (infos != null) {
            AnimationInfo info = infos.get(v);

            if (info != null) {
                int viewWidth = v.getWidth();

                // Before the start the ratio is negative and clamps to 0, leaving the bitmap fully
                // left of the view. With width 100 and ratio 0.25, curX is 50 and the bitmap spans
                // -50 to 50, so it slides from -width to +width over the duration.
                float ratio = (float) (System.currentTimeMillis() - info.start) / info.duration;
                int curX = (int) (2 * viewWidth * Math.min(1F, Math.max(0F, ratio)));
                int left = curX - viewWidth;

                dst.set(left, 0, left + viewWidth, v.getHeight());
                paint.setAlpha(255);
                canvas.drawBitmap(highlight.getBitmap(), null, dst, paint);
            }
        }
    }

    public static void afterDrawChild(View child, Canvas canvas) {
        if (infos != null) {
            AnimationInfo info = infos.get(child);

            if (info != null) {
                int viewWidth = child.getWidth();

                float ratio = (float) (System.currentTimeMillis() - info.start) / info.duration;
                ratio = Math.min(1F, Math.max(0F, ratio));
                int alpha;
                // Alpha rises to 255 at the midpoint and falls back to 0, e.g. ratio 0.25 gives
                // 127.
                if (ratio < .5)
                    alpha = (int) (2f * ratio * 255);
                else
                    alpha = (int) (2f * (1f - ratio) * 255);
                paint.setAlpha(alpha);
                dst.set(0, 0, viewWidth, child.getHeight());
                canvas.drawBitmap(highlight.getBitmap(), null, dst, paint);
            }
        }
    }

    private static void getScreenRectOf(View v, Rect rect) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        rect.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
    }

    public static void initialize(Context context, int highlightDrawableId, int maxNumberOfViews) {
        // An id of 0 selects the bundled highlight; the drawable must be a BitmapDrawable or the
        // cast throws.
        highlight = (BitmapDrawable) context.getResources().getDrawable(highlightDrawableId == 0 ? R.drawable.l_hl_highlight : highlightDrawableId);
        // Bound to the calling thread's Looper, so the animation loop runs on that thread.
        handler = new Handler();
        // The count only sizes the map's initial capacity; it does not limit how many views
        // animate.
        infos = new HashMap<>(maxNumberOfViews);
        animate = new Runnable() {
            @Override
            public void run() {
                // Drops any queued run so repeated posts never stack into parallel loops.
                handler.removeCallbacks(animate);

                long curMillis = System.currentTimeMillis();
                Iterator<Map.Entry<View, AnimationInfo>> it = infos.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<View, ViewFlash.AnimationInfo> pair = it.next();
                    View v = pair.getKey();
                    ViewFlash.AnimationInfo info = pair.getValue();

                    if (info.start + info.duration < curMillis) {
                        it.remove();
                    }

                    // Invalidated even when just removed, so the view redraws once without the
                    // highlight.
                    v.postInvalidate();
                }

                if (infos.size() > 0) {
                    handler.postDelayed(animate, 5);
                }
            }
        };
        paint = new Paint();
        // SRC_ATOP keeps the canvas's alpha, so the highlight shows only over pixels the view
        // already drew.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public static boolean isInitialized() {
        return handler != null;
    }

    private static boolean isShowing(View v, Rect tempRect) {
        return v != null && v.isShown() && v.getGlobalVisibleRect(tempRect);
    }

    /**
     * The delay is added to the current time; waiting entries survive the loop because their end
     * lies in the future.
     */
    public static void startAnimation(View v, long wait, long duration) {
        infos.put(v, new ViewFlash.AnimationInfo(System.currentTimeMillis() + wait, duration));

        handler.removeCallbacks(animate);
        handler.post(animate);
    }

    public static void startAnimation(ViewGroup parent, int centerX, int centerY, int totalStep, long totalDuration) {
        View v;
        Rect tempRect = new Rect();

        for (int ix = 0; ix < parent.getChildCount(); ix++) {
            v = parent.getChildAt(ix);

            // Children with no visible area are skipped; the rect is then overwritten with screen
            // bounds, so centerX and centerY must be screen coordinates.
            if (isShowing(v, tempRect)) {
                getScreenRectOf(v, tempRect);

                double distance = Math.hypot(centerX - tempRect.centerX(), centerY - tempRect.centerY());
                double diagonalDistance = Math.hypot(v.getWidth(), v.getHeight());

                // Delay grows with distance from the center, giving a ripple. With distance 200,
                // diagonal 100, totalStep 1000 and totalDuration 500, the child waits 70 ms and
                // flashes for 50 ms.
                startAnimation(v, (long) (distance * .7 / totalStep * totalDuration), (long) (diagonalDistance / totalStep * totalDuration));
            }
        }
    }

    /**
     * Same timing as the ViewGroup overload, applied to an explicit list; null entries are skipped
     * by isShowing.
     */
    public static void startAnimation(List<View> views, int centerX, int centerY, int totalStep, long totalDuration) {
        Rect tempRect = new Rect();

        for (View v : views) {
            if (isShowing(v, tempRect)) {
                getScreenRectOf(v, tempRect);

                double distance = Math.hypot(centerX - tempRect.centerX(), centerY - tempRect.centerY());
                double diagonalDistance = Math.hypot(v.getWidth(), v.getHeight());

                startAnimation(v, (long) (distance * .7 / totalStep * totalDuration), (long) (diagonalDistance / totalStep * totalDuration));
            }
        }
    }

    private static class AnimationInfo {
        long duration;
        long start;

        AnimationInfo(long start, long duration) {
            this.start = start;
            this.duration = duration;
        }
    }
}
