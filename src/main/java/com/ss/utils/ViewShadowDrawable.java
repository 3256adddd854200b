package com.ss.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * draws a blurred shadow of the view in the given color
 */
public class ViewShadowDrawable extends Drawable {
	/**
	 * The shadow bitmap is cached and rebuilt on the first draw after a bounds or alpha change.
	 */
	private Bitmap bm;
	private int color;
	private ColorFilter cf;
	private int dx;
	private int dy;
	private Paint paint = new Paint();
	private int radius;
	private View src;

	public ViewShadowDrawable(View src, int color, int radius, int dx, int dy) {
		this.src = src;
		this.color = color;
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bm == null) {
			try {
				// ALPHA_8 keeps only the view's coverage; the colour comes from the paint below.
				Bitmap bmRaw = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ALPHA_8);
				Canvas c = new Canvas(bmRaw);
				c.save();
				// Shifting by radius keeps the blur that spreads radius pixels left and up inside
				// the bitmap. With radius 8 and dx=2, the view sits at the padding, x=6, and its
				// shadow dx further, at x=8.
				c.translate(radius, radius);
				src.draw(c);
				c.restore();
				bm = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
				c.setBitmap(bm);
				BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setColor(color);
				paint.setMaskFilter(filter);
				paint.setFilterBitmap(true);
				c.drawBitmap(bmRaw, 0, 0, paint);
				bmRaw.recycle();
			} catch (Exception err) {}
		}
		if (bm != null) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColorFilter(cf);
			canvas.drawBitmap(bm, 0, 0, paint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean getPadding(Rect padding) {
		// With radius 8 and dx=2, the padding is 6 on the left and 10 on the right.
		padding.set(radius - dx, radius - dy, radius + dx, radius + dy);
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		bm = null;
	}

	@Override
	public void setAlpha(int alpha) {
		// The new alpha is baked in when the shadow bitmap is built, so it is built again.
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		bm = null;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// The colour filter is applied on each draw, so no rebuild is needed.
		this.cf = cf;
	}
}
