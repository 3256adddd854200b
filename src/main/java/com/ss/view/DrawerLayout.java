/*
 * A FrameLayout base that hides its first child by scrolling itself to an offset the subclass
 * supplies, and shows it again by scrolling back to (0,0). open and close set the status and
 * notify the callback at once. They then either jump or run a decelerating animator whose length
 * follows the distance left, cancelling any animator still running. dispatchDraw dims the backdrop
 * in step with the scroll, and onLayout keeps a closed drawer at its closed offset. Subclasses
 * check touches against the handle list.
 */
package com.ss.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ss.utils.U;

import java.util.ArrayList;

public abstract class DrawerLayout extends FrameLayout {
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_CLOSED = 1;
    
    /**
     * onOpen and onClose run as soon as open or close is called, before any animation moves the
     * drawer; onSliding runs on every scroll change, including each animation frame.
     */
    public static interface Callback {
	void onOpen(DrawerLayout drawer);
	void onClose(DrawerLayout drawer);
	void onSliding(DrawerLayout drawer);
    }

    public static interface Handle {
	boolean hits(int raw_x, int raw_y);
	void onHold();
	void onRelease();
    }

    /**
     * Only one animator is kept; open and close cancel a running one before replacing it, so two
     * never drive the scroll at once.
     */
    private ValueAnimator animator;
    private ArrayList<Handle> handles = new ArrayList<Handle>(5);
    
    protected Callback callback;
    protected int status = STATUS_OPEN;
    /**
     * Pixels of the child left showing when closed; both subclasses subtract it from the child
     * height when working out the closed offset.
     */
    protected int closeOffset;

    protected abstract int getScrollXOnClosed();
    protected abstract int getScrollYOnClosed();

    protected boolean hitsHandles(int raw_x, int raw_y) {
	for (int i = handles.size() - 1; i >= 0; i--) {
	    if (handles.get(i).hits(raw_x, raw_y))
		return true;
	}
	return false;
    }

    /**
     * Runs from every constructor after the superclass one; subclass overrides call super.init()
     * first and then register their handle and gesture detector.
     */
    protected void init() {
	closeOffset = 0;
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public DrawerLayout(Context context) {
	super(context);
	init();
    }
    
    public void addHandle(Handle handle) {
	if (!handles.contains(handle))
	    handles.add(handle);
    }

    public void close(boolean animation) {
	close(animation, null);
    }

    public void close(boolean animation, final Runnable onClosed) {
	status = STATUS_CLOSED;
	if (callback != null)
	    callback.onClose(this);
	
	final int scrollXOnClosed = getScrollXOnClosed();
	final int scrollYOnClosed = getScrollYOnClosed();
	
	if (animation) {
	    final int startX = getScrollX();
	    final int startY = getScrollY();
	    if (animator != null && animator.isRunning())
		animator.cancel();
	    
	    animator = ValueAnimator.ofFloat(0f, 1f);
	    animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
	    // Fraction of the child's size still to travel, taking the larger axis. For example, a
	    // 1000 px tall child at scroll Y -250 closing to -1000 gives 750/1000 = 0.75, so 250 *
	    // 0.75 = 187 ms before scaling.
	    float progress = Math.max(
		    (float) Math.abs(scrollXOnClosed - startX) / getChildAt(0).getWidth(),
		    (float) Math.abs(scrollYOnClosed - startY) / getChildAt(0).getHeight()
		);
	    animator.setDuration(U.scaleDuration(getContext(), (long) (250 * progress)));
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
		    float percent = (Float) animation.getAnimatedValue();
		    scrollTo((int) (startX + percent * (scrollXOnClosed - startX)), (int) (startY + percent * (scrollYOnClosed - startY)));
		}
	    });
	    
	    // The runnable is tied to the end of the animation, so it runs once the drawer arrives;
	    // without animation it runs right after the jump.
	    if (onClosed != null)
		animator.addListener(new Animator.AnimatorListener() {
	    
		    @Override
		    public void onAnimationStart(Animator animation) {
		    }
		    
		    @Override
		    public void onAnimationEnd(Animator animation) {
			onClosed.run();
		    }
		    
		    @Override
		    public void onAnimationCancel(Animator animation) {
		    }
	    
		    @Override
		    public void onAnimationRepeat(Animator animation) {
		    }
		});
	    
	    animator.start();
	} else {
	    scrollTo(scrollXOnClosed, scrollYOnClosed);
	    if (onClosed != null)
		onClosed.run();
	}
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
	// dim the background according to how far the drawer is open
	int alpha = 0;
	// Alpha is 150 at scroll 0 and 0 at the closed offset. For example, closed Y -1000 and scroll
	// Y -500 give 150 - (-500*150)/(-1000) = 75.
	if (getScrollXOnClosed() != 0)
	    alpha = 150 - getScrollX() * 150 / getScrollXOnClosed();
	if (getScrollYOnClosed() != 0)
	    alpha = Math.max(alpha, 150 - getScrollY() * 150 / getScrollYOnClosed());
	canvas.drawColor(Color.argb(alpha, 0, 0, 0));
	super.dispatchDraw(canvas);
    }
    
    public int getStatus() {
	return status;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	super.onLayout(changed, left, top, right, bottom);
	// A new layout can change the child's height and so the closed offset; scrolling again keeps a
	// closed drawer hidden.
	if (status == STATUS_CLOSED)
	    scrollTo(getScrollXOnClosed(), getScrollYOnClosed());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	super.onScrollChanged(l, t, oldl, oldt);
	if (callback != null)
	    callback.onSliding(this);
    }
    
    public void open(boolean animation) {
	status = STATUS_OPEN;
	if (callback != null)
	    callback.onOpen(this);
	if (animation) {
	    if (animator != null && animator.isRunning())
		animator.cancel();
	    
	    animator = ValueAnimator.ofFloat(1f, 0f);
	    animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
	    final float scrollX = getScrollX();
	    final float scrollY = getScrollY();
	    float progress = Math.max(
		    Math.abs(scrollX) / getChildAt(0).getWidth(),
		    Math.abs(scrollY) / getChildAt(0).getHeight()
		);
	    
	    animator.setDuration(U.scaleDuration(getContext(), (long) (250 * progress)));
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
		    float percent = (Float) animation.getAnimatedValue();
		    scrollTo((int) (scrollX * percent), (int) (scrollY * percent));
		}
	    });
	    
	    animator.start();
	} else {
	    scrollTo(0, 0);
	}
    }

    public void removeHandle(Handle handle) {
	handles.remove(handle);
    }
    
    public void setCallback(Callback callback) {
	this.callback = callback;
    }
}
