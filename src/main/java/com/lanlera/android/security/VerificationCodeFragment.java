/*
 * Shows a verification code image and checks the code the user types. The image URL carries a
 * random t, the current account name and the app UUID, and tapping the image loads a fresh URL.
 * Confirm sends the trimmed input to the check-code endpoint through a GsonRequest, but only when
 * UserInfo's preview source is "Login". A ret of 0 updates the current account's avatar and
 * nickname and opens the confirm-phone or bind-phone screen, depending on the bind status. Any
 * other ret shows the server message, and the loading dialog opened before the request is
 * dismissed in both the success and error callbacks.
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CheckCodeCBData;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.webimageview.WebImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码核对<br>
 * 处理如下业务逻辑：<br>
 * 1.输入验证码<br>
 * 2.核对验证码，正确，跳转到{@link SafetyVerificationActivity}，失败，提醒用户<br>
 *
 */
public class VerificationCodeFragment extends BaseFragment implements View.OnClickListener{

	/** 来源界面：登录 */
	public static final String PREVIEW_LOGIN = "Login";
	private View mView;
	
	private LoadingDialog loading;
	private WebImageView mCodeView;// 网络请求验证码
	private EditText mVerificationView;// 输入验证码
	
	public static VerificationCodeFragment newFragment(){
		return new VerificationCodeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Runs on every onCreateView, so a new LoadingDialog is made for the current activity even
		// when the cached view is reused.
		initDialog();
		if (mView==null) {
			mView = inflater.inflate(R.layout.verification_code, container, false);
			
			mVerificationView = (EditText)mView.findViewById(R.id.verification_code);
			mCodeView = (WebImageView)mView.findViewById(R.id.verification_bitmap);
			mCodeView.setImageUrl(getImageURL());
			mCodeView.setOnClickListener(this);
			mView.findViewById(R.id.confirm).setOnClickListener(this);
		}
		
		if (mView.getParent()!=null) {
			ViewGroup vg = (ViewGroup)mView.getParent();
			vg.removeAllViews();
		}
		return mView;
	}
	
	private void initDialog() {
		loading = new LoadingDialog(getActivity());// 初始化加载对话框
	}
	
	/**
	 * 拼装验证码URL
	 * @return 验证码图片地址
	 */
	private String getImageURL(){
		// t is between 0 and 9999, so each call usually yields a different URL, for example
		// "?t=4821&login_account=…&appid=…". The values are appended without URL encoding.
		int t = (int)(Math.random()*10000);
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.BASE_URL)
		   .append(Constant.CODE_URL);
		sb.append("?t=")
		  .append(t);
		sb.append("&")
		  .append("login_account=")
		  .append(UserInfo.getInstance().getCurrentAccountName());
		sb.append("&")
		  .append("appid=")
		  .append(Settings.getUUID());
		System.out.println(sb);
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			verifyCode();
			break;
		case R.id.verification_bitmap:
			changeCode();
			break;
		}
	}
	
	/**
	 * 重新获取验证码
	 */
	private void changeCode(){
		mCodeView.setImageUrl(getImageURL());
	}
	
	/**
	 *  1.1分别从不同的界面发过来的，有不同的逻辑<br>
	 *  1.1.1 登陆到安全验证设置验证码<br>
	 *  2.对验证码进行核对：<br>
	 *  2.1利用GsonRequest<br>
	 *  2.1.1 URL:验证验证码<br>
	 *  2.1.2 data：验证码和登陆账号<br>
	 *  2.1.3 type:CheckCodeCBData<br>
	 *  2.2发起网络请求<br>
	 *  3.对返回结果进行处理,核对是否正确<br>
	 *  3.1请求成功
	 *        1.失败，直接提醒用户<br>
	 *        2.成功,更新当前账号头像，昵称，手机号码<br>
	 *  3.2请求失败，直接提醒用户<br>
	 */
	private void verifyCode(){
		String inputCode = mVerificationView.getText().toString().trim();//用户输入的验证码
		if (StringUtil.isNotEmpty(inputCode)) {
			// Any other preview source does nothing: no request and no message.
			if (UserInfo.getInstance().getPreView().equals(PREVIEW_LOGIN)) {
				sendVerifyRequest(inputCode);
			} 
		}else {
			ToastUtil.showToast(getString(R.string.verification_tip));
		}
	}
	
	/**
	 * 请求验证码核对数据
	 * @param inputCode  输入验证码
	 */
	private void sendVerifyRequest(String inputCode){
		loading.show();// 显示对话框
		//封装数据
		Map<String,String> params = new HashMap<String, String>();
		params.put("code", inputCode);
		// The same params map is given to BaseData and to addToMap, and that map, holding the
		// "code" entry, is what the request sends.
		BaseData baseData = new BaseData(
				UserInfo.getInstance().getCurrentAccountName(), 
				params, true);

		baseData.addToMap(params);
		GsonRequest<CheckCodeCBData> commonDataRequest = new GsonRequest<CheckCodeCBData>(
				Constant.BASE_URL + Constant.CHECK_CODE_URL, 
				new TypeToken<CheckCodeCBData>(){}, params,
				new Response.Listener<CheckCodeCBData>() {
					@Override
					public void onResponse(CheckCodeCBData checkCodeCBData) {
						// ret arrives as a string and is parsed to an int, so "0" selects the
						// success branch and "-1" shows the server message.
						int ret = Integer.valueOf(checkCodeCBData.getRet());
						switch (ret) {
						case -1:
							ToastUtil.showToast(checkCodeCBData.getMsg()); // 验证码有误
							break;
							
						case 0:// 核对正确
							// Changes the cached Account object in place; no AccountManager update
							// is made here.
							Account currentAccount = UserInfo.getInstance().getCurrentAccount();// 取出当前账号
							currentAccount.setUserAvatar(checkCodeCBData.getAvatar()); // 更新头像
							currentAccount.setUserName(checkCodeCBData.getNickName()); // 更新昵称
							// If isBind matches neither constant, the avatar and nickname are
							// still updated but no screen is opened.
							if (checkCodeCBData.getIsBind()==CheckCodeCBData.VALUE_BINDED) {// 已绑定手机号
								UserInfo.getInstance().setPhone(checkCodeCBData.getBindPhone()); // 更新当前账号绑定手机号
								SafetyVerificationActivity.openConfirmPhoneNumActivity(getActivity()); // 跳转到确认手机号码页面
							}else if (checkCodeCBData.getIsBind()==CheckCodeCBData.VALUE_UNBINDED) { // 未绑定手机
								SafetyVerificationActivity.openBindPhoneActivity(getActivity());
							}
							break;

						default:
							ToastUtil.showToast(checkCodeCBData.getMsg());
							break;
						}
						// Reached after every ret branch, so the dialog closes whatever the server
						// answered.
						loading.dismiss();
					}
				}, 
				new Response.ErrorListener() { // 请求信息失败,提醒用户
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("onErrorRespose:" + error);
						loading.dismiss();
						ToastUtil.showToast(R.string.network_connect_error);
					}
				});

		RequestManager.addRequest(commonDataRequest, this);
	}

}
