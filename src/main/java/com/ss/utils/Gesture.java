/*
 * Turns one touch stream into a direction code and a tap count. Every event goes to
 * onDispatchTouchEvent: ACTION_DOWN resets the stroke, MOVE and UP append 'u', 'd', 'l' or 'r'
 * each time the finger passes the threshold in a new direction, and UP hands the code to the
 * listener. Taps whose down comes within tapDelay of the previous up are counted and reported
 * later by onMultiTap. initialize must run before any event, because it sets the handler and the
 * listener.
 */
package com.ss.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class Gesture {

	public interface GestureListener {

		public void onGesture(String code);
		public boolean hasMultiTapAction();
		public void onMultiTap(int count);
	}

	private static final int D_DOWN = 1;
	private static final int D_UP = 2;
	private static final int D_LEFT = 4;
	private static final int D_RIGHT = 8;

	private float x;
	private float y;
	private float touchSlop;
	private Handler handler;
	private boolean cancelled;
	private boolean gesturePosted;
	private StringBuffer code = new StringBuffer();
	private char last = '0';
	private int cancelDirection;
	private float threshold;
	private int tapCount;
	private long lastUpTime;
	private int tapDelay;
	private boolean callbackOnDispatchTouchEvent = false;
	private Runnable postedSingleTapAction;
	private WeakReference<GestureListener> refListener;

	private boolean isCanceledDirection(char direction) {
		return direction == 'd' && (cancelDirection & D_DOWN) == D_DOWN ||
				direction == 'u' && (cancelDirection & D_UP) == D_UP ||
				direction == 'l' && (cancelDirection & D_LEFT) == D_LEFT ||
				direction == 'r' && (cancelDirection & D_RIGHT) == D_RIGHT;
	}

	private void onEnterToMultiTap() {
		// 더블터치 들어오면 싱글터치를 캔슬한다.
		clearPostedSingleTapAction();
	}

	/**
	 * Drops the code and marks the stroke as cancelled. getCode then returns an empty string and
	 * no onGesture fires until the next ACTION_DOWN clears the flag.
	 */
	public void cancelGesture() {
		code.delete(0, code.length());
		cancelled = true;
		last = '0';
		Log.d("Gesture", "cancelGesture()");
	}

	/**
	 * Forbids a direction for the rest of this stroke. If the code already holds that direction,
	 * the stroke is cancelled at once; otherwise it is cancelled when tracking meets it. The mask
	 * is cleared on the next ACTION_DOWN.
	 */
	public void cancelGestureWith(char direction) {
		switch (direction) {
		case 'd':
			cancelDirection |= D_DOWN;
			Log.d("Gesture", "cancelGestureWith(d)");
			break;
		case 'u':
			cancelDirection |= D_UP;
			Log.d("Gesture", "cancelGestureWith(u)");
			break;
		case 'l':
			cancelDirection |= D_LEFT;
			Log.d("Gesture", "cancelGestureWith(l)");
			break;
		case 'r':
			cancelDirection |= D_RIGHT;
			Log.d("Gesture", "cancelGestureWith(r)");
			break;
		}

		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) == direction) {
				cancelGesture();
				return;
			}
		}
	}

	public void cancelMultiTap() {
		handler.removeCallbacks(onMultiTap);
		tapCount = 0;
	}

	public void clearPostedSingleTapAction() {
		if (postedSingleTapAction != null) {
			handler.removeCallbacks(postedSingleTapAction);
			postedSingleTapAction = null;
		}
	}

	public String getCode() {
		if (cancelled) return "";
		return code.toString();
	}

	public float getThreshold() {
		return threshold;
	}

	/**
	 * A tapDelay of zero or less falls back to the system double-tap timeout.
	 */
	public void initialize(Context c, Handler handler, float threshold, int tapDelay, GestureListener listener) {
		this.handler = handler;
		touchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
		this.threshold = threshold;
		if (tapDelay <= 0) tapDelay = ViewConfiguration.getDoubleTapTimeout();
		this.tapDelay = tapDelay;
		refListener = new WeakReference<GestureListener>(listener);
	}

	public boolean isStarted() {
		return (last != '0');
	}

	private Runnable onMultiTap = new Runnable() {

		@Override
		public void run() {
			if (refListener != null && refListener.get() != null) {
				if (refListener.get().hasMultiTapAction()) {
					refListener.get().onMultiTap(tapCount);
					Log.d("Gesture", "onMultiTap()");
				}
				tapCount = 0; 
			}
		}
	};

	public void onDispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 내부 변수를 초기화한다.
			gesturePosted = false;
			cancelDirection = 0;
			code.delete(0, code.length());
			x = event.getRawX();
			y = event.getRawY();
			last = '0';
			cancelled = false;
			// 탭 횟수 체크 
			// Gesture는 자체적으로 ACTION_DOWN에 대한 MultiTap을 체크한다.
			if (lastUpTime + tapDelay > System.currentTimeMillis()) {
				++tapCount;
				onEnterToMultiTap();
			}
			else {
				tapCount = 1;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getRawX() - x) > touchSlop || 
			Math.abs(event.getRawY() - y) > touchSlop) {
				tapCount = 0;
			}

		// MOVE has no break and falls through to here, so direction tracking runs on every move as
		// well as on the final up.
		case MotionEvent.ACTION_UP:
			
			if (!cancelled) {
				
				char direction = 'x';
				
				final float dx = Math.abs(event.getRawX() - x);
				final float dy = Math.abs(event.getRawY() - y);
				// The direction comes from the axis that passed the threshold, or the longer one
				// if both did. With threshold 20, dx 30 to the right and dy 25 give 'r'; dx 10 and
				// dy 5 stay 'x'.
				if (dx > threshold && dy > threshold) {
					if (dx > dy) {
						// horizontal 
						if (event.getRawX() > x) {
							direction = 'r';	
						}
						else {
							direction = 'l';
						}
					}
					else {
						if (event.getRawY() > y) {
							direction = 'd';
						}
						else {
							direction = 'u';
						}
					}
				}
				else {
					if (dx > threshold) {
						if (event.getRawX() > x) {
							direction = 'r';	
						}
						else {
							direction = 'l';
						}
					}
					else if (dy > threshold) {
						if (event.getRawY() > y) {
							direction = 'd';
						}
						else {
							direction = 'u';
						}
					}
				}

				if (direction != 'x' && isCanceledDirection(direction)) {
					cancelGesture();
				}
				else if (direction != 'x' && last != direction) {
					code.append(direction);
					last = direction;
					x = event.getRawX();
					y = event.getRawY();
				}
				else {
					// 같은 방향으로 계속 움직이면 기준점을 갱신한다.
					switch (last) {
					// The anchor moves only when the finger goes further in the current direction,
					// so a reversal is measured from the farthest point reached.
					case 'd':
						if (event.getRawY() > y) y = event.getRawY();
						break;

					case 'u':
						if (event.getRawY() < y) y = event.getRawY();
						break;

					case 'l':
						if (event.getRawX() < x) x = event.getRawX();
						break;

					case 'r':
						if (event.getRawX() > x) x = event.getRawX();
						break;
					}
				}
			}

			// 제스처 콜백
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 입력 시 cancel이 호출되었을 수 있으므로 체크한다. 
				if (!cancelled && refListener != null && refListener.get() != null) {
					final String code = getCode();
					if (!TextUtils.isEmpty(code)) {

						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (!cancelled && refListener != null && refListener.get() != null) {
									refListener.get().onGesture(code);
									Log.d("Gesture", String.format("onGesture(%s)", code));
								}
								gesturePosted = false;
							}
						};					

						// When not called back inline, gesturePosted stays true until the runnable
						// runs, which stops postSingleTapAction from queuing a tap for the same
						// stroke.
						if (callbackOnDispatchTouchEvent) r.run();
						else {
							gesturePosted = true;
							handler.post(r);
						}
					}
				}
				last = '0';
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 탭카운트 
				lastUpTime = System.currentTimeMillis();
				// Each further up re-posts onMultiTap and pushes it back by tapDelay, so it fires
				// once, after the run ends.
				if (tapCount > 1) {
					handler.removeCallbacks(onMultiTap);
					handler.postDelayed(onMultiTap, tapDelay);
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			cancelGesture();
			break;
		}
	}

	/**
	 * Replaces any earlier pending action and posts the new one only for a single tap with no
	 * gesture pending. If the listener has a multi-tap action, it waits tapDelay so a second tap
	 * can withdraw it; otherwise it waits 0 ms.
	 */
	public void postSingleTapAction(Runnable r) {
		clearPostedSingleTapAction();
		if (tapCount < 2 && !gesturePosted) {
			postedSingleTapAction = r;
			handler.postDelayed(r, refListener.get().hasMultiTapAction() ? tapDelay : 0);
		}
	}

	public void setCallbackOnDispatchTouchEvent(boolean value) {
		callbackOnDispatchTouchEvent = value;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}
}
