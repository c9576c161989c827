/*
 * Builds the common request fields (login account, app id, timestamp) and a signature over a
 * request's parameter map. Signing sorts the map by key into a key=value&... string, URL-encodes
 * it, prefixes an app key, hashes it with SecurityUtil.md5 and Base64-encodes the result. Only
 * entries already in the map when a constructor runs are signed, including any sign entry already
 * present.
 */
package com.lanlera.android.data;

import android.util.Base64;
import android.util.Log;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.SecurityUtil;
import com.lanlera.android.util.TokenVCodeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BaseData {
	public static final String APPID = "appid";
	public static final String TIME = "time";
	public static final String LOGIN_ACCOUNT = "login_account";
	public static final String SIGN = "sign";
	public static final String MSG = "msg";
	public static final String RET = "ret";

	public static final String ORI_APPKEY = "YOUR_APP_KEY";

	private String loginAccount;
	private String appid;
	private String timestamp;
	private String sign;

	/**
	 * A null account becomes the empty string. The timestamp is the Unix time cast to int plus
	 * Settings.getTimeDistance(), stored as a string.
	 */
	public BaseData(String loginAccount) {
		if (loginAccount != null)
			this.loginAccount = loginAccount;
		else
			this.loginAccount = "";
		appid = Settings.getUUID();
		timestamp = String.valueOf((int) DateUtil.getUnixTime()
				+ Settings.getTimeDistance());
		sign = "";
	}

	/**
	 * Writes login_account, appid and time into the caller's map before signing, so those entries
	 * are hashed and the map is changed in place.
	 */
	public BaseData(String loginAccount, Map<String, String> dataMap,
			boolean noToken) {
		this(loginAccount);
		dataMap.put(LOGIN_ACCOUNT, this.loginAccount);
		dataMap.put(APPID, appid);
		dataMap.put(TIME, timestamp);
		setSign(dataMap, noToken);
	}

	/**
	 * The one-argument constructor is not called, so loginAccount, appid and timestamp stay null;
	 * only sign is set.
	 */
	public BaseData(Map<String, String> dataMap) {
		setSign(dataMap, true);
	}

	// Without a token the base app key is used; otherwise a key derived from the account and its SMS code is appended.
	private void setSign(Map<String, String> dataMap, boolean noToken) {
		String appkey;
		if (noToken) {
			appkey = ORI_APPKEY + "&";
		} else
			appkey = ORI_APPKEY
					+ TokenVCodeUtil.makeAppKey(loginAccount, appid,
							Settings.getSMSCode(loginAccount)) + "&";
		String params = sortParams(dataMap);
		sign = initSign(params, appkey);
	}

	/**
	 * Example: {time=100, appid=a, login_account=u} gives appid=a&login_account=u&time=100. The
	 * final delete drops the trailing '&'. On an empty map that delete throws
	 * StringIndexOutOfBoundsException.
	 */
	private String sortParams(Map<String, String> dataMap) {
		Collection<String> col = dataMap.keySet();
		List<String> list = new ArrayList<String>(col);
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String key : list) {
			sb.append(key).append("=");
			sb.append(dataMap.get(key));
			sb.append("&");
		}
		sb.delete(sb.length() - 1, sb.length());
		Log.i("Security", "test sign params:" + list);
		return sb.toString();
	}

	/**
	 * Example: the string above encodes to appid%3Da%26login_account%3Du%26time%3D100 before the
	 * app key is prefixed. Base64 uses NO_WRAP, so there are no line breaks. If the exception is
	 * caught, null is returned.
	 */
	private String initSign(String params, String appkey) {
		String sign = null;
		String temp;
		try {
			temp = SecurityUtil.md5(appkey
					+ replacePlus(URLEncoder.encode(params, "UTF-8")));
			sign = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sign;
	}

	// Turns form encoding into percent encoding for spaces and asterisks.
	private String replacePlus(String encode) {
		// URLEncoder writes '+' only for spaces, since a literal plus becomes %2B. It leaves '*'
		// unencoded.
		return encode.replaceAll("\\+", "%20").replace("*", "%2A");
	}

	@Override
	public String toString() {
		return "BaseData [loginAccount=" + loginAccount + ", appid=" + appid
				+ ", timestamp=" + timestamp + ", sign=" + sign + "]";
	}

	public void addToMap(Map<String, String> map) {
		map.put(LOGIN_ACCOUNT, loginAccount);
		map.put(APPID, appid);
		map.put(TIME, timestamp);
		map.put(SIGN, sign);
	}

	/**
	 * Only the sign entry is added. The three-argument constructor has already put the other three
	 * entries into that map.
	 */
	public void addSignToMap(Map<String, String> map) {
		map.put(SIGN, sign);
	}

}
