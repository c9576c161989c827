/*
 * Builds request URLs for the web service from the host in WebServiceConfig, adding controller and
 * method query parameters. A single lazily created instance parses the host once, caches the base
 * Uri, and hands out a fresh builder for each request.
 */
package com.lanlera.android.webservice;

import android.net.Uri;

import com.lanlera.android.uuid.UUIDManager;

public class UriBuilder {
	public static final String KEY_ACCESS_TOKEN = "at";
	private static final String VALUE_LOGIN_CONTROLLER = "";
	private static final String VALUE_LOGIN_METHOD = "";
	private static final String KEY_CONTROLLER = "c";
	private static final String KEY_METHOD = "a";

	/**
	 * volatile ensures that other threads see a fully constructed instance under the
	 * double-checked locking in getInstance.
	 */
	private static volatile UriBuilder sInstance;

	private WebServiceConfig mConfig;
	private Uri mBaseUri;
	private Uri mTestBaseUri;

	private UriBuilder(WebServiceConfig config) {
		this.mConfig = config;
		new UUIDManager();
	}

	public static UriBuilder getInstance() {
		// The unlocked check skips synchronization once the instance exists, and the second check
		// inside the lock stops two threads that both saw null from each creating one.
		if (sInstance == null) {
			synchronized (UriBuilder.class) {
				if (sInstance == null) {
					sInstance = new UriBuilder(new WebServiceConfig());
				}
			}
		}
		return sInstance;
	}

	private Uri.Builder getBaseBuilder() {
		if (mBaseUri == null) {
			Uri.Builder builder = Uri.parse(mConfig.getHost()).buildUpon();
			mBaseUri = builder.build();
		}
		// buildUpon returns a new builder on each call, so query parameters appended for one URL
		// never reach the cached base or later URLs.
		return mBaseUri.buildUpon();
	}

	private Uri.Builder getTestBaseBuilder() {
		if (mTestBaseUri == null) {
			Uri.Builder builder = Uri.parse(mConfig.getTestHost()).buildUpon();
			mTestBaseUri = builder.build();
		}
		return mTestBaseUri.buildUpon();
	}

	public String buildUriForSinaLogin() {
		Uri.Builder builder = getBaseBuilder();
		// With the configured host, this yields the host URL followed by a query string holding c
		// and then a, in that order.
		builder.appendQueryParameter(KEY_CONTROLLER, VALUE_LOGIN_CONTROLLER);
		builder.appendQueryParameter(KEY_METHOD, VALUE_LOGIN_METHOD);
		return builder.toString();
	}

	public String buildUriForAnalysis() {
		Uri.Builder builder = getBaseBuilder();
		builder.appendQueryParameter(KEY_CONTROLLER, VALUE_LOGIN_CONTROLLER);
		builder.appendQueryParameter(KEY_METHOD, VALUE_LOGIN_METHOD);
		return builder.toString();
	}
}
