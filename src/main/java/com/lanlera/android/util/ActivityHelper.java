package com.lanlera.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlera.android.security.R;

/**
 * Starts screens with the app's slide-in transition.
 */
public class ActivityHelper {

	/**
	 * extras may be null.
	 */
	public static void toAct(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in, R.anim.freeze);
	}

	/**
	 * Like toAct, and the calling screen is finished.
	 */
	public static void replaceAct(Activity activity, Class<?> cls, Bundle extras) {
		toAct(activity, cls, extras);
		activity.finish();
	}
}
