/*
 * Gson fills four fields from is_bind_phone, bind_phone, nickname and header. These are the same
 * keys CheckCodeCBData reads, but here header keeps its own name. toString adds the superclass's
 * text.
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;

public class GetAccountInfoCBData extends BaseCallBackData {
	/**
	 * This is an int, so a missing key reads as 0.
	 */
	@SerializedName("is_bind_phone")
	private int isBind;
	@SerializedName("bind_phone")
	private String bindPhone;
	@SerializedName("nickname")
	private String nickName;
	@SerializedName("header")
	private String header;

	public int getIsBind() {
		return isBind;
	}

	public void setIsBind(int isBind) {
		this.isBind = isBind;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		return "GetAccountInfoCBData [isBind=" + isBind + ", bindPhone="
				+ bindPhone + ", nickName=" + nickName + ", header=" + header
				+ "]" + super.toString();
	}

}
