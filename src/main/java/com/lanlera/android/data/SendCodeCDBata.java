/*
 * Holds the same phone, is_bind_phone and type keys and values as BindCDBata, but without code or
 * ltype. There are no fields or methods.
 */
package com.lanlera.android.data;

public class SendCodeCDBata extends BaseCallBackData {
	public static final String PHONE = "phone";
	public static final String IS_BIND_PHONE = "is_bind_phone";
	public static final String TYPE = "type";
	public static final String VALUE_TYPE_BIND = "1";
	public static final String VALUE_TYPE_UNBIND = "2";
	public static final String VALUE_NEWPHONE = "1";
	public static final String VALUE_OLDPHONE = "2";
	public static final String VALUE_PHONE_NULL = "";
}
