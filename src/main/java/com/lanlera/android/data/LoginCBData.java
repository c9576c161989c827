/*
 * Holds login request key names with their fixed values, and Gson-mapped response fields. Gson
 * fills is_bind_phone, bind_phone, nickname, header and state. header is stored as avatar.
 * toString appends the superclass's text.
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;

public class LoginCBData extends BaseCallBackData {
	public static final String LTYPE = "ltype";
	public static final String VALUE_LTYPE = "12";
	public static final String PASSWORD = "password";

	/**
	 * VALUE_BINDED and VALUE_UNBINDED are compared with getIsBind(). A missing is_bind_phone stays
	 * 0 and matches neither value.
	 */
	public static final String CODE = "code";
	public static final int VALUE_BINDED = 1;
	public static final int VALUE_UNBINDED = 2;

	/**
	 * S, TJ_WAY and TJ_FROM are keys, and each is sent with its matching *_VALUE constant.
	 * VALUE_LTYPE "12" equals the value in BindCDBata and StatisticsCBData.
	 */
	public static final String S = "s";

	public static final String S_VALUE = "1";
	public static final String TJ_WAY = "tj_way";
	public static final String TJ_WAY_VALUE = "1";

	public static final String TJ_FROM = "tj_from";
	public static final String TJ_FROM_VALUE = "110";
	
	@SerializedName("is_bind_phone")
	private int isBind;
	@SerializedName("bind_phone")
	private String bindPhone;
	@SerializedName("nickname")
	private String nickName;
	@SerializedName("header")
	private String avatar;
	/**
	 * state is kept as a String, unlike the int isBind.
	 */
	@SerializedName("state")
	private String state;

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "LoginCBData [isBind=" + isBind + ", bindPhone=" + bindPhone
				+ ", nickName=" + nickName + ", avatar=" + avatar + ", state="
				+ state + "]" + super.toString();
	}

}
