/*
 * Builds the login request signature as an MD5 digest computed by SecurityUtil.
 */
package com.lanlera.android.webservice;

import com.lanlera.android.util.SecurityUtil;

public class SignBuilder {
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	
	public static String buildSignForLogin(){
		return SecurityUtil.md5("");
	}
	
}
