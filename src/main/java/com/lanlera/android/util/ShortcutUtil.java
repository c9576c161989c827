/*
 * Asks the launcher to install a home-screen shortcut by broadcasting an install intent that
 * carries the name, the icon resource and the intent to launch.
 */
package com.lanlera.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanlera.android.security.AppContext;

public class ShortcutUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	
	public static void sendAppShortcut(String name, int iconRes, Intent intent) {
		Context context = AppContext.getInstance();
		Intent shortCutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		// 不允许重复创建
		shortCutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		// When the context is not an Activity, setFlags replaces any flags already on the caller's
		// intent with FLAG_ACTIVITY_NEW_TASK. The caller's intent object is changed in place.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortCutIntent);
	}
}
