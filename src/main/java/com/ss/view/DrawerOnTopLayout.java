/*
 * A drawer that closes by sliding its child up, leaving closeOffset pixels of its lower part
 * showing at the top, and that is dragged or flung vertically to open or close. Touches pass
 * through a GestureDetector before normal dispatch. A drag beyond the touch slop is intercepted
 * from the children and moves the drawer directly. A release, cancel, fling or tap then sends it
 * open or closed.
 */
package com.ss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DrawerOnTopLayout extends DrawerLayout {
    private int downY, yOnDown;
    private GestureDetector gd;
    private boolean sliding;
    private boolean fling;
    private int touchSlop;
    private boolean disallowIntercept;

    public DrawerOnTopLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public DrawerOnTopLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public DrawerOnTopLayout(Context context) {
	super(context);
    }

    /**
     * Zero or downward movement opens and upward closes, the mirror of the bottom drawer; a tap
     * passes 0 and opens.
     */
    private void finishSliding(int dy) {
	sliding = false;
	if (dy >= 0) {
	    open(true);
	} else {
	    close(true);
	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	// While closed, a down event outside the handle is declined, so that whole gesture goes to
	// views beneath.
	if (status == STATUS_CLOSED && ev.getAction() == MotionEvent.ACTION_DOWN)
	    if (!hitsHandles((int) ev.getRawX(), (int) ev.getRawY()))
		return false;
	boolean handled = false;
	// The framework clears its own no-intercept flag when a gesture starts, and so does this.
	if (ev.getAction() == MotionEvent.ACTION_DOWN)
	    disallowIntercept = false;
	if (!disallowIntercept)
	    handled = gd.onTouchEvent(ev);
	return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected int getScrollXOnClosed() {
	return 0;
    }

    @Override
    protected int getScrollYOnClosed() {
	// A positive scroll moves the content up; a 1000 px child with closeOffset 40 closes at 960.
	return getChildAt(0).getHeight() - closeOffset;
    }

    @Override
    protected void init() {
	super.init();
	addHandle(new Handle() {
	    private final int handleSize = getContext().getResources().getDimensionPixelSize(R.dimen.l_kit_drawer_handle);
	    private int[] pos = new int[2];
	    @Override
	    public boolean hits(int raw_x, int raw_y) {
		getLocationOnScreen(pos);
		// Hit band is handleSize pixels tall along the top edge of this view on screen.
		return raw_x > pos[0] && raw_x <= pos[0] + getWidth() && raw_y > pos[1] && raw_y <= pos[1] + handleSize;
	    }

	    @Override
	    public void onHold() {
	    }

	    @Override
	    public void onRelease() {
	    }
	});
	gd = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

	    @Override
	    public boolean onDown(MotionEvent e) {
		sliding = fling = false;
		downY = (int) e.getY();
		yOnDown = getScrollY();
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		return true;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (sliding) {
		    fling = true;
		    // Adds one second of vertical velocity to the travel so far, so the flick direction
		    // usually outweighs the drag distance.
		    float distance = e2.getRawY() + velocityY * 1.0f - e1.getRawY();
		    finishSliding((int) distance);
		}
		return true;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {

	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int dist = (int) (e2.getRawY() - e1.getRawY());
		if (!sliding && Math.abs(dist) >= touchSlop) {
		    sliding = true;
		}
		if (sliding) {
		    // Kept between 0 and the closed offset. For example, a drawer closed at 1000 and
		    // dragged down 300 px gives dist 300 and y 700.
		    int y = Math.min(getScrollYOnClosed(), yOnDown - dist);
		    y = Math.max(0, y);
		    scrollTo(0, y);
		}
		return true;
	    }

	    @Override
	    public void onShowPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
		finishSliding(0);
		return true;
	    }
	});
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	// Intercepts from the moment sliding starts, so the children get no further moves in that
	// gesture.
	return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	int action = ev.getAction();
	// Settles an unflung drag from the distance since the down point; a fling has already called
	// finishSliding.
	if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !fling && sliding)
	    finishSliding((int) ev.getY() - downY);
	return super.onTouchEvent(ev);
    }
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	// While set, dispatchTouchEvent skips the detector so a child can keep the gesture to itself.
	this.disallowIntercept = disallowIntercept;
	super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
