/*
 * Number preference that persists the edited value unchanged as a float; its default comes from
 * the XML defaultValue attribute, or 0 when the attribute or attrs is absent.
 */
package com.ss.utils;

import android.content.Context;
import android.util.AttributeSet;

public class FloatPreference extends NumberPreference {
	
	private float defValue = 0.0f;

	public FloatPreference(Context context) {
		super(context);
	}

	public FloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++)
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defValue = attrs.getAttributeFloatValue(i, 0.0f);
					break;
				}
		}
	}
	
	protected float getValue() {
		return getPersistedFloat(defValue);
    }

    protected void onValueChanged(float value) {
    	persistFloat(value);
    }

}
