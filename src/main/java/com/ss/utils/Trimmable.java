package com.ss.utils;

import android.content.Context;

/**
 * Implement this so this class can be trimmed.
 * 
 */
public interface Trimmable {
	/**
	 * to remove some resources that consume heavy memory before this object
	 * become garbage. To reach an instance of this, try: <code>
	 * if(obj instanceof Trimmable) ((Trimmable)obj).trim(context);
	 * </code>
	 */
	void trim(Context context);
}
