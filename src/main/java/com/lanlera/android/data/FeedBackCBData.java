/*
 * Only request key names for code, model, system_version, version and content, plus VALUE_NULLCODE
 * as a fixed code value. There are no fields or methods.
 */
package com.lanlera.android.data;

public class FeedBackCBData extends BaseCallBackData {
	public static final String CODE = "code";
	public static final String VALUE_NULLCODE = "";
	public static final String MODEL = "model";
	public static final String SYSTEM_VERSION = "system_version";
	public static final String VERSION = "version";
	public static final String CONTENT = "content";
}
