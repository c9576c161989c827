/*
 * Produces an AES-encrypted JSON string for a login request, using a fixed key held in the class.
 */
package com.lanlera.android.webservice;

import com.lanlera.android.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
	private static final String KEY = "YOUR_AES_KEY";
	
	
	/**
	 * Returns null instead of throwing when JSON building or encryption fails.
	 */
	public static String buildJsonForLogin(long phoneNum, String password){
		try {
			JSONObject jsObj = new JSONObject();
			
			return SecurityUtil.aesEncrypt(jsObj.toString(), KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
