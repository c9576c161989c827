/*
 * Gson reads the JSON "time" value into serverTime as a string. TIME holds the separate key "t".
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;

public class CheckTimeCBData extends BaseCallBackData {
	public static final String TIME = "t";
	@SerializedName("time")
	public String serverTime;
}
