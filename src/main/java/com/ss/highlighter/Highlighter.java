package com.ss.highlighter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shared static state for every highlighted view. initialize must run before startAnimation or
 * afterDraw can draw anything.
 */
public class Highlighter {
	private static BitmapDrawable highlight = null;
	private static Handler handler;
	private static Runnable animate;
	private static HashMap<View, AnimationInfo> infos;
	private static Rect dst = new Rect();
	private static Paint paint;

	public static interface Highlightable {
		public void highlight(long start, long duration);
	}

	private static class AnimationInfo {
		AnimationInfo(long start, long duration) {
			this.start = start;
			this.duration = duration;
		}

		long start;
		long duration;
	}

	public static void afterDraw(View v, Canvas c, boolean pulse) {
		if (infos != null) {
			AnimationInfo info = infos.get(v);
			if (info != null) {
				int w = v.getWidth();
				// Progress is clamped to 0..1. During the start delay it stays 0. With start=1000,
				// duration=200 and now=1100, progress=0.5.
				float progress = Math.min(1.0f, Math.max(0.0f, (float) (System.currentTimeMillis() - info.start) / info.duration));
				if (pulse) {
					// fade in during the first half, fade out during the second
					int alpha = (int) ((progress < 0.5f ? progress * 2.0f : (1.0f - progress) * 2.0f) * 255.0f);
					paint.setAlpha(alpha);
					dst.set(0, 0, w, v.getHeight());
					c.drawBitmap(highlight.getBitmap(), null, dst, paint);
				} else {
					// sweep the highlight from left to right across the view
					int left = (int) (w * 2 * progress) - w;
					// With w=100, left runs from -100 at progress=0 to 100 at progress=1, so the
					// bitmap enters fully off the left edge and leaves fully off the right.
					dst.set(left, 0, w + left, v.getHeight());
					paint.setAlpha(255);
					c.drawBitmap(highlight.getBitmap(), null, dst, paint);
				}
			}
		}
	}

	public static void initialize(Context context, int bmpId, int maxTargets) {
		// A bmpId of 0 selects the bundled default bitmap.
		highlight = (BitmapDrawable) context.getResources().getDrawable(bmpId == 0 ? R.drawable.l_hl_highlight : bmpId);
		handler = new Handler();
		infos = new HashMap<View, Highlighter.AnimationInfo>(maxTargets);
		animate = new Runnable() {
			public void run() {
				// Drops any queued tick so only one chain of posts is pending.
				handler.removeCallbacks(animate);
				long t = System.currentTimeMillis();
				for (Iterator<Map.Entry<View, AnimationInfo>> i = infos.entrySet().iterator(); i.hasNext();) {
					Map.Entry<View, AnimationInfo> e = i.next();
					View v = e.getKey();
					AnimationInfo info = e.getValue();
					// An expired entry is removed but its view is still invalidated once more, so
					// it redraws without the highlight.
					if (info.start + info.duration < t) {
						i.remove();
					}
					v.postInvalidate();
				}
				if (infos.size() > 0) {
					// Ticks every 5 ms while any entry remains. The chain stops once the map is
					// empty.
					handler.postDelayed(animate, 5);
				}
			}
		};
		paint = new Paint();
		// SRC_ATOP paints the highlight only over pixels the view has already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	}

	public static boolean isInitialized() {
		return handler != null;
	}

	public static void startAnimation(View view, long delay, long duration) {
		// A repeated call for the same view replaces its entry and restarts it.
		infos.put(view, new AnimationInfo(System.currentTimeMillis() + delay, duration));
		handler.removeCallbacks(animate);
		handler.post(animate);
	}
}
