package com.lanlera.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Closes the screen when the installed package is signed, but not with the release certificate.
 */
public class SignatureCheckUtil {

	/**
	 * MD5 (32 hex digits) of the release signing certificate.
	 */
	private static final String RELEASE_CERT_MD5 = "YOUR_RELEASE_CERT_MD5";

	/**
	 * A package with no certificate at all has nothing to compare and passes.
	 */
	public static void check(Activity activity) {
		try {
			Signature[] signatures = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return;
			}
			for (Signature signature : signatures) {
				if (RELEASE_CERT_MD5.equalsIgnoreCase(SecurityUtil.md5(signature.toByteArray()))) {
					return;
				}
			}
			activity.finish();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
