/*
 * Gson fills the fields from the JSON keys is_bind_phone, bind_phone, nickname and header. header
 * is stored as avatar. toString appends the superclass's text.
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;

public class CheckCodeCBData extends BaseCallBackData {
	public static final String CODE = "code";
	/**
	 * These are compared with getIsBind(). If is_bind_phone is absent, Gson leaves the int at 0,
	 * which matches neither value.
	 */
	public static final int VALUE_BINDED = 1;
	public static final int VALUE_UNBINDED = 2;
	@SerializedName("is_bind_phone")
	private int isBind;
	@SerializedName("bind_phone")
	private String bindPhone;
	@SerializedName("nickname")
	private String nickName;
	@SerializedName("header")
	private String avatar;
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
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	@Override
	public String toString() {
		return "CheckCodeCBData [isBind=" + isBind + ", bindPhone="
				+ bindPhone + ", nickName=" + nickName + ", avatar=" + avatar
				+ "]" + super.toString();
	}
	
}
