/*
 * Maps content URIs under one authority to integer codes for three resources: analysis, account
 * and message. Each resource has a collection path and a path/# item path that carries a numeric
 * id. One process-wide instance, created lazily, holds the single UriMatcher that match consults.
 */
package com.lanlera.android.provider;

import android.content.UriMatcher;
import android.net.Uri;

public class Uris {
	private static final String AUTHORITY = "com.lanlera.android.security";

	private static final String ANALYSIS_ITEM_PATH = "analysis/#";
	private static final String ANALYSIS_PATH = "analysis";
	public static final Uri ANALYSIS_URI = Uri.parse("content://" + AUTHORITY + "/" + ANALYSIS_PATH);
	/**
	 * In each code the tens digit names the resource and the units digit is 1 for the collection
	 * and 2 for an item. For example, account maps to 21 and account/7 maps to 22.
	 */
	protected static final int ANALYSIS_CODE = 11;
	protected static final int ANALYSIS_ITEM_CODE = 12;

	private static final String ACCOUNT_PATH = "account";
	private static final String ACCOUNT_ITEM_PATH = "account/#";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNT_PATH);
	protected static final int ACCOUNT_CODE = 21;
	protected static final int ACCOUNT_ITEM_CODE = 22;

	private static final String MESSAGE_ITEM_PATH = "message/#";
	private static final String MESSAGE_PATH = "message";
	public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/" + MESSAGE_PATH);
	protected static final int MESSAGE_CODE = 31;
	protected static final int MESSAGE_ITEM_CODE = 32;

	private UriMatcher mUriMatcher;
	/**
	 * volatile is what lets the double-checked locking in getInstance hand other threads a fully
	 * constructed instance.
	 */
	private static volatile Uris sInstance;

	public static Uris getInstance() {
		if (sInstance == null) {
			synchronized (Uris.class) {
				if (sInstance == null) {
					sInstance = new Uris();
				}
			}
		}
		return sInstance;
	}

	private Uris() {
		// Any URI not registered below falls through to NO_MATCH, which is -1.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, ANALYSIS_PATH, ANALYSIS_CODE);
		mUriMatcher.addURI(AUTHORITY, ANALYSIS_ITEM_PATH, ANALYSIS_ITEM_CODE);

		mUriMatcher.addURI(AUTHORITY, ACCOUNT_PATH, ACCOUNT_CODE);
		mUriMatcher.addURI(AUTHORITY, ACCOUNT_ITEM_PATH, ACCOUNT_ITEM_CODE);

		mUriMatcher.addURI(AUTHORITY, MESSAGE_PATH, MESSAGE_CODE);
		mUriMatcher.addURI(AUTHORITY, MESSAGE_ITEM_PATH, MESSAGE_ITEM_CODE);
	}

	public int match(Uri uri) {
		return mUriMatcher.match(uri);
	}
}
