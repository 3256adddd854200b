/*
 * Number preference that persists a float in density-independent units but exposes it scaled to
 * the screen density; bounds come from init, and the default from the XML defaultValue attribute.
 */
package com.ss.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class DipPreference extends NumberPreference {

	private float defValue = 0.0f;
	private int lower, upper, interval;
	
	public DipPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++)
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defValue = attrs.getAttributeFloatValue(i, 0.0f);
					break;
				}
		}
	}
	

    /**
     * Until this is called, the lower, upper and interval getters return 0.
     */
    public void init(int lower, int upper, int interval) {
        this.lower = lower;
        this.upper = upper;
        this.interval = interval;
    }

    protected boolean integerOnly() {
        return true;
    }

    protected int getLower() {
    	return lower;
    }

    protected int getUpper() {
    	return upper;
    }

    protected int getInterval() {
    	return interval;
    }

    /**
     * Converts the stored value to pixels: with densityDpi 320 and DENSITY_DEFAULT 160, a stored
     * 10 reads as 20.
     */
    protected float getValue() {
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    	return getPersistedFloat(defValue)* dm.densityDpi/DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Inverse of getValue, so 20 at 320 dpi is stored as 10.
     */
    protected void onValueChanged(float value) {
    	DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    	persistFloat(value *DisplayMetrics.DENSITY_DEFAULT/dm.densityDpi);
    }
	
}
