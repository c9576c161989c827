/*
 * MSG_ID holds the key "ids"; this is its only member.
 */
package com.lanlera.android.data;

public class DeleteMsgCBData extends BaseCallBackData {
	public static final String MSG_ID = "ids";
}
