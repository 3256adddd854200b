package com.ss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.ss.utils.RotateXAnimation;
import com.ss.utils.RotateYAnimation;

/**
 * put many frames in this view to switch between frames with animation.
 * 
 */
public class AnimateFrameLayout extends FrameLayout {
	/**
	 * The number of animation types, 0 to 8; used to pick one at random.
	 */
	public static final int	ANIMATION_TYPE_COUNT	= 9;
	public static final int	FADE_IN					= 4;	// new frame appears from transparent to opaque
	public static final int	FROM_BOTTOM				= 3;	// new frame appears from bottom edge of the view
	public static final int	FROM_LEFT				= 0;	// new frame appears from left edge of the view
	public static final int	FROM_RIGHT				= 1;	// new frame appears from right edge
	public static final int	FROM_TOP				= 2;	// new frame appears from top edge
	public static final int	NONE					= -2;	// no animation effect
	public static final int	RANDOM					= -1;	// random animation effect
	public static final int	ROTATE_DOWN				= 6;	// new frame appears from top and old frame scroll down and disappear.
	public static final int	ROTATE_TO_LEFT			= 7;	// new frame appears from right and old frame scroll left and disappear.
	public static final int	ROTATE_TO_RIGHT			= 8;	// new frame appears from left and old frame scroll right and disappear
	public static final int	ROTATE_UP				= 5;	// new frame scroll up from bottom and old frame scroll up and disappear.

	/**
	 * Only the child at this index is VISIBLE; the rest are INVISIBLE, so they keep their layout
	 * space.
	 */
	private int				current;
	private long			duration				= 250;
	private Interpolator	interpolator;
	private Animation		aniIn, aniOut;

	public AnimateFrameLayout(Context context) {
		super(context);
	}

	public AnimateFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimateFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds aniIn for the arriving child and aniOut for the leaving one. NONE leaves both null,
	 * and the caller then skips animating. Only NONE, RANDOM and 0 to 8 are handled.
	 */
	private void createAnimations(int moveType, final View viewOut) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Camera values scale with the layout size against the shorter screen side, in integer
		// division. With h=1000 and smallSize=1080, -8000/1080 gives -7.
		int smallSize = Math.min(dm.widthPixels, dm.heightPixels);
		int w = getWidth();
		int h = getHeight();
		if (moveType == NONE) {
			aniIn = aniOut = null;
		} else {
			if (moveType == RANDOM) {
				moveType = getRandomAniType();
			}
			switch (moveType) {
			case FROM_LEFT:
				// Both frames move right by w together, so the new one pushes the old one out.
				aniIn = new TranslateAnimation(-w, 0, 0, 0);
				aniOut = new TranslateAnimation(0, w, 0, 0);
				break;
			case FROM_RIGHT:
				aniIn = new TranslateAnimation(w, 0, 0, 0);
				aniOut = new TranslateAnimation(0, -w, 0, 0);
				break;
			case FROM_TOP:
				aniIn = new TranslateAnimation(0, 0, -h, 0);
				aniOut = new TranslateAnimation(0, 0, 0, h);
				break;
			case FROM_BOTTOM:
				aniIn = new TranslateAnimation(0, 0, h, 0);
				aniOut = new TranslateAnimation(0, 0, 0, -h);
				break;
			case FADE_IN:
				aniIn = new AlphaAnimation(0, 1);
				aniOut = new AlphaAnimation(1, 0);
				break;
			case ROTATE_UP:
				if (true) {
					AnimationSet a1, a2;
					// AnimationSet(true) gives the rotation and the translation one shared
					// interpolator, so they stay in step.
					a1 = new AnimationSet(true);
					RotateXAnimation ani = new RotateXAnimation(-90, 0, w / 2f, 0, 0, false);
					ani.setCameraLocation(getContext(), h * -8 / smallSize);
					a1.addAnimation(ani);
					a1.addAnimation(new TranslateAnimation(0, 0, h, 0));
					aniIn = a1;
					a2 = new AnimationSet(true);
					ani = new RotateXAnimation(0, 90, w / 2f, h, 0, false);
					ani.setCameraLocation(getContext(), h * -8 / smallSize);
					a2.addAnimation(ani);
					a2.addAnimation(new TranslateAnimation(0, 0, 0, -h));
					aniOut = a2;
				}
				break;
			case ROTATE_DOWN:
				if (true) {
					AnimationSet a1, a2;
					a1 = new AnimationSet(true);
					RotateXAnimation ani = new RotateXAnimation(90, 0, w / 2f, h, 0, false);
					ani.setCameraLocation(getContext(), h * -8 / smallSize);
					a1.addAnimation(ani);
					a1.addAnimation(new TranslateAnimation(0, 0, -h, 0));
					aniIn = a1;
					a2 = new AnimationSet(true);
					ani = new RotateXAnimation(0, -90, w / 2f, 0, 0, false);
					ani.setCameraLocation(getContext(), h * -8 / smallSize);
					a2.addAnimation(ani);
					a2.addAnimation(new TranslateAnimation(0, 0, 0, h));
					aniOut = a2;
				}
				break;
			case ROTATE_TO_RIGHT:
				if (true) {
					AnimationSet a1, a2;
					a1 = new AnimationSet(true);
					RotateYAnimation ani = new RotateYAnimation(-90, 0, w, h / 2f, 0, false);
					ani.setCameraLocation(getContext(), w * -8 / smallSize);
					a1.addAnimation(ani);
					a1.addAnimation(new TranslateAnimation(-w, 0, 0, 0));
					aniIn = a1;
					a2 = new AnimationSet(true);
					ani = new RotateYAnimation(0, 90, 0, h / 2f, 0, false);
					ani.setCameraLocation(getContext(), w * -8 / smallSize);
					a2.addAnimation(ani);
					a2.addAnimation(new TranslateAnimation(0, w, 0, 0));
					aniOut = a2;
				}
				break;
			case ROTATE_TO_LEFT:
				if (true) {
					AnimationSet a1, a2;
					a1 = new AnimationSet(true);
					RotateYAnimation ani = new RotateYAnimation(90, 0, 0, h / 2f, 0, false);
					ani.setCameraLocation(getContext(), w * -8 / smallSize);
					a1.addAnimation(ani);
					a1.addAnimation(new TranslateAnimation(w, 0, 0, 0));
					aniIn = a1;
					a2 = new AnimationSet(true);
					ani = new RotateYAnimation(0, -90, w, h / 2f, 0, false);
					ani.setCameraLocation(getContext(), w * -8 / smallSize);
					a2.addAnimation(ani);
					a2.addAnimation(new TranslateAnimation(0, -w, 0, 0));
					aniOut = a2;
				}
				break;
			default:
				break;
			}
			// Both halves get the same duration and interpolator so they finish together.
			aniIn.setDuration(duration);
			aniOut.setDuration(duration);
			if (interpolator != null) {
				aniIn.setInterpolator(interpolator);
				aniOut.setInterpolator(interpolator);
			}
			// The listener sits on aniOut only; its end is treated as the end of the switch.
			Animation.AnimationListener l = new Animation.AnimationListener() {
				// The layer type is captured before onAnimationStart switches to hardware, so it
				// can be restored afterwards.
				private int oldLayerType = getLayerType();

				@Override
				public void onAnimationEnd(Animation animation) {
					// An AnimationSet that clearAnimation() detaches reports its end once more.
					animation.setAnimationListener(null);
					viewOut.clearAnimation();
					// Posted, so onGetOut, which may replace content, runs after the animation
					// callback has returned.
					post(new Runnable() {
						@Override
						public void run() {
							onGetOut(viewOut);
							if (oldLayerType != getLayerType()) setLayerType(oldLayerType, null);
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {
					// use a hardware layer while animating
					if (oldLayerType != LAYER_TYPE_HARDWARE) setLayerType(LAYER_TYPE_HARDWARE, null);
				}
			};
			aniOut.setAnimationListener(l);
		}
	}

	private int getRandomAniType() {
		// FADE_IN is remapped, so FROM_BOTTOM comes up about twice as often as the other types.
		int r = (int) (Math.random() * 1000) % ANIMATION_TYPE_COUNT;
		// FADE_IN is never picked at random.
		if (r == FADE_IN) r = FROM_BOTTOM;
		return r;
	}

	/**
	 * set which child frame is current visible.
	 * 
	 * @param index
	 *            index of a previously added child
	 * @return true if the current child changed
	 */
	private boolean setCurrent(int index) {
		// Returns false when index equals current or has no child. The new child is shown before
		// the old one is hidden.
		if (current != index) {
			View v = getChildAt(index);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
				v = getChildAt(current);
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
				current = index;
				return true;
			}
		}
		return false;
	}

	/**
	 * get current visible child view.
	 * 
	 * @return null if there is no child
	 */
	public View getCurrentView() {
		return getChildAt(current);
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * get the following view of the current view
	 * @return null if there is no child
	 */
	public View getNextView() {
		// With 3 children, current 2 wraps to 0; with none, getChildAt(0) returns null.
		return getChildAt(current >= getChildCount() - 1 ? 0 : current + 1);
	}

	/**
	 * @param newIn
	 *            the child view that is going to show.
	 */
	protected void onGetIn(View newIn) {
		// do nothing in base implement
	}

	/**
	 * called when the view get out after animation. You typically replace
	 * content inside this view here.
	 */
	protected void onGetOut(View viewOut) {
		// do nothing in base implement
	}

	/**
	 * called at the end of reset().
	 */
	protected void onReset() {
		// do nothing in base implement
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Children added later start hidden unless they land at the current index.
		if (indexOfChild(child) == current) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * stop all animation.
	 * show only the first frame.
	 * set current to 0.
	 */
	public void reset() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			// Clearing each animation stops any switch in progress.
			v.clearAnimation();
			v.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
		}
		current = 0;
		aniIn = aniOut = null;
		onReset();
	}

	/**
	 * set animation time in milliseconds
	 * 
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * set interpolator to generate special user experience.
	 * 
	 * @param i
	 *            null to restore default
	 */
	public void setInterpolator(Interpolator i) {
		interpolator = i;
	}

	/**
	 * switch to the next child, wrapping around to the first one.
	 */
	public void switchToTheNext(int animationType) {
		if (getChildCount() == 0) {
			return;
		}
		View viewOut = getChildAt(current);
		int newIn = current >= getChildCount() - 1 ? 0 : current + 1;
		// The old child is hidden at once, but a ViewGroup still draws an INVISIBLE child that has
		// an animation, so it stays visible until aniOut ends.
		if (setCurrent(newIn)) {
			View viewIn = getChildAt(newIn);
			onGetIn(viewIn);
			createAnimations(animationType, viewOut);
			if (aniIn != null && aniOut != null) {
				viewIn.startAnimation(aniIn);
				viewOut.startAnimation(aniOut);
			} else {
				// Without animations the old view is handed to onGetOut() at once.
				onGetOut(viewOut);
			}
		}
	}
}
