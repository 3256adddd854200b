/*
 * A ListView that animates rows across a data change and can scroll itself repeatedly.
 * animateItemsOnNextLayout records each visible item's child index in prevIndex. The next onLayout
 * then asks getItemAnimation for every child and starts what it returns before clearing that
 * state. postAutoScroll schedules a self-reposting runnable that steps one row per delay until
 * clearAutoScroll removes it.
 */
package com.ss.popupWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.util.HashMap;

public class MainListView extends ListView {
	
	public static final long DURATION_ITEM_ANIMATION = 300;
	  /**
	   * Maps each adapter item to the child index it occupied before the change; lookups rely on
	   * the items' equals and hashCode.
	   */
	  private HashMap<Object, Integer> prevIndex = new HashMap<Object, Integer>();
	  private boolean animateItems = false;
	  private static final long AUTO_SCROLL_DELAY = 700;
	  private boolean scrollDown;

	public MainListView(Context context) {
		super(context);
	}
	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// New items appear from the back; items that moved slide from their previous position.
	private Animation getItemAnimation(int visibleIndex) {
	    // visibleIndex is a child index, so the first visible position is added; with first
	    // visible 10 and child 2, the item is at adapter position 12.
	    int itemIndex = getFirstVisiblePosition() + visibleIndex;
	    Animation animation = null;
	    Object item = getAdapter().getItem(itemIndex);
	 
	    if (item != null) {
	      if ( !prevIndex.containsKey(item)) {
	        animation = 
	          AnimationUtils.loadAnimation(this.getContext(), R.anim.appear_from_back);
	        animation.setDuration(DURATION_ITEM_ANIMATION);
	      }
	      else if (prevIndex.get(item) != visibleIndex) {
	        // The old index is resolved against the current children, so the start offset is taken
	        // from whichever view now sits there.
	        View prevView = getChildAt(prevIndex.get(item));
	        View nextView = getChildAt(visibleIndex);
	 
	        if (prevView != null && nextView != null) {
	          Interpolator interpolator = 
	            AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.decelerate_interpolator);
	          // Starts displaced by the position difference and slides to zero; old top 0 and new
	          // top 120 gives a start of -120.
	          animation = 
	            new TranslateAnimation(prevView.getLeft() - nextView.getLeft(), 0, 
	                                   prevView.getTop() - nextView.getTop(), 0);
	          animation.setInterpolator(interpolator);
	          animation.setDuration(DURATION_ITEM_ANIMATION);
	        } else {
	          animation = 
	            AnimationUtils.loadAnimation(this.getContext(), R.anim.appear_from_back);
	          animation.setDuration(DURATION_ITEM_ANIMATION);
	        }
	      }
	    }
	 
	    return animation;
	  }
	 
	  /**
	   * Must run before the adapter changes, while the children still show the old items.
	   */
	  public void animateItemsOnNextLayout() {
	    this.animateItems = true;
	    this.prevIndex.clear();
	 
	    for (int i = 0; i < getChildCount(); i++) {
	      int itemPos = getFirstVisiblePosition() + i;
	 
	      if (itemPos < this.getAdapter().getCount()) {
	        Object item = this.getAdapter().getItem(itemPos);
	        this.prevIndex.put(item, i);
	      }
	    }
	  }
	 
	  public void clearAutoScroll() {
	    this.removeCallbacks(autoScroll);
	    autoScrollPosted = false;
	  }
	 
	  @Override
	  protected void onLayout(boolean changed, int left, int top, int right,
	      int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	 
	    if (this.animateItems) {
	      for (int i = 0; i < getChildCount(); i++) {
	        Animation animation = getItemAnimation(i);
	 
	        if (animation != null) {
	          View view = getChildAt(i);
	          view.startAnimation(animation);
	        }
	      }
	 
	      // Resetting here keeps later layouts, such as plain scrolling, from animating.
	      this.animateItems = false;
	      this.prevIndex.clear();
	    }
	  }
	 
	  private Runnable autoScroll = new Runnable() {
	    @Override
	    public void run() {
	      // Each step scrolls by the first child's height over 400 ms.
	      if (scrollDown)
	        smoothScrollBy(getChildAt(0).getHeight(), 400);
	      else
	        smoothScrollBy(-getChildAt(0).getHeight(), 400);
	 
	      // Reposting keeps the scroll repeating every 700 ms until the callbacks are removed.
	      MainListView.this.postDelayed(this,
	          AUTO_SCROLL_DELAY);
	    }
	  };
	 
	  private boolean autoScrollPosted = false;
	 
	  public void postAutoScroll(boolean scrollDown) {
	    // A repeat call in the same direction does nothing, so the pending delay is not restarted;
	    // a direction change cancels and reschedules.
	    if ( !autoScrollPosted || this.scrollDown != scrollDown) {
	      this.removeCallbacks(autoScroll);
	      this.scrollDown = scrollDown;
	      MainListView.this.postDelayed(autoScroll, AUTO_SCROLL_DELAY);
	      autoScrollPosted = true;
	    }

	}
}
