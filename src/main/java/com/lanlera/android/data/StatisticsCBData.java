/*
 * Only the keys ltype and json, plus VALUE_LTYPE "12".
 */
package com.lanlera.android.data;

public class StatisticsCBData extends BaseCallBackData {
	public static final String LTYPE = "ltype";
	public static final String VALUE_LTYPE = "12";
	public static final String JSON = "json";
	
}
