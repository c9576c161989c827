/*
 * KEY takes VALUE_KEY, and VALUE takes VALUE_OPEN "1" or VALUE_CLOSE "2".
 */
package com.lanlera.android.data;

public class ProtectCBData extends BaseCallBackData {
	public static final String KEY = "key";
	public static final String VALUE_KEY = "enter_game";
	public static final String VALUE = "value";
	public static final String VALUE_OPEN = "1";
	public static final String VALUE_CLOSE = "2";
}
