/*
 * Cross-fades an ImageView to a new drawable: the image fades out, is replaced when the reversing
 * alpha animation repeats, and fades back in. A first image on an empty view just fades in, and
 * calls for the current or already pending image are ignored.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimateImageView extends ImageView {
    private static final long DURATION = 250;

    private Animation ani;
    private Drawable nextImage = null;
    // Set from the start of a swap until the image changes at its midpoint; nextImage may be null.
    private boolean swapPending;

    public AnimateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimateImageView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // Runs from 1 to 0 and then reverses from 0 to 1, so one swap takes twice the duration
        // that is set.
        ani = new AlphaAnimation(1, 0);
        ani.setRepeatCount(1);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // At the midpoint the view is fully transparent, so the image changes now.
                // Swapping to null stops the animation, so the empty view does not fade back.
                AnimateImageView.this.setImageDrawable(nextImage);
                swapPending = false;
                if (nextImage == null)
                    clearAnimation();
                nextImage = null;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    public void setImageDrawableWithAnimation(Drawable image) {
        setImageDrawableWithAnimation(image, DURATION);
    }

    public void setImageDrawableWithAnimation(Drawable image, long duration) {
        // The same image is already mid-fade, so another call would only restart the fade.
        if (swapPending && image == nextImage && ani.hasStarted() && !ani.hasEnded()) {
            return;
        }
        // Nothing is pending and the image is unchanged: equal, or both null.
        if (!swapPending && (getDrawable() != null ? getDrawable().equals(image) : image == null)) {
            return;
        }
        if (getDrawable() == null) {
            setImageDrawable(image);
            if (image != null) {
                Animation appearAni = new AlphaAnimation(0, 1);
                appearAni.setDuration(duration);
                startAnimation(appearAni);
            }
        } else {
            // A call during a swap replaces nextImage and restarts the fade from the start.
            nextImage = image;
            swapPending = true;
            ani.setDuration(duration);
            startAnimation(ani);
        }
    }
}
