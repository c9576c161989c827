/*
 * Only request key names: appid, log, version, model, ch and os. There are no fields or methods.
 */
package com.lanlera.android.data;

public class CrashLogCBData extends BaseCallBackData {
	
	public static final String APPID = "appid";
	public static final String LOG = "log";
	public static final String VERSION = "version";
	public static final String MODEL = "model";
	public static final String CH = "ch";
	public static final String OS = "os";
	
}
