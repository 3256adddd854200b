/*
 * Integer form of NumberPreference: it stores with persistInt and reads back with the XML
 * defaultValue as the fallback.
 */
package com.ss.utils;

import android.content.Context;
import android.util.AttributeSet;

public class IntegerPreference extends NumberPreference {
	
	private int defValue = 0;

	public IntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The default comes from the raw attribute set, and is 0 if the attribute is absent.
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if (attrs.getAttributeName(i).equals("defaultValue")) {
					defValue = attrs.getAttributeIntValue(i, 0);
					break;
				}
			}
		}
	}
	
	public IntegerPreference(Context context) {
		super(context);
	}

	@Override
	protected boolean integerOnly() {
		return true;
	}

	@Override
	protected float getValue() {
		return getPersistedInt(defValue);
	}

	@Override
	protected void onValueChanged(float value) {
		// Truncates toward zero, so 3.9 is stored as 3.
		persistInt((int) value);
	}

}
