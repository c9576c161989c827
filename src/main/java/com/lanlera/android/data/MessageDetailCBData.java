/*
 * ID holds the key "id"; this is its only member.
 */
package com.lanlera.android.data;

public class MessageDetailCBData extends BaseCallBackData {
	public static final String ID = "id";
}
