/*
 * Slides a left panel in and out beside a centre panel, driven by touch events passed to
 * onTouchEvent or by open and close calls. x holds how far the panel is open, from 0 to the left
 * view's width. During a drag both views are placed by scrolling. On release finishSwiping picks a
 * direction, animates the remaining distance and runs the open or closed callback. The animating
 * flag makes open and close ignore calls until an animation ends or a new touch begins.
 */
package com.ss.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class LeftEdgeDrawer {
	private View leftView;
	private View centerView;
	private int x;
	private Runnable open;
	private Runnable closed;
	/**
	 * Set when a fling already finished the swipe, so ACTION_UP does not finish it again.
	 */
	private boolean fling;
	private int xOnDown;
	private int downX;
	private int touchSlop;
	private boolean swiping;
	private long duration = 400;
	private boolean animating;
	private GestureDetector gd;

	public LeftEdgeDrawer(Context context, View leftView, View centerView, Runnable open, Runnable closed) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		gd = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			private float prevX;
			private long prevT;
			private float vX;

			public boolean onDown(MotionEvent e) {
				fling = swiping = false;
				prevT = System.currentTimeMillis();
				prevX = e.getRawX();
				vX = 0;
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (swiping) {
					fling = true;
					// Direction uses displacement plus one second of velocity: a 20 px drag left
					// while moving right at 400 px/s gives 380, so the panel opens.
					finishSwiping((int) ((e2.getRawX() + vX * 1.0f) - e1.getRawX()));
				}
				return true;
			}

			public void onLongPress(MotionEvent e) {
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				long time = System.currentTimeMillis();
				float dt = time - prevT;
				if (dt > 0) {
					vX = (e2.getRawX() - prevX) / dt * 1000;
				}
				prevX = e2.getRawX();
				prevT = time;

				int dx = (int) (e2.getRawX() - e1.getRawX());
				if (!swiping && Math.abs(dx) >= touchSlop) {
					swiping = true;
				}
				if (swiping) {
					// With a 300 px panel, dragging 120 px right from closed gives x=120; dragging
					// 50 px left from open gives 250.
					x = Math.max(0, Math.min(leftView.getWidth(), dx + xOnDown));
					updateScrollX();
				}

				return true;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				// A tap that was not a swipe opens the panel.
				finishSwiping(1);
				return true;
			}
		});
		this.leftView = leftView;
		this.centerView = centerView;
		this.open = open;
		this.closed = closed;
		x = 0;
		updateScrollX();
	}

	private void finishSwiping(int dx) {
		swiping = false;
		// A zero width means the panel is not laid out; returning also avoids dividing by zero
		// below.
		if (leftView.getWidth() == 0) {
			return;
		}
		animating = true;
		if (dx > 0) {
			leftView.scrollTo(0, leftView.getScrollY());
			centerView.scrollTo(0, centerView.getScrollY());

			// Duration scales with the distance left: duration 400, width 300 and x=120 give 240
			// ms.
			long dur = duration * (leftView.getWidth() - x) / leftView.getWidth();
			TranslateAnimation ta = new TranslateAnimation(-leftView.getWidth() + x, 0, 0, 0);
			ta.setDuration(dur);
			leftView.startAnimation(ta);

			ta = new TranslateAnimation(x, leftView.getWidth(), 0, 0);
			ta.setDuration(dur);
			ta.setFillAfter(true);
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if (open != null) {
						centerView.post(new Runnable() {
							public void run() {
								// Moving the offset into scroll before clearing the filled
								// animation keeps the centre view in place; this runs only when an
								// open callback is set.
								centerView.scrollTo(-leftView.getWidth(), centerView.getScrollY());
								centerView.clearAnimation();
							}
						});
						open.run();
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			centerView.startAnimation(ta);
			x = leftView.getWidth();
		} else {
			long dur = duration * x / leftView.getWidth();

			leftView.scrollTo(0, leftView.getScrollY());
			centerView.scrollTo(0, centerView.getScrollY());

			TranslateAnimation ta = new TranslateAnimation(x - leftView.getWidth(), -leftView.getWidth(), 0, 0);
			ta.setDuration(dur);
			// Fill keeps the left view off screen; the centre view needs none, since scroll 0 is
			// its resting place.
			ta.setFillAfter(true);
			leftView.startAnimation(ta);

			ta = new TranslateAnimation(x, 0, 0, 0);
			ta.setDuration(dur);
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					animating = false;
					if (closed != null) {
						centerView.post(closed);
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			centerView.startAnimation(ta);
			x = 0;
		}
	}

	private void updateScrollX() {
		// Shows only the left view's rightmost x pixels; before layout the centre view's width
		// stands in.
		leftView.scrollTo(leftView.getWidth() == 0 ? centerView.getWidth() - x : leftView.getWidth() - x, leftView.getScrollY());
		centerView.scrollTo(-x, centerView.getScrollY());
	}
	
	public void close(boolean animate) {
		if (animating) return;
		if (animate) {
			finishSwiping(-1);
		} else {
			leftView.clearAnimation();
			centerView.clearAnimation();
			x = 0;
			updateScrollX();
			if (closed != null) {
				closed.run();
			}
		}
	}

	public void onTouchEvent(MotionEvent event) {
		// The detector runs first so onDown resets fling and swiping before the ACTION_UP check.
		gd.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			xOnDown = x;
			// Cancelling animations here makes the panels jump to the target already stored in x.
			leftView.clearAnimation();
			centerView.clearAnimation();
			updateScrollX();
			animating = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!fling && swiping) {
				finishSwiping((int) event.getRawX() - downX);
			}
		}
	}
	
	public void open() {
		if (animating) return;
		centerView.post(new Runnable() {
			public void run() {
				finishSwiping(1);
			}
		});
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
