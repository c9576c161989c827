package com.lanlera.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanlera.android.security.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetworkUtil {

	public static String getUserAgent() {
		return "Idea_Android";
	}

	/**
	 * True whenever the system reports an active network entry. Its connected state is not
	 * consulted.
	 */
	public static boolean isNetworkActive() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		return networkInfo != null;
	}

	public static boolean isNetworkInactive() {
		return !isNetworkActive();
	}

	public static boolean isMobileNetwork() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiNetwork() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns null both when the connectivity manager is unavailable and when no network is
	 * active.
	 */
	public static NetworkInfo getActiveNetworkInfo() {
		Context context = AppContext.getInstance();

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			Log.w("NetWorkUtil", "couldn't get connectivity manager");
			return null;
		}

		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork == null) {
			Log.v("NetWorkUtil", "network is not available");
			return null;
		}
		return activeNetwork;
	}

	private static final String LOG_TAG = "NetWorkUtil";

	/**
	 * Constructs a URL from an absolute or relative URL.
	 * 
	 * <p>
	 * Links in pages are often relative to the page URI. However, Java's URL
	 * class requires absolute URLs. So, we have to take the page URI and make
	 * it absolute.
	 * 
	 * @param url
	 *            an absolute or relative URL
	 * @param contextUri
	 *            the URL of the page the link occurs on
	 * @return an absolute URL (or the argument unmodified if it's malformed)
	 */
	public static String url(String contextUri, String url) {
		if (url == null || url.length() == 0 || url.contains("://")
				|| url.matches("(?s)^[a-zA-Z][a-zA-Z0-9+-.]*:.*$"))
			return url;
		if (url.charAt(0) == '/') {
			int delimIndex = contextUri.indexOf("/",
					contextUri.indexOf("://") + 3);
			return delimIndex == -1 ? contextUri + url : contextUri.substring(
					0, delimIndex) + url;
		} else {
			contextUri = contextUri.substring(0,
					contextUri.lastIndexOf('/') + 1);
			while (contextUri.length() > 1 && url.startsWith("../")) {
				contextUri = contextUri.lastIndexOf('/', contextUri.length()
						- 2) >= 0 ? contextUri.substring(0,
						contextUri.lastIndexOf('/', contextUri.length() - 2)
								+ 1) : "";
				url = url.substring(3);
			}
			return contextUri + url;
		}
	}

	public static boolean hasParameter(String url, String param) {
		int i = url.lastIndexOf('/') + 1;
		if (i == -1 || i == url.length())
			return false;
		i = url.indexOf('?', i);
		while (i != -1) {
			if (++i >= url.length())
				return false;
			int j = url.indexOf('=', i);
			if (j == -1)
				return false;
			String param2 = url.substring(i, j);
			if (param2.equals(param))
				return true;
			i = url.indexOf('&', i);
		}
		return false;
	}

	/**
	 * Appends a parameter to the end of a URL.
	 * 
	 * @param url
	 *            the URL
	 * @param param
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public static String appendParameter(String url, String param, String value) {
		// A null name or value, or a value that is blank after trimming, leaves the url unchanged.
		if (param == null || value == null)
			return url;
		value = value.trim();
		if (value.length() == 0)
			return url;
		String encodedValue;
		try {
			encodedValue = URLEncoder.encode(value, ENCODING);
		} catch (UnsupportedEncodingException e) {
			encodedValue = value;
		}
		// Only a '?' after the last '/' starts the query. It also decides whether the new pair
		// joins with '?' or '&'.
		int i = url.indexOf('?', url.lastIndexOf('/') + 1);
		char sep = (i == -1 ? '?' : '&');
		while (i != -1) {
			int j = url.indexOf('=', ++i);
			int k = url.indexOf('&', i);
			if (j != -1 && url.substring(i, j).equals(param)) {
				if (k == -1)
					k = url.length();
				// ++j skips the '='. The url is returned unchanged when the encoded value is
				// already there.
				String oldValue = url.substring(++j, k);
				if (oldValue.equals(encodedValue))
					return url;
				StringBuilder sb = new StringBuilder(url);
				sb.replace(j, k, encodedValue);
				return sb.toString();
			}
			i = k;
		}

		return url + sep + param + '=' + encodedValue;
	}

	public static String hostFromUrl(String url) {
		String subUrl = url;
		int i = subUrl.indexOf("://");
		if (i != -1) {
			subUrl = subUrl.substring(i + 3);
		}
		i = subUrl.indexOf("/");
		if (i != -1) {
			subUrl = subUrl.substring(0, i);
		}
		return subUrl;
	}

	private static final String ENCODING = "utf-8";
	/**
	 * 检查网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {
		// Uses the given context and also requires isAvailable(), unlike isNetworkActive.
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

}
