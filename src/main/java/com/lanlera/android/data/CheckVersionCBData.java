/*
 * Version-check answer parsed by Gson: notice_title and notice_text map through SerializedName,
 * the other fields by their names. type stays a string, so callers compare it with values such as
 * "1".
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;

/**
 * 版本检查返回数据，type：0 普通更新，1 强制更新，2 建议更新
 */
public class CheckVersionCBData extends BaseCallBackData {
	private String ver;
	private String type;
	private String url;
	@SerializedName("notice_title")
	private String noticeTitle;
	@SerializedName("notice_text")
	private String noticeText;

	public String getVer() {
		return ver;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public String getNoticeText() {
		return noticeText;
	}

}
