/*
 * Only the key names token, ltype, appid and actype, with no fields or methods.
 */
package com.lanlera.android.data;

public class CodeCBData extends BaseCallBackData {
	public static final String TOKEN = "token";
	public static final String LTYPE = "ltype";
	public static final String APPID = "appid";
	public static final String ACTYPE = "actype";
}
