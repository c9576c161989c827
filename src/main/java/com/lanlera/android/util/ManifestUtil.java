/*
 * Reads the app's versionName through the application context as a float, giving 0 when the
 * package isn't found.
 */
package com.lanlera.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanlera.android.security.AppContext;

public class ManifestUtil {

	/**
	 * The package's versionName read as a float ("1.2" gives 1.2f).
	 */
	public static float getVersion() {
		Context context = AppContext.getInstance();
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A name such as "1.2.3" isn't a float, and the NumberFormatException isn't caught
			// here.
			return Float.parseFloat(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
