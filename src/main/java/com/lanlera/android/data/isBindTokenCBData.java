/*
 * Gson reads the JSON "account" array into unBindAccount and the "info" list into bindInfo as
 * Account objects. The getters and setters pass the same array and list references, so a caller's
 * changes show through in this object.
 */
package com.lanlera.android.data;

import com.google.gson.annotations.SerializedName;
import com.lanlera.android.model.Account;

import java.util.List;

public class isBindTokenCBData extends BaseCallBackData {

	
	@SerializedName("account")
	private String[] unBindAccount;
	
	@SerializedName("info")
	private List<Account> bindInfo;

	public String[] getUnBindAccount() {
		return unBindAccount;
	}

	public void setUnBindAccount(String[] unBindAccount) {
		this.unBindAccount = unBindAccount;
	}

	public List<Account> getBindInfo() {
		return bindInfo;
	}

	public void setBindInfo(List<Account> bindInfo) {
		this.bindInfo = bindInfo;
	}

	@Override
	public String toString() {
		return "isBindTokenCBData [unBindAccount=" + unBindAccount
				+ ", BindInfo=" + bindInfo + "]" + super.toString();
	}

	

}
