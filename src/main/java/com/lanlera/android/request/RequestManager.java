package com.lanlera.android.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanlera.android.security.AppContext;

/**
 * The app's one Volley queue, created on first use over AppContext. Requests added with a tag
 * can be cancelled together with cancelAll(tag).
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppContext.getInstance());
		}
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}
}
