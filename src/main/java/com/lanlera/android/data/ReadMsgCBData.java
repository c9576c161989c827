/*
 * Gson fills items with one Message per readmsg entry, beside the inherited ret and msg.
 */
package com.lanlera.android.data;

import com.lanlera.android.model.Message;

import java.util.List;

/**
 * 读取消息返回数据，items 按时间从新到旧排列
 */
public class ReadMsgCBData extends BaseCallBackData {

	private List<Message> items;

	public List<Message> getItems() {
		return items;
	}

}
