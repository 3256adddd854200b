/*
 * Animates a TextView's text changes: the old text slides sideways or shrinks, the new text is set
 * when the reversing animation turns, and the view returns to rest. The direction follows the
 * gravity read when the view is built: left moves it by its own width to the left, right moves it
 * to the right, and anything else scales it toward its centre. Text on an empty view grows in from
 * nothing, and unchanged text is ignored.
 */
package com.ss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class AnimateTextView extends TextView {
    private static final long DURATION = 250;

    private Animation ani;
    private CharSequence newText = null;
    // Set from the start of a swap until the text changes at its turning point; newText may be null.
    private boolean swapPending;

    public AnimateTextView(Context context) {
        super(context);
        initialize();
    }

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AnimateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @SuppressLint("RtlHardcoded")
    private void initialize() {
        // Gravity is read only here, so later gravity changes keep the first direction. START also
        // matches, because it contains the LEFT bits.
        if ((getGravity() & Gravity.LEFT) == Gravity.LEFT)
            ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
            ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        else
            ani = new ScaleAnimation(1, 0.1f, 1, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One forward run plus one reversed run, so a swap takes twice the duration.
        ani.setRepeatCount(1);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // At the turning point the text changes. Empty text stops the animation, so
                // nothing animates back.
                AnimateTextView.this.setText(newText);
                swapPending = false;
                if (TextUtils.isEmpty(newText))
                    clearAnimation();
                newText = null;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    public void setTextWithAnimation(CharSequence text) {
        setTextWithAnimation(text, DURATION);
    }

    public void setTextWithAnimation(CharSequence text, long duration) {
        // TextUtils.equals compares contents, so an equal sequence for the pending swap does not
        // restart it.
        if (swapPending && TextUtils.equals(text, newText) && ani.hasStarted() && !ani.hasEnded()) {
            return;
        }
        // Nothing is pending and the contents are unchanged.
        if (!swapPending && TextUtils.equals(getText(), text)) {
            return;
        }
        // With no current text there is nothing to animate out; the new text only scales in.
        if (TextUtils.isEmpty(getText())) {
            setText(text);
            if (!TextUtils.isEmpty(text)) {
                Animation appearAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                appearAni.setDuration(duration);
                startAnimation(appearAni);
            }
        } else {
            // A call during a swap replaces newText and restarts the animation.
            newText = text;
            swapPending = true;
            ani.setDuration(duration);
            startAnimation(ani);
        }
    }
}
