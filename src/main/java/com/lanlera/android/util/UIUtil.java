package com.lanlera.android.util;

import android.os.Handler;
import android.os.Looper;

import com.lanlera.android.security.AppContext;

public class UIUtil {

	/**
	 * dip to pixels with the screen density, rounded.
	 */
	public static int dipToPixel(int dip) {
		float density = AppContext.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * A handler on the main looper, usable from any thread.
	 */
	public static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
