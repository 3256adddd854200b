/*
 * An image button that tints its background by multiplying it with a color and grows slightly
 * while focused. The color comes from the "color" layout attribute or from setButtonColor.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class FloatingButton extends ImageView implements View.OnFocusChangeListener {
    private int btnColor = Color.GRAY;

    public FloatingButton(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(attrs);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(attrs);
    }

    public FloatingButton(Context context) {
	super(context);
	init(null);
    }

    private void init(AttributeSet attrs) {
	// mutate gives this button its own drawable state, so the color filter does not tint other
	// views using the same resource.
	Drawable bg = getContext().getResources().getDrawable(R.drawable.l_kit_bg_selector_floating_button);
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    setBackgroundDrawable(bg.mutate());
	else
	    setBackground(bg.mutate());
	if (attrs != null)
	    for (int i = 0; i < attrs.getAttributeCount(); i++) {
		if (attrs.getAttributeName(i).equals("color")) {
		    String val = attrs.getAttributeValue(i);
		    if (val.startsWith("@")) {
			btnColor = getContext().getResources().getColor(Integer.parseInt(val.substring(1)));
		    } else {
			btnColor = Color.parseColor(val);
		    }
		    break;
		}
	    }
	setButtonColor(btnColor);
	setOnFocusChangeListener(this);
    }

    private void updateButtonColor() {
	getBackground().setColorFilter(btnColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Applies the tint again when the button is attached.
	updateButtonColor();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	if (view == this && hasFocus) {
	    // fillAfter holds the button at 1.1 scale around its centre while focused; the other
	    // branch animates from 1.1 back to 1 without fill.
	    ScaleAnimation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, getWidth() / 2f, getHeight() / 2f);
	    animation.setFillAfter(true);
	    animation.setDuration(150);
	    startAnimation(animation);
	} else {
	    ScaleAnimation animation = new ScaleAnimation(1.1f, 1, 1.1f, 1, getWidth() / 2f, getHeight() / 2f);
	    animation.setDuration(150);
	    startAnimation(animation);
	}
    }

    public void setButtonColor(int color) {
	btnColor = color;
	updateButtonColor();
    }
}
