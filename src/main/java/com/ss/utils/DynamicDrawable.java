/*
 * Abstract drawable that draws whatever drawable a subclass currently supplies, refreshing it off
 * the UI thread and rescheduling its own redraw through the host view. Each draw may start a
 * low-priority thread that calls updateDrawable and, when that returns true, trims if trimming was
 * requested and posts an immediate invalidate. It then draws the current drawable, or the one last
 * cached under getPreloadedKey, with the stored alpha and color filter, and schedules the next
 * invalidate after getNextUpdateDelay.
 */
package com.ss.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class DynamicDrawable extends Drawable implements Trimmable {
	
	/**
	 * Shared by all instances; weak references let cached drawables be reclaimed, so a lookup may
	 * yield null.
	 */
	private static HashMap<String, WeakReference<Drawable>> preloaded = new HashMap<String, WeakReference<Drawable>>(30);
	
	public interface AdaptiveIconCustomizer {
		public Drawable applyAdaptiveIcon(Context context, Drawable drawable);
	}
	
	private int alpha = 255;
	private ColorFilter cf;
	private boolean trim;
	private AdaptiveIconCustomizer adaptiveIconCustomizer;
	
	/**
	 * Removing the pending runnable first means a new request replaces the queued one instead of
	 * adding another.
	 */
	private void postInvalidate(long delay) {
		if (getCallback() instanceof View) {
			View v = (View) getCallback();
			v.removeCallbacks(invalidate);
			v.postDelayed(invalidate, delay);
		}
	}
	
	private Runnable invalidate = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};
	
	protected Drawable applyAdaptiveIcon(Context context, Drawable drawable) {
		if (adaptiveIconCustomizer == null) return drawable;
		return adaptiveIconCustomizer.applyAdaptiveIcon(context, drawable);
	}
	
	public void setAdaptiveIconCustomizer(AdaptiveIconCustomizer adaptiveIconCustomizer) {
		this.adaptiveIconCustomizer = adaptiveIconCustomizer;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn or scheduled unless the callback is a View, since its context and
		// message queue are needed.
		if (getCallback() instanceof View) {
			if (shouldUpdate()) {
				Thread thread = new Thread() {
					public void run() {
						if (getCallback() instanceof View) {
							try {
								Context context = ((View) getCallback()).getContext();
								if (updateDrawable(context)) {
									if (trim) trimCurrentDrawable(context);
									postInvalidate(0);
								}
							} catch (Exception e) {
							}
						}
					}
				};
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();
			}
			Drawable currentDrawable = getCurrentDrawable(); 
			if (currentDrawable == null) {
				WeakReference<Drawable> ref = preloaded.get(getPreloadedKey());
				if (ref != null) currentDrawable = ref.get();
			} else {
				preloaded.put(getPreloadedKey(), new WeakReference<Drawable>(currentDrawable));
			}
			if (currentDrawable != null) {
				currentDrawable.setBounds(getBounds());
				currentDrawable.setAlpha(alpha);
				currentDrawable.setColorFilter(cf);
				currentDrawable.draw(canvas);
			}
			postInvalidate(getNextUpdateDelay());
		}
	}

	protected abstract Drawable getCurrentDrawable();

	protected abstract String getPreloadedKey();

	@Override
	public int getIntrinsicHeight() {
		return getCurrentDrawable() != null ?
				getCurrentDrawable().getIntrinsicHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return getCurrentDrawable() != null ?
				getCurrentDrawable().getIntrinsicWidth() : -1;
	}

	@Override
	public int getOpacity() {
		return getCurrentDrawable() != null ?
				getCurrentDrawable().getOpacity() : PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.cf = cf;
	}
	
	protected abstract boolean updateDrawable(Context context);
	
	protected abstract boolean shouldUpdate();
	
	protected abstract long getNextUpdateDelay();

	/**
	 * Trimming is a one-way switch: the first call trims the current drawable, and later
	 * successful updates trim each new one.
	 */
	@Override
	public void trim(Context context) {
		if (!trim) {
			trim = true;
			trimCurrentDrawable(context);
		}
	}
	
	protected abstract void trimCurrentDrawable(Context context);
	
}
