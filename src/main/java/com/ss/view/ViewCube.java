/*
 * Shows up to six child views as the faces of a cube and lets the user turn it by dragging or
 * flinging horizontally or vertically. Children are stored by fixed position in views, while
 * CubeIndex records which position sits in each on-screen slot, slot 0 being the front. A drag
 * sets scrollTo to a direction and scrollPos to progress from 0 to 1; drawChild then hinges the
 * front face and the incoming face on a shared edge using Camera rotations. On release the settle
 * runnable eases scrollPos to 0 or 1, and reaching 1 rotates CubeIndex so the incoming face
 * becomes the front. updateChildrenVisibility follows each change of scrollTo or CubeIndex so that
 * only the faces being drawn are visible.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewCube extends ViewGroup {
    /**
     * Positions index the views array directly, and CubeIndex starts in this same order, so after
     * a reset slot i holds position i.
     */
    public static final int POSITION_INVALID = -1;
    public static final int POSITION_FRONT = 0;
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_BACK = 2;
    public static final int POSITION_RIGHT = 3;
    public static final int POSITION_TOP = 4;
    public static final int POSITION_BOTTOM = 5;

    /**
     * Carries the face position of a child; setView fills it in, and addView requires this type.
     */
    private static class LayoutParams extends ViewGroup.LayoutParams {
        public int position;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private GestureDetector gd;
    /**
     * Six slots indexed by POSITION_* value; a null slot is an empty face that the default
     * shouldSkip passes over.
     */
    private View[] views;
    private int touchSlop;

    /**
     * Progress of the current flip: 0 at rest, up to 1 once the incoming face fully covers the
     * view.
     */
    private float scrollPos;
    /**
     * Target chosen on release: true makes settle run scrollPos up to 1 and turn the cube, false
     * runs it back to 0.
     */
    private boolean shouldTurn;
    /**
     * Set by onFling for the current gesture; flingPos is then scrollPos plus the distance the
     * fling velocity adds, and it replaces scrollPos in the turn decision on ACTION_UP.
     */
    private boolean fling;
    private float flingPos;
    /**
     * Shorter side of the display in pixels, used to turn a drag distance into scrollPos the same
     * way in either orientation.
     */
    private float minScreenWidth;
    private boolean horizontalScrollDisallowed;
    private boolean verticalScrollDisallowed;

    private Camera camera;
    private Matrix m;

    /**
     * Gravity.LEFT, RIGHT, TOP or BOTTOM while a flip is in progress, and Gravity.CENTER at rest.
     */
    private int scrollTo;

    /**
     * Maps on-screen slots to positions; seeking, visibility and drawing all go through it rather
     * than indexing views by slot.
     */
    private CubeIndex cubeIndex;

    /**
     * All three constructors build the same initial state: an identity CubeIndex, no flip
     * direction, and the touch and display values read by onCreate.
     */
    public ViewCube(Context context) {
        super(context);
        views = new View[6];
        cubeIndex = new CubeIndex();
        camera = new Camera();
        m = new Matrix();
        horizontalScrollDisallowed = false;
        verticalScrollDisallowed = false;
        scrollTo = Gravity.CENTER;
        onCreate();
    }

    public ViewCube(Context context, AttributeSet attrs) {
        super(context, attrs);
        views = new View[6];
        cubeIndex = new CubeIndex();
        camera = new Camera();
        m = new Matrix();
        horizontalScrollDisallowed = false;
        verticalScrollDisallowed = false;
        scrollTo = Gravity.CENTER;
        onCreate();
    }

    public ViewCube(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        views = new View[6];
        cubeIndex = new CubeIndex();
        camera = new Camera();
        m = new Matrix();
        horizontalScrollDisallowed = false;
        verticalScrollDisallowed = false;
        scrollTo = Gravity.CENTER;
        onCreate();
    }

    /**
     * Starts settling back to scrollPos 0 without turning; the first tick runs after 10 ms.
     */
    private void back() {
        shouldTurn = false;
        postDelayed(settle, 10);
    }

    /**
     * Taking the minimum of the display width and height gives the same value in portrait and
     * landscape, for example 1080 for a 1080 by 1920 display.
     */
    private void onCreate() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        minScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Rotates in the given direction until the front holds a view that shouldSkip does not skip. It
     * stops after a full 4-cycle brings the old front back, so an all-empty ring cannot loop
     * forever. A direction other than the four edges, such as Gravity.CENTER, moves nothing and
     * leaves the faces unchanged.
     */
    private void seekNext(int direction) {
        int prev = cubeIndex.getAt(0);
        do {
            switch (direction) {
                case Gravity.TOP:
                    cubeIndex.toTop();
                    break;
                case Gravity.BOTTOM:
                    cubeIndex.toBottom();
                    break;
                case Gravity.RIGHT:
                    cubeIndex.toRight();
                    break;
                case Gravity.LEFT:
                    cubeIndex.toLeft();
                    break;
            }
        } while (cubeIndex.getAt(0) != prev && shouldSkip(getCurrentViewAt(0)));
    }

    /**
     * Sets visibility only when it differs, so the repeated calls made on every scroll event do
     * not set it again; a view that becomes visible is invalidated so it redraws.
     */
    private void setChildVisibility(View v, int visibility) {
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                v.invalidate();
            }
        }
    }

    /**
     * Starts settling toward scrollPos 1; when settle gets there it calls seekNext with the
     * current scrollTo, so scrollTo must already name the flip direction.
     */
    private void turn() {
        shouldTurn = true;
        postDelayed(settle, 10);
    }

    /**
     * Shows only the faces drawChild draws: the front, and while flipping the one incoming face
     * that the matching get*Visible method picks. Every other child is made invisible.
     */
    private void updateChildrenVisibility() {
        View front = views[cubeIndex.getAt(0)];
        if (front != null) {
            setChildVisibility(front, shouldSkip(front) ? View.INVISIBLE : View.VISIBLE);
            // A hardware layer is kept only while a flip is in progress, when the face is drawn
            // under a 3D matrix; at rest the layer is dropped.
            if (scrollTo != Gravity.CENTER && front.getVisibility() == View.VISIBLE) {
                setChildLayerType(front, View.LAYER_TYPE_HARDWARE);
            } else {
                setChildLayerType(front, View.LAYER_TYPE_NONE);
            }
        }

        // At Gravity.CENTER no case matches, so v2show stays null and all five non-front faces
        // become invisible.
        View v2show = null;
        switch (scrollTo) {
            case Gravity.BOTTOM:
                v2show = getBottomVisible();
                break;
            case Gravity.LEFT:
                v2show = getLeftVisible();
                break;
            case Gravity.TOP:
                v2show = getTopVisible();
                break;
            case Gravity.RIGHT:
                v2show = getRightVisible();
                break;
        }

        // Slots 1 to 5: the view that is v2show is shown and every other non-null one hidden.
        for (int i = 1; i < 6; i++) {
            View v = views[cubeIndex.getAt(i)];
            if (v != null) {
                setChildVisibility(v, (v == v2show) ? View.VISIBLE : View.INVISIBLE);
                if (scrollTo != Gravity.CENTER && v.getVisibility() == View.VISIBLE) {
                    setChildLayerType(v, View.LAYER_TYPE_HARDWARE);
                } else {
                    setChildLayerType(v, View.LAYER_TYPE_NONE);
                }
            }
        }
    }

    /**
     * The cast requires the params to be this class's LayoutParams, which setView supplies; any
     * other params type throws ClassCastException.
     */
    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, (LayoutParams) params);
    }

    /**
     * Detaches the child at a fixed position and empties its slot, returning the removed view, or
     * null if the slot was empty. position must be 0 to 5.
     */
    public View clearView(int position) {
        if (views[position] != null) {
            removeView(views[position]);
            View ret = views[position];
            views[position] = null;
            return ret;
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (scrollPos > 0 && scrollPos < 1) {
            // At scrollPos 0.5, scaled is 1, so the cube shrinks to 0.95. Near either end, scaled
            // falls to about 0, so scale stays about 1. For example, 0.25 gives 1 - 0.5^6 =
            // 0.984, so scale is about 0.951.
            float scaled = (float) -Math.pow((scrollPos - 0.5f) * 2, 6) + 1;
            float scale = 1 - scaled * 5 * 0.01f;
            canvas.save();
            canvas.scale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Draws the front and the incoming face of the current flip, each under a matrix that rotates
     * it about the edge the two faces share. For each direction the pair of translations puts that
     * shared edge at a point that moves with scrollPos, so the two faces stay joined as the cube
     * turns.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View front = getCurrentViewAt(0);
        // reverse is the incoming face, picked by the same get*Visible method
        // updateChildrenVisibility uses, so the face drawn is the face made visible.
        View reverse = null;
        switch (scrollTo) {
            case Gravity.BOTTOM:
                reverse = getBottomVisible();
                break;
            case Gravity.LEFT:
                reverse = getLeftVisible();
                break;
            case Gravity.TOP:
                reverse = getTopVisible();
                break;
            case Gravity.RIGHT:
                reverse = getRightVisible();
                break;
        }

        float oW, oH;
        switch (scrollTo) {
            case Gravity.BOTTOM:
                oW = getWidth() / 2.0f;
                // The front pivots on its top edge and the incoming face on its bottom edge, both
                // moved to y = height * scrollPos. At scrollPos 0.5 on an 800 px tall view, the
                // shared edge is at y 400 and each face is turned 45 degrees.
                if (front == child) {
                    // save and restore keep each rotation out of the shared Camera, so every child
                    // starts from the location set in onSizeChanged.
                    camera.save();
                    camera.rotateX(-90 * scrollPos);
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-oW, 0);
                    m.postTranslate(oW, child.getHeight() * scrollPos);
                } else if (reverse == child) {
                    camera.save();
                    camera.rotateX(90 * (1 - scrollPos));
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-oW, -child.getHeight());
                    m.postTranslate(oW, child.getHeight() * scrollPos);
                }
                break;
            case Gravity.LEFT:
                oH = getHeight() / 2.0f;
                // The front pivots on its right edge and the incoming face on its left edge; the
                // shared edge is at x = width * (1 - scrollPos), moving from the right side toward
                // the left.
                if (front == child) {
                    camera.save();
                    camera.rotateY(-90 * scrollPos);
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-child.getWidth(), -oH);
                    m.postTranslate(child.getWidth() * (1 - scrollPos), oH);
                } else if (reverse == child) {
                    camera.save();
                    camera.rotateY(90 * (1 - scrollPos));
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(0, -oH);
                    m.postTranslate(child.getWidth() * (1 - scrollPos), oH);
                }
                break;
            case Gravity.TOP:
                oW = getWidth() / 2.0f;
                // Mirror of BOTTOM: the front pivots on its bottom edge, the incoming face on its
                // top edge, and the shared edge is at y = height * (1 - scrollPos).
                if (front == child) {
                    camera.save();
                    camera.rotateX(90 * scrollPos);
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-oW, -child.getHeight());
                    m.postTranslate(oW, child.getHeight() * (1 - scrollPos));
                } else if (reverse == child) {
                    camera.save();
                    camera.rotateX(-90 * (1 - scrollPos));
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-oW, 0);
                    m.postTranslate(oW, child.getHeight() * (1 - scrollPos));
                }
                break;
            case Gravity.RIGHT:
                oH = getHeight() / 2.0f;
                // Mirror of LEFT: the front pivots on its left edge, the incoming face on its
                // right edge, and the shared edge is at x = width * scrollPos.
                if (front == child) {
                    camera.save();
                    camera.rotateY(90 * scrollPos);
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(0, -oH);
                    m.postTranslate(child.getWidth() * scrollPos, oH);
                } else if (reverse == child) {
                    camera.save();
                    camera.rotateY(-90 * (1 - scrollPos));
                    camera.getMatrix(m);
                    camera.restore();
                    m.preTranslate(-child.getWidth(), -oH);
                    m.postTranslate(child.getWidth() * scrollPos, oH);
                }
                break;
            default:
                // not flipping: only the front face is drawn, untransformed
                if (front == child) {
                    return super.drawChild(canvas, child, drawingTime);
                }
                return false;
        }
        // The matrix applies only while this child draws; restore returns the canvas to its prior
        // state for the next child.
        canvas.save();
        canvas.concat(m);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    /**
     * Linear scan over the six fixed positions; returns the position holding child, or
     * POSITION_INVALID when it is not a face.
     */
    public int findIndex(View child) {
        for (int i = 0; i < 6; i++) {
            if (views[i] == child) {
                return i;
            }
        }
        return POSITION_INVALID;
    }

    /**
     * With autoRun, shows the incoming face and animates through settle, turning the cube when
     * scrollPos reaches 1. Without it, the cube turns at once with no animation. direction should
     * be one of the Gravity edges that seekNext handles.
     */
    public void flipTo(int direction, boolean autoRun) {
        if (autoRun) {
            scrollTo = direction;
            scrollPos = 0;
            updateChildrenVisibility();
            invalidate();
            turn();
        } else {
            // seekNext runs first so that updateChildrenVisibility sees the new front.
            seekNext(direction);
            scrollPos = 0;
            scrollTo = Gravity.CENTER;
            updateChildrenVisibility();
            invalidate();
        }
    }

    public void flipToTheFirstVisiblePosition() {
        cubeIndex.reset();
        // Brings the lowest non-skipped position to the front. Each case is the move that carries
        // that slot into slot 0. If every position is skipped, the identity order is kept.
        for (int off = 0; off < 6; off++) {
            if (!shouldSkip(views[off])) {
                switch (off) {
                    case 1:
                        cubeIndex.toLeft();
                        break;
                    case 2:
                        cubeIndex.toLeft();
                        cubeIndex.toLeft();
                        break;
                    case 3:
                        cubeIndex.toRight();
                        break;
                    case 4:
                        cubeIndex.toTop();
                        break;
                    case 5:
                        cubeIndex.toBottom();
                        break;
                }
                break;
            }
        }
        updateChildrenVisibility();
        invalidate();
    }

    /**
     * Incoming face for a downward flip: tries slots 5, 2 and 4, the order in which repeated
     * toBottom calls in seekNext bring them to the front, so the face drawn during the flip is the
     * one that ends in front. Returns null when all three are skipped.
     */
    public View getBottomVisible() {
        View v = views[cubeIndex.getAt(5)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(2)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(4)];
        if (!shouldSkip(v)) {
            return v;
        }
        return null;
    }

    /**
     * position here is an on-screen slot, 0 for the front, not a POSITION_* value as in getViewAt.
     */
    public View getCurrentViewAt(int position) {
        return views[cubeIndex.getAt(position)];
    }

    /**
     * Returns the POSITION_* value of the view now in front.
     */
    public int getFrontIndex() {
        return cubeIndex.getAt(0);
    }

    /**
     * Incoming face for a leftward flip: slots 1, 2 and 3, matching the fronts reached by one, two
     * and three toLeft calls. Returns null if all are skipped.
     */
    public View getLeftVisible() {
        View v = views[cubeIndex.getAt(1)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(2)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(3)];
        if (!shouldSkip(v)) {
            return v;
        }
        return null;
    }

    /**
     * Same three slots as getLeftVisible in reverse order, 3, 2 and 1, matching successive toRight
     * calls, so it returns null exactly when getLeftVisible does.
     */
    public View getRightVisible() {
        View v = views[cubeIndex.getAt(3)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(2)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(1)];
        if (!shouldSkip(v)) {
            return v;
        }
        return null;
    }

    /**
     * Slots 4, 2 and 5, matching successive toTop calls; these are the slots getBottomVisible
     * checks, so both return null together.
     */
    public View getTopVisible() {
        View v = views[cubeIndex.getAt(4)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(2)];
        if (!shouldSkip(v)) {
            return v;
        }
        v = views[cubeIndex.getAt(5)];
        if (!shouldSkip(v)) {
            return v;
        }
        return null;
    }

    public View getViewAt(int position) {
        return views[position];
    }

    /**
     * True only strictly between 0 and 1; resting at either end counts as not flipping.
     */
    public boolean isFlipping() {
        return scrollPos > 0 && scrollPos < 1;
    }

    public boolean isHorizontalScrollingDisallowed() {
        return horizontalScrollDisallowed;
    }

    /**
     * getLeftVisible checks the same slots as getRightVisible, so this one test covers drags in
     * both horizontal directions.
     */
    public boolean isHorizontallyScrollable() {
        return !horizontalScrollDisallowed && (null != getLeftVisible());
    }

    public boolean isVerticalScrollingDisallowed() {
        return verticalScrollDisallowed;
    }

    /**
     * Likewise getTopVisible covers the same slots as getBottomVisible.
     */
    public boolean isVerticallyScrollable() {
        return !verticalScrollDisallowed && (null != getTopVisible());
    }

    /**
     * Watches touches before the children see them and takes over the gesture once a drag picks a
     * direction. The GestureDetector is created on the first event and shared with onTouchEvent,
     * which feeds it the rest of the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (gd == null) {
            gd = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Resets the gesture state before a new drag: a settle still running stops, a
                    // turn it was making is done at once and a fall back is dropped. With scrollTo
                    // at CENTER, the seekNext call changes nothing.
                    removeCallbacks(settle);
                    if (shouldTurn)
                        seekNext(scrollTo);
                    scrollTo = Gravity.CENTER;
                    scrollPos = 0;
                    fling = false;
                    return true;
                }

                // Projects where a fling would leave the flip: dif is the fraction of the view
                // crossed in half a second at the fling velocity, signed so motion toward the flip
                // direction adds. A rightward fling of 2000 px/s on a 1000 px wide view gives dif
                // 1.0, so even scrollPos 0.1 makes flingPos 1.1 and the cube turns on release.
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    float dif = 0;
                    switch (scrollTo) {
                        case Gravity.TOP:
                            dif = -velocityY * 0.5f / getHeight();
                            break;
                        case Gravity.BOTTOM:
                            dif = velocityY * 0.5f / getHeight();
                            break;
                        case Gravity.LEFT:
                            dif = -velocityX * 0.5f / getWidth();
                            break;
                        case Gravity.RIGHT:
                            dif = velocityX * 0.5f / getWidth();
                            break;
                    }
                    fling = true;
                    flingPos = scrollPos + dif;
                    return true;
                }

                // Picks a direction and progress from the total displacement since the down event
                // e1, in raw screen pixels, not from the per-call distance arguments. The
                // horizontal test runs first, and the vertical test may then override it.
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    // Horizontal drags are accepted unless a vertical flip is already under way
                    // and the finger has drifted vertically by 2 * touchSlop or more.
                    if (isHorizontallyScrollable()
                            && getWidth() > 0
                            && (Math.abs((int) (e2.getRawY() - e1.getRawY())) < 2 * touchSlop
                                    || scrollTo == Gravity.CENTER || scrollTo == Gravity.LEFT || scrollTo == Gravity.RIGHT)) {

                        // Displacement must pass touchSlop before a direction is set; inside it,
                        // scrollTo and scrollPos keep their previous values. With a 1080 px short
                        // side, dragging 540 px right gives RIGHT and scrollPos 0.5.
                        if (((int) (e2.getRawX() - e1.getRawX())) > touchSlop) {
                            scrollTo = Gravity.RIGHT;
                            scrollPos = (e2.getRawX() - e1.getRawX()) / minScreenWidth;
                        } else if (((int) (e1.getRawX() - e2.getRawX())) > touchSlop) {
                            scrollTo = Gravity.LEFT;
                            scrollPos = (e1.getRawX() - e2.getRawX()) / minScreenWidth;
                        }
                    }

                    // With touchSlop 16, starting from rest, dx 20 and dy 40 first set RIGHT;
                    // then, since |dx| 20 is under 32, this block switches to BOTTOM with
                    // scrollPos 40 / minScreenWidth.
                    if (isVerticallyScrollable()
                            && getHeight() > 0
                            && (Math.abs((int) (e2.getRawX() - e1.getRawX())) < 2 * touchSlop
                                    || scrollTo == Gravity.CENTER || scrollTo == Gravity.TOP || scrollTo == Gravity.BOTTOM)) {
                        if (((int) (e2.getRawY() - e1.getRawY())) > touchSlop) {
                            scrollTo = Gravity.BOTTOM;
                            scrollPos = (e2.getRawY() - e1.getRawY()) / minScreenWidth;
                        } else if (((int) (e1.getRawY() - e2.getRawY())) > touchSlop) {
                            scrollTo = Gravity.TOP;
                            scrollPos = (e1.getRawY() - e2.getRawY()) / minScreenWidth;
                        }
                    }

                    // Capped at 1 so drawChild never turns a face past 90 degrees.
                    scrollPos = Math.min(1f, scrollPos);
                    updateChildrenVisibility();
                    // While still at rest inside the slop nothing moved, so no redraw is
                    // requested.
                    if (scrollTo != Gravity.CENTER) {
                        invalidate();
                    }
                    return true;
                }

            });
        }

        // prev lets ACTION_MOVE tell whether this event is the one on which onScroll first set a
        // direction.
        int prev = this.scrollTo;
        gd.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Returning true intercepts the gesture: the children get ACTION_CANCEL and later
                // events go to onTouchEvent.
                if (prev == Gravity.CENTER && scrollTo != Gravity.CENTER) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The touch ended while the children still held the gesture, so any partial flip
                // falls back to 0.
                back();
                break;
            case MotionEvent.ACTION_CANCEL:
                back();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Each child is laid out at the top-left with its measured size; the faces overlap and differ
     * only in the matrix drawChild applies.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Each child is measured to exactly this view's size, which drawChild relies on when it uses
     * the child's width and height to place the shared edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Camera.setLocation exists from API 12, hence the version check. Its z distance, in inches,
     * grows with the view's larger side over the short display side, so larger views are seen from
     * farther away. For a 1920 px tall view at density 3 and a 1080 px short side, scale is about
     * 5.33 and z about -64.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            float density = getContext().getResources().getDisplayMetrics().density;
            float scale = Math.max(w, h) * density / minScreenWidth;
            camera.setLocation(0f, 0, -12f * scale);
        }
    }

    /**
     * gd runs first so that on ACTION_UP any onFling has already set fling and flingPos before the
     * turn decision.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gd.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                back();
                break;
            case MotionEvent.ACTION_UP:
                // Turns when the projected or current progress passes half: scrollPos 0.4 with
                // flingPos 0.7 turns, while 0.4 with no fling falls back.
                if ((fling ? flingPos : scrollPos) > 0.5f) {
                    turn();
                } else {
                    back();
                }
                break;
        }

        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Read through isHorizontallyScrollable on each onScroll call, so it affects drags from the
     * next scroll event on.
     */
    public void requestDisallowHorizontalScrolling(boolean disallow) {
        horizontalScrollDisallowed = disallow;
    }

    public void requestDisallowVerticalScrolling(boolean disallow) {
        verticalScrollDisallowed = disallow;
    }

    /**
     * Restores the identity order, so POSITION_FRONT is in front again even if that slot is empty.
     */
    public void resetPosition() {
        cubeIndex.reset();
        updateChildrenVisibility();
        invalidate();
    }

    /**
     * Skips setLayerType when the type already matches, since updateChildrenVisibility calls this
     * for every face on each scroll event.
     */
    protected void setChildLayerType(View v, int layerType) {
        if (v.getLayerType() != layerType) {
            v.setLayerType(layerType, null);
        }
    }

    /**
     * Replaces the face at a fixed position: the old child is detached first, and null leaves the
     * face empty. The new child's visibility is not adjusted here; the next
     * updateChildrenVisibility call sets it.
     */
    public void setView(int position, View v) {
        clearView(position);
        views[position] = v;
        if (v != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.position = position;
            addView(v, lp);
        }
    }

    /**
     * Decides which faces count as absent for seeking and for picking the incoming face; by
     * default only empty slots. An override also makes updateChildrenVisibility hide a skipped
     * front.
     */
    protected boolean shouldSkip(View v) {
        return null == v;
    }

    /**
     * index[slot] holds the position shown in that slot. Slots 0, 1, 2 and 3 form the horizontal
     * ring and 0, 4, 2 and 5 the vertical one, sharing front and back. Each move is a 4-cycle on
     * one ring, so four equal moves restore the order, toLeft undoes toRight and toTop undoes
     * toBottom.
     */
    private static class CubeIndex {
        private int[] index = {
                0, 1, 2, 3, 4, 5
        };

        int getAt(int position) {
            return index[position];
        }

        public void reset() {
            for (int i = 0; i < 6; i++) {
                index[i] = i;
            }
        }

        /**
         * Slot 5 comes to the front, the front goes to slot 4, slot 4 to the back and the back to
         * slot 5. Returns the new front position.
         */
        int toBottom() {
            int tmp0 = index[0];
            index[0] = index[5];
            index[5] = index[2];
            index[2] = index[4];
            index[4] = tmp0;
            return index[0];
        }

        /**
         * From the identity order this gives 1, 2, 3, 0, 4, 5, putting POSITION_LEFT in front.
         */
        int toLeft() {
            // 0->1, 1->2, 2->3, 3->0;
            int tmp0 = index[0];
            index[0] = index[1];
            index[1] = index[2];
            index[2] = index[3];
            index[3] = tmp0;
            return index[0];
        }

        int toRight() {
            // 0->3, 3->2, 2->1, 1->0;
            int tmp0 = index[0];
            index[0] = index[3];
            index[3] = index[2];
            index[2] = index[1];
            index[1] = tmp0;
            return index[0];
        }

        /**
         * From the identity order this gives 4, 1, 5, 3, 2, 0: POSITION_TOP is in front and
         * POSITION_BOTTOM at the back.
         */
        int toTop() {
            int tmp0 = index[0];
            index[0] = index[4];
            index[4] = index[2];
            index[2] = index[5];
            index[5] = tmp0;
            return index[0];
        }
    }

    /**
     * Eases scrollPos toward 0 or 1 by reposting itself every 10 ms until it arrives. As an
     * instance field initializer it exists before any constructor body runs, so back and turn can
     * always post it.
     */
    private Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable, so calling turn or back twice does
            // not run two chains at once.
            removeCallbacks(this);
            float to = shouldTurn ? 1 : 0;
            // Each 10 ms tick covers 30% of the remaining distance and snaps once within 0.05. For
            // example, going from 0.6 to 1 runs 0.72, 0.804, 0.863, 0.904, 0.933, and 0.953, which
            // snaps. Going from 0 to 1 takes nine ticks, because 0.7^9 is about 0.04.
            scrollPos += 0.3f * (to - scrollPos);
            if (Math.abs(scrollPos - to) < 0.05f) {
                scrollPos = to;
            }
            if (scrollPos != to) {
                postDelayed(settle, 10);
            } else {
                // Arriving at 1 means the flip finished: seekNext turns the index in scrollTo's
                // direction, skipping faces the same way the incoming face was picked, and
                // scrollPos returns to 0 with the new front at rest.
                if (scrollPos == 1) {
                    seekNext(scrollTo);
                    scrollPos = 0;
                }
                scrollTo = Gravity.CENTER;
                updateChildrenVisibility();
            }
            invalidate();
        }
    };
}
