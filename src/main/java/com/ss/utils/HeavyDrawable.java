/*
 * Puts off building the real drawable until the first draw into a View, then passes drawing, size
 * and opacity on to it. That first draw queues a task on a SyncTaskThread shared by all instances.
 * The task calls loadDrawable with the view's context and invalidates itself so that a later draw
 * paints the result. Until then draw paints nothing, intrinsic sizes are -1 and opacity is
 * unknown.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class HeavyDrawable extends Drawable {
	
	private static SyncTaskThread syncTaskThread = new SyncTaskThread();
	private Drawable drawable;
	private boolean loaded;
	private int alpha = 255;
	private ColorFilter cf;
	
	@Override
	public void draw(Canvas canvas) {
		
		if (getCallback() instanceof View) {
			
			// loaded is set before the task is queued, so each instance queues a single load. A
			// load that throws leaves drawable null and is never retried.
			if (!loaded) {
				loaded = true;
				SyncTaskThread.SyncTask task = new SyncTaskThread.SyncTask() {
					
					@Override
					public void run() {
						invalidateSelf();
					}
					
					@Override
					public void preRunInBackground() {
						
						if (getCallback() instanceof View) {
						
							try {
		
								Context context = ((View) getCallback()).getContext();
								drawable = loadDrawable(context);
							}
							catch (Exception e) {
								
							}
						}
					}
				};
				syncTaskThread.push(task);
			}
	
			Drawable d = drawable;
			if (d != null) {
				d.setBounds(getBounds());
				d.setAlpha(alpha);
				d.setColorFilter(cf);
				d.draw(canvas);
			}
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return (drawable != null) ? drawable.getIntrinsicHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return (drawable != null) ? drawable.getIntrinsicWidth() : -1;
	}

	@Override
	public int getOpacity() {
		return (drawable != null) ? drawable.getOpacity() : PixelFormat.UNKNOWN;
	}

	protected abstract Drawable loadDrawable(Context c);

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.cf = cf;
	}
}
