package com.lanlera.android.util;

import android.content.Intent;
import android.net.Uri;

import com.lanlera.android.security.AppContext;

public class TelephoneUtil {

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void dial(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Started from the application context, so it needs a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getInstance().startActivity(intent);
	}
}
