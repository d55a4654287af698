/*
 * Holds one Context in a static field for code that has no Context of its own.
 */
package com.evsavex.common;

import android.content.Context;

public class ContextHelper {
	static Context mContext;

	public static Context getApplicationContext() {
		return mContext;
	}

	public static void initContext(Context context) {
		mContext = context;
	}
}
