/*
 * Keeps the first visible row aligned to the top after a scroll stops, shrinks rows cut by the
 * bottom padding edge, and can fade the top edge. The scroll listener installed in onCreate
 * records the scroll state, requests a snap on idle and forwards every event to the listener given
 * to setOnScrollListenerEx. computeScroll then posts the snap runnable, and the next touch down
 * removes it. onOverScrolled sets scrolledToBottom, which blocks snapping until the next onScroll
 * clears it, while draw and drawChild share the paint and the useSaveLayer and
 * disableCustomAnimation flags.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsListView;

/**
 * 하단부의 표시를 조절한 애니메이션 그리드뷰. 그리고 스냅 기능을 제공한다.
 */
public class SnapGridView extends AnimateGridView {
    
    /**
	 * 상단 페이드 효과의 기본값
	 */
    private static final boolean FADING_TOP_EDGE_ENABLED = false;

    private AbsListView.OnScrollListener onScrollListener; // 외부에서 등록한 스크롤 리스너
    
    /**
     * First visible position recorded when scrolling went idle; the snap runnable keeps it or
     * moves one row further.
     */
    private int snapTo;

    /**
     * Mirror of the last state seen by the internal listener; draw paints the bottom shadow only
     * while this is not idle.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    
    private boolean fadingTop;
    private boolean disableCustomAnimation;
    private boolean disableSnapScroll;
    
    /**
     * Becomes true at the end of onCreate, after the internal listener is in place, so later
     * setOnScrollListener calls are refused.
     */
    private boolean scrollListenerDisabled;
    
    /**
     * Set on idle, consumed once by computeScroll and cleared again when a touch scroll starts.
     */
    private boolean shouldSnap;
    
    private Runnable snap = new Runnable() {
    	
    	// Clamps to 0 and to the start of the last partial row, e.g. 23 items in 4 columns gives
    	// 23 - 3 = 20, so a target of 24 becomes 20.
    	private int getSafeSnapTo(int position) {
    		return Math.max(0, Math.min(position, getCount() - getCount() % getNumColumns()));
    	}
    	
		@Override
		public void run() {
			View v = getChildAt(0);

			// Runs only when the first row is partly above the top. If its center is still at or
			// below 0, more than half shows and it snaps back to that row; e.g. top -30, bottom 70
			// gives center 20 and keeps snapTo, while top -80, bottom 20 gives -30 and moves one
			// row down.
			if(!scrolledToBottom && v != null && v.getTop() < 0) {
				int centerY = (v.getTop() + v.getBottom()) / 2;
				int to = (centerY >= 0 ? snapTo : snapTo + getNumColumns());
				
				smoothScrollToPositionFromTop(getSafeSnapTo(to), 0, 100);
			}
		}
	};

	/**
	 * DST_OUT erases the layer wherever the gradient is opaque, which fades the top rows instead
	 * of painting over them.
	 */
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);  
	private Paint paint;
	
	/**
	 * Integer dp-to-pixel conversion against the 160 dpi baseline; 5 dp at 480 dpi gives 15 px,
	 * and fractions are truncated.
	 */
	private static int PixelFromDP(Context context, int dp)
    {
            return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
	/**
	 * Built lazily and reused: a 5 dp vertical gradient from opaque black to transparent serves
	 * both the top fade and the bottom shadow.
	 */
	private Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			LinearGradient shader = new LinearGradient(0, 0, 0, SnapGridView.PixelFromDP(getContext(), 5), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
		return paint;
	}
	
    public SnapGridView(Context context) {
        super(context);
        onCreate();
    }

    public SnapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public SnapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate();
    }

    @Override
	public void computeScroll() {
    	super.computeScroll();
    	
    	// Posting defers the snap until after the current scroll computation, and clearing the
    	// flag keeps it to a single post per idle.
    	if(shouldSnap) {
    		post(snap);
    		shouldSnap = false;
    	}
	}
    
    /**
     * A sideways drag longer than five times this slop while idle cancels the grid's own press
     * handling.
     */
    private int touchSlop;
	private float downX;
	private boolean cancelled;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch drops any pending snap so it cannot fight the finger.
			removeCallbacks(snap);
			cancelled = false;
			downX = ev.getRawX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// The grid's onTouchEvent receives a CANCEL so it releases the press, then the action
			// is set back so super.dispatchTouchEvent still sees the move; cancelled stops this
			// from repeating within the gesture.
			if(!cancelled && getScrollState() == OnScrollListener.SCROLL_STATE_IDLE && Math.abs(ev.getRawX() - downX) > touchSlop * 5) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				onTouchEvent(ev);
				ev.setAction(MotionEvent.ACTION_MOVE);
				cancelled = true;
			}
			break;
		}
		}

		return super.dispatchTouchEvent(ev);
	}
    
    /**
     * Called from every constructor.
     */
    public void onCreate() {
        fadingTop = FADING_TOP_EDGE_ENABLED;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            	switch(scrollState) {
            	case SCROLL_STATE_IDLE: {
                    invalidate();
                    // Snap is requested only while content still reaches past the padded bottom,
                    // that is the last item is not visible or the last child ends below the bottom
                    // edge, and snapping is not disabled.
                    if((getLastVisiblePosition() < getAdapter().getCount() - 1 || getChildCount() > 0 && getChildAt(getChildCount() - 1).getBottom() > getHeight() - getPaddingBottom()) 
                    && !disableSnapScroll) { // 스크롤이 멈추면 첫 보이는 위치로 스냅을 예약한다
                        snapTo = v.getFirstVisiblePosition();
                        shouldSnap = true;
            		}

                	break;
            	}
            	case SCROLL_STATE_TOUCH_SCROLL: {
            		shouldSnap = false;
            	}
            	}
            	
            	// Stored before forwarding, so the external listener reads the new value from
            	// getScrollState.
            	SnapGridView.this.scrollState = scrollState;
            	if(onScrollListener != null)
            		onScrollListener.onScrollStateChanged(v, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// Any scroll movement allows snapping again.
            	scrolledToBottom = false;
            	
            	if(onScrollListener != null)
            		onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        
        // 이후의 setOnScrollListener() 호출은 막고 setOnScrollListenerEx()를 쓰게 한다
        scrollListenerDisabled = true;
    }
    
    /**
     * Set when onOverScrolled reports a non-negative scrollY or a clamped Y; the snap runnable
     * does nothing while it is true.
     */
    private boolean scrolledToBottom = false;
    
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    	if(scrollY >= 0 || clampedY) {
    		scrolledToBottom = true;
    	}
    	
    	super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @SuppressLint("DrawAllocation") @Override
    public void draw(final Canvas canvas) {
    	if(disableCustomAnimation) {
    		int saveLayer = 0;
        	if(useSaveLayer)
        		saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        	super.draw(canvas);
        	if(useSaveLayer)
        		canvas.restoreToCount(saveLayer);
    	} else {
	    	int saveLayer = 0;
	    	// The top fade needs its own layer so DST_OUT erases only this view's pixels, not
	    	// whatever lies beneath it.
	    	if(fadingTop) {
	    		saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
	    	}
	    	
	    	super.draw(canvas);
	
	    	View v = getChildAt(getChildCount() - 1);
	    	
	    	int gradientSize = SnapGridView.PixelFromDP(getContext(), 5);
	    	int curBottom = getHeight() - getPaddingBottom();
	    	
	    	Paint paint = getPaint();
	    	if(fadingTop && !isScrolledToTop()) {
				paint.setAlpha(255);
				paint.setXfermode(xfermode);
	    		canvas.drawRect(0, 0, getWidth(), gradientSize, paint);
	    	}
	    	
	    	if(fadingTop) { 
	    		canvas.restoreToCount(saveLayer);
	    	}
	    	
	    	// While scrolling, a shadow is drawn at the top of the last row if that row extends
	    	// past the padded bottom. Alpha grows with the overflow against a twentieth of the row
	    	// height and is capped at 160; e.g. height 200 and 5 px overflow give 5 * 255 / 10 =
	    	// 127, then 127 * 160 / 255 = 79.
	    	if(scrollState != OnScrollListener.SCROLL_STATE_IDLE && v != null && v.getBottom() > curBottom) {
				canvas.save();
				canvas.translate(0, v.getTop());
				paint.setXfermode(null);
				paint.setAlpha(Math.min(255, Math.max(0, v.getBottom() - curBottom) * 255 / (v.getHeight() / 20)) * 160 / 255);
				canvas.drawRect(0, 0, getWidth(), gradientSize, paint);
				canvas.restore();
			}
    	}
		
	}
    
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Handles a child that straddles the padded bottom edge; its drawing is limited to the
		// space above that edge, either by a separate layer or by a clip.
		if(child.getBottom() > getHeight() - getPaddingBottom() && child.getTop() < getHeight() - getPaddingBottom()) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int bottom = getHeight() - getPaddingBottom();
			
			canvas.save();
			
			int layer = 0;
			// A separate layer is used when drawChildSafely enabled it or on API level 18;
			// otherwise a plain clip rectangle is enough.
			if(useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				layer = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), bottom, null, Canvas.ALL_SAVE_FLAG);
			} else {
				canvas.clipRect(getPaddingLeft(), child.getTop(), getWidth() - getPaddingRight(), bottom);
			}
			
			if(!disableCustomAnimation) {
				// Shifts the child so its bottom meets the edge, then scales it by its visible
				// fraction, never below 0.95; e.g. 150 of 200 px visible gives 0.75, which is
				// raised to 0.95. The pivot is at half the inner width and at the middle of the
				// visible part.
				canvas.translate(0, bottom - child.getBottom());
				float scale = Math.max(0.95f, (float)(bottom - child.getTop()) / child.getHeight());
				canvas.scale(scale, scale, width / 2, (child.getTop() + bottom) / 2);
			}
			
			boolean result = super.drawChild(canvas, child, drawingTime);
			
			if(useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				canvas.restoreToCount(layer);
			}
			
	    	canvas.restore();
			
			// In layer mode, children cut off at the top are also drawn in their own layer.
			return result;
		} else if((useSaveLayer || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) && child.getTop() < 0) {
			int layer = canvas.saveLayer(child.getLeft(), 0, child.getRight(), child.getBottom(), null, Canvas.ALL_SAVE_FLAG);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(layer);
			
			return result;
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
	}
    
    /**
     * {@link #setOnScrollListener(AbsListView.OnScrollListener)} 하는 대신 이 메쏘드를 사용하면
     * SnapGridView로 스냅 기능을 구현하는데 필요한 내부동작을 가능하게 해줍니다.
     */
    public void setOnScrollListenerEx(AbsListView.OnScrollListener l) {
    	// Receives every event forwarded by the internal listener, after the snap bookkeeping has
    	// run.
    	onScrollListener = l;
    }
    
    public int getScrollState() {
    	return scrollState;
    }
    
    public void setFadingTopEdgeEnabled(boolean enabled) {
    	fadingTop = enabled;
    }
    
    /**
     * 그리드 cell이 드로잉될때 분리된 1개의 레이어에 그려질 것인지 지정합니다.
     * <p>true이면 draw() 메쏘드가 느려질 수 있음을 유의하시기 바랍니다.
     */
    public void drawChildSafely(boolean useSaveLayer) {
    	this.useSaveLayer = useSaveLayer;
    }
    
    public void setCustomAnimationDisabled(boolean disableCustomAnimation) {
    	this.disableCustomAnimation = disableCustomAnimation;
    }
    
    public void setSnapScrollDisabled(boolean disableSnapScroll) {
    	this.disableSnapScroll = disableSnapScroll;
    }

	private boolean useSaveLayer = false;
	@Override
    public void setOnScrollListener(OnScrollListener l) {
		if(scrollListenerDisabled) {
			Log.e("SnapGridView", "setOnScrollListener() is disabled! Use setOnScrollListenerEx() instead.");
			return;
		}
		
    	super.setOnScrollListener(l);
    }
	
	@SuppressLint("NewApi") @Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		// On API 23 and later with snapping enabled, a row from accessibility is turned into an
		// adapter position as row times column count. True is returned even when no row argument
		// is present.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !disableSnapScroll && action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION.getId()) {
			int row = arguments.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_ROW_INT, -1);
			if(row >= 0)
				setSelection(row * getNumColumns());
			return true;
		} else
			return super.performAccessibilityAction(action, arguments);
	}
}
