/*
 * Extends GridView with three extra behaviours that share its scroll, layout and touch callbacks:
 * an elastic bounce when a fling reaches either end, timed auto-scrolling while a drag sits near
 * the top or bottom edge, and animated item moves after the adapter's data changes. Callers record
 * where each visible item sits with animateItemsOnNextLayout before changing the data, and the
 * next onLayout then starts one animation per child. The internal scroll listener passes every
 * event on to the caller's listener before doing its own work. Touch dispatch also reports taps
 * that land outside any item.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ss.utils.U;

import java.util.HashMap;

public class AnimateGridView extends GridView {

    /**
     * Lets a caller supply the animation for the child at a given index; returning null falls back
     * to getItemAnimation.
     */
    public interface ItemAnimationCreator {
        Animation getItemAnimation(int index);
    }

    /**
     * Called on a finger-up whose gesture stayed within the touch slop and whose down point hit no
     * item.
     */
    public interface OnEmptySpaceClickListener {
        void onClick(AnimateGridView animateGridView);
    }

    public static final long DURATION_ITEM_ANIMATION = 300;

    private ItemAnimationCreator aniCreator = null;
    private ItemIdMapper idMapper;
    private OnEmptySpaceClickListener onEmptySpaceClickListener = null;

    /**
     * elasticEnabled gates the bounce in the scroll listener; moved records whether the current
     * gesture has left the touch slop since ACTION_DOWN.
     */
    private boolean elasticEnabled, moved;
    /**
     * Maximum bounce distance in pixels; zero or less means half the first child's height.
     */
    private int elasticAmount = 0;
    /**
     * The caller's listener. It is stored here so that the internal listener installed in onCreate
     * stays attached and forwards to it.
     */
    private OnScrollListener onScrollListener;
    /**
     * Maps each item, or its idMapper id, to the child index it held when animateItemsOnNextLayout
     * ran; cleared once the animations start.
     */
    private HashMap<Object, Integer> prevIndex = new HashMap<Object, Integer>();
    private boolean animateItems = false;
    private long duration = DURATION_ITEM_ANIMATION;
    private static final long AUTO_SCROLL_DELAY = 700;
    /**
     * Reposts itself every AUTO_SCROLL_DELAY until invokeAutoScroll or clearAutoScroll removes it.
     */
    private Runnable autoScroll = new Runnable() {

        @Override
        public void run() {
            if (scrollDown) {
                smoothScrollBy(getChildAt(0).getHeight(), 400);
            } else {
                int fvi = getFirstFullyVisiblePosition();
                // With no fully visible item, or one in the first row, it scrolls by one row
                // height; otherwise it snaps to the row above, e.g. with 4 columns and fvi 9 it
                // scrolls to position 5.
                if (fvi == INVALID_POSITION || fvi < getNumColumns()) {
                    smoothScrollBy(-getChildAt(0).getHeight(), 400);
                } else {
                    fvi -= getNumColumns();
                    smoothScrollToPositionFromTop(fvi, 0, 400);
                }
            }
            postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };
    /**
     * True while autoScroll is queued, so repeated calls do not stack duplicate posts.
     */
    private boolean autoScrollPosted = false;
    private boolean scrollDown = false;

    private float downX, downY;
    private float touchSlop;

    public AnimateGridView(Context context) {
        super(context);
        onCreate();
    }

    public AnimateGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public AnimateGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    /**
     * The listener is installed through super because this class's setOnScrollListener only stores
     * the caller's listener.
     */
    private void onCreate() {
        elasticEnabled = false;
        super.setOnScrollListener(new OnScrollListener() {
            private int lastOffset, scrollState;
            private float velocity, lastPosition;
            private long lastEventTime;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null)
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (!elasticEnabled)
                    return;
                View child = getChildAt(0);
                long time = System.currentTimeMillis();
                int offset = child != null ? child.getTop() : 0;
                float lastVel = velocity;
                // The first event only records a baseline for the next velocity.
                if (lastEventTime > 0 && child != null) {
                    // Velocity is in pixels per millisecond: items advanced times row height
                    // divided by columns, plus the first child's top shift. E.g. going from item 0
                    // to 4 with 4 columns and 100px rows, with the top moving from 0 to -20 over
                    // 10 ms, gives (100 + 20) / 10 = 12.
                    velocity = (firstVisibleItem - lastPosition) * child.getHeight() / getNumColumns();
                    velocity += lastOffset - offset;
                    velocity /= time - lastEventTime;
                }
                lastEventTime = time;
                lastPosition = firstVisibleItem;
                lastOffset = offset;
                // The bounce runs only while the list flings or settles, not while a finger drags
                // it, only at either end, and only at 0.1 px/ms or more.
                if (child != null && scrollState != SCROLL_STATE_TOUCH_SCROLL
                        && (isScrolledToTop() || isScrolledToBottom())
                        && Math.abs(velocity) >= 0.1f) {
                    // Blends the current and previous velocity 0.7/0.3 and scales by 50, then caps
                    // the result. E.g. velocities of -2 and -1 give |(-1.4 - 0.3) * 50| = 85 px,
                    // limited to elasticAmount or half a row.
                    int dist = Math.min(elasticAmount <= 0 ? child.getHeight() / 2 : elasticAmount,
                            (int) Math.abs((0.7f * velocity + 0.3f * lastVel) * 50f));
                    final int h = getHeight();
                    int count = getChildCount();

                    for (int i = 0; i < count; i++) {
                        child = getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            TranslateAnimation t;
                            // Negative velocity pushes children down in proportion to their top,
                            // so lower rows move most. Positive velocity lifts them in proportion
                            // to their distance from the bottom. Each child eases back in 200 ms.
                            if (velocity < 0)
                                t = new TranslateAnimation(0, 0, child.getTop() * dist / h, 0);
                            else
                                t = new TranslateAnimation(0, 0, -dist * (h - child.getBottom()) / h, 0);
                            t.setDuration(200);

                            child.startAnimation(t);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(view, state);

                // Saved so onScroll can skip the bounce during SCROLL_STATE_TOUCH_SCROLL.
                scrollState = state;
            }
        });
    }

    /**
     * Reused buffer for getLocationOnScreen.
     */
    private int[] location = new int[2];

    /**
     * If the first row is cut off above y 0, it moves one row down. It returns INVALID_POSITION
     * when that row is past the last visible position or there are no children.
     */
    public int getFirstFullyVisiblePosition() {
        if (getChildCount() > 0) {
            int fvi = getFirstVisiblePosition();
            if (fvi != INVALID_POSITION) {
                if (getChildAt(0).getTop() < 0)
                    fvi += getNumColumns();
                if (fvi > getLastVisiblePosition())
                    return INVALID_POSITION;
                return fvi;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Call repeatedly with the drag's screen Y. Within half a row of the top padding edge, while
     * items remain above, or of the bottom edge, while items remain below, it queues autoScroll;
     * elsewhere it cancels it. Calls in the same direction leave the pending post alone so it can
     * fire, and a change of direction restarts the delay.
     */
    public void invokeAutoScroll(int dragY) {
        if (getChildCount()==0)
            return;

        // location[1] is the view's top on screen, so dragY must also be in screen coordinates.
        getLocationOnScreen(location);

        if ((getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < 0)
                && dragY <= location[1] + getPaddingTop() + getChildAt(0).getHeight() / 2) {
            if (!autoScrollPosted) {
                postDelayed(autoScroll, AUTO_SCROLL_DELAY);
                autoScrollPosted = true;
            } else if (scrollDown) {
                removeCallbacks(autoScroll);
                postDelayed(autoScroll, AUTO_SCROLL_DELAY);
            }
            scrollDown = false;
        } else if (getLastVisiblePosition() < getAdapter().getCount() - 1
                && dragY >= location[1] + getHeight() - getPaddingBottom() - getChildAt(0).getHeight() / 2) {
            if (!autoScrollPosted) {
                postDelayed(autoScroll, AUTO_SCROLL_DELAY);
                autoScrollPosted = true;
            } else if (!scrollDown) {
                removeCallbacks(autoScroll);
                postDelayed(autoScroll, AUTO_SCROLL_DELAY);
            }
            scrollDown = true;
        } else {
            if (autoScrollPosted) {
                removeCallbacks(autoScroll);
                autoScrollPosted = false;
            }
        }
    }

    /**
     * The +1 still counts the last child as at the bottom when it ends one pixel past the padding
     * edge; an empty grid counts as both top and bottom.
     */
    public boolean isScrolledToBottom() {
        return getChildCount() == 0 || (getLastVisiblePosition() == getAdapter().getCount() - 1 && getChildAt(getChildCount()-1).getBottom() <= getHeight() - getPaddingBottom() + 1);
    }

    public boolean isScrolledToTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    public void animateItemsOnNextLayout() {
        animateItemsOnNextLayout(DURATION_ITEM_ANIMATION);
    }

    /**
     * Cancels a requested item animation and stops any running child animations.
     */
    public void clearLayoutAnimation() {
        animateItems = false;
        prevIndex.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is only observed; every event still reaches super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
                    moved = true;
                break;

            case MotionEvent.ACTION_UP:
                // It tests the down coordinates, so a tap counts as empty only where it began off
                // every item. The listener runs before super handles the UP.
                if (!moved && onEmptySpaceClickListener != null && pointToPosition((int) downX, (int) downY) == INVALID_POSITION)
                    onEmptySpaceClickListener.onClick(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must be called before the data change and the layout pass that shows it. Keys are items or
     * their mapped ids, so their equality decides what matches afterwards; with duplicate keys the
     * last index wins.
     */
    public void animateItemsOnNextLayout(long duration) {
        this.duration = duration;
        animateItems = true;
        prevIndex.clear();
        for (int i = 0; i < getChildCount(); i++) {
            int pos = getFirstVisiblePosition() + i;
            if (pos >= getAdapter().getCount())
                continue;
            Object item = getAdapter().getItem(pos);
            if (idMapper != null)
                prevIndex.put(idMapper.getId(item), i);
            else
                prevIndex.put(item, i);
        }
    }

    public void clearAutoScroll() {
        removeCallbacks(autoScroll);
        autoScrollPosted = false;
    }

    /**
     * A custom creator gets first choice for each child. prevIndex is cleared afterwards, so the
     * record applies to one layout only.
     */
    private void startChildAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            Animation ani = aniCreator != null ? aniCreator.getItemAnimation(i) : null;
            if (ani == null)
                ani = getItemAnimation(i);
            if (ani != null)
                getChildAt(i).startAnimation(ani);
        }
        prevIndex.clear();
    }

    /**
     * An item missing from prevIndex gets the enter animation. An item at a new index slides from
     * its old slot. An item at an unchanged index gets null, so it does not move.
     */
    public Animation getItemAnimation(int index) {
        int pos = getFirstVisiblePosition() + index;
        Object item = getAdapter().getItem(pos);
        if (item != null) {
            if (idMapper != null)
                item = idMapper.getId(item);
            if (!prevIndex.containsKey(item)) {
                Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.l_kit_enter_from_back);
                ani.setDuration(U.scaleDuration(getContext(), duration));
                return ani;
            }
            int prev = prevIndex.get(item);
            if (prev != index) {
                View prevView = getChildAt(prev);
                View curView = getChildAt(index);
                // When its old index has no child now, the item slides in from a neighbouring
                // cell. At or above the top edge, the first column enters from the last column of
                // the row above and other columns from one cell left. Lower down, the last column
                // enters from the first column of the row below and other columns from one cell
                // right.
                if (prevView == null && curView != null) {
                    Animation ani;
                    if (curView.getTop() <= 0) {
                        if (curView.getLeft() == getPaddingLeft()) {
                            ani = new TranslateAnimation(curView.getWidth() * (getNumColumns() - 1), 0, -curView.getHeight(), 0);
                        } else {
                            ani = new TranslateAnimation(-curView.getWidth(), 0, 0, 0);
                        }
                    } else if (curView.getRight() == getWidth() - getPaddingRight()) {
                        ani = new TranslateAnimation(getPaddingLeft() - curView.getLeft(), 0, curView.getBottom() - curView.getTop(), 0);
                    } else {
                        ani = new TranslateAnimation(curView.getRight() - curView.getLeft(), 0, 0, 0);
                    }
                    Interpolator p = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
                    ani.setInterpolator(p);
                    ani.setDuration(U.scaleDuration(getContext(), duration));
                    return ani;
                }

                if (curView != null) {
                    Interpolator p = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.decelerate_cubic);
                    // E.g. an item moving from (0,0) to (200,100) starts offset by (-200,-100) and
                    // slides to rest.
                    Animation ani = new TranslateAnimation(prevView.getLeft() - curView.getLeft(), 0,
                            prevView.getTop() - curView.getTop(), 0);
                    ani.setInterpolator(p);
                    ani.setDuration(U.scaleDuration(getContext(), duration));
                    return ani;
                }
            }
        }

        return null;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super positions the children first so their new coordinates are known.
        super.onLayout(changed, l, t, r, b);
        if (animateItems) {
            // When the view's own bounds changed, the start waits on the zero-length animation;
            // otherwise the children start at once.
            if (changed) {
                // start the item animations once this zero-length animation has ended
                Animation ani = new AlphaAnimation(0, 0);
                ani.setDuration(0);
                ani.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startChildAnimations();
                    }
                });
                startAnimation(ani);
            } else {
                startChildAnimations();
            }
            // Cleared so that only one layout animates per request.
            animateItems = false;
        }
    }

    public void setElasticOverscrollAmount(int amount) {
        elasticAmount = amount;
    }

    public void setElasticOverscrollEnabled(boolean elasticEnabled) {
        this.elasticEnabled = elasticEnabled;
    }

    public void setItemAnimationCreator(ItemAnimationCreator aniCreator) {
        this.aniCreator = aniCreator;
    }

    public void setItemIdMapper(ItemIdMapper mapper) {
        idMapper = mapper;
    }

    public void setOnEmptySpaceClickListener(OnEmptySpaceClickListener onEmptySpaceClickListener) {
        this.onEmptySpaceClickListener = onEmptySpaceClickListener;
    }

    /**
     * Only stores the caller's listener, which then gets every callback through the internal one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        onScrollListener = scrollListener;
    }

    /**
     * setSelection jumps to the first item before the smooth scroll to position 0.
     */
    public void smoothScrollToTop() {
        if (getChildCount() > 0) {
            setSelection(0);
            smoothScrollToPosition(0);
        }
    }
}
