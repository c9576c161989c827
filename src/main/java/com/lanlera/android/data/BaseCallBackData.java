/*
 * Gson fills ret and msg by field name, as there are no setters; the response classes extend this
 * one.
 */
package com.lanlera.android.data;

/**
 * 服务器返回数据的公共部分：ret 为返回码（整数的字符串），msg 为提示信息
 */
public class BaseCallBackData {
	private String ret;
	private String msg;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "BaseCallBackData [ret=" + ret + ", msg=" + msg + "]";
	}

}
