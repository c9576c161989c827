/*
 * Lets the user request an SMS verification code and then submit it. The code is used to bind a
 * phone to a paused account or to confirm the current account before it is removed. onCreateView
 * builds the view once, puts a masked phone number into a coloured tip and starts the countdown.
 * Tapping the countdown view resends through sendVerificationMessage, and confirm submits the
 * typed code through sendBindRequest. Both requests read UserInfo's preview value, which is
 * expected to be one of the three PREVIEW constants, to pick their account and parameters. One
 * loading dialog and the isLoading flag are shared by all requests and by the pause and resume
 * callbacks.
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.BindCDBata;
import com.lanlera.android.data.CheckTimeCBData;
import com.lanlera.android.data.SendCodeCDBata;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.MessageManager;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.view.CountDownView;

import java.util.HashMap;
import java.util.Map;

public class ObtainVerificationCodeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Preview values read from UserInfo; both requests branch on them to choose the account and
	 * the request parameters.
	 */
	public static final String PREVIEW_BINDPHONE = "BindPhone";
	public static final String PREVIEW_CONFIRMPHONE_LOGIN = "ConfirmPhoneFromLogin";
	public static final String PREVIEW_CONFIRMPHONE_ACCOUNT = "ConfirmPhoneFromAccount";

	/**
	 * Cached root view. onCreateView inflates and wires it only when it is null, so a re-created
	 * view keeps its listeners and the text already typed.
	 */
	private View mView;
	private EditText mVerificationView;
	private CountDownView mCountDownView;
	private TextView btnConfirm;
	private LoadingDialog loading;
	/**
	 * Starts false, which matches the disabled background that onCreateView gives the confirm
	 * button.
	 */
	private boolean btnEnabled = false;
	/**
	 * Records that the dialog was showing at pause time. onPause sets it, onResume re-shows the
	 * dialog and clears it, and every request callback clears it after dismissing.
	 */
	private boolean isLoading = false;

	public static ObtainVerificationCodeFragment newFragment() {
		return new ObtainVerificationCodeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog is created anew on each call, even when the cached view is reused, so it is
		// tied to the activity that currently hosts the fragment.
		initDialog();
		if (mView == null) {
			mView = inflater.inflate(R.layout.obtain_verification_code, container, false);
			mVerificationView = (EditText) mView.findViewById(R.id.verification_code);
			// The watcher refers to btnConfirm, which is assigned further down in this block; that
			// happens before the view is returned, so before any text can be typed.
			mVerificationView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Confirm is enabled only at six or more characters; at five or fewer, or with
					// null text, btnEnabled stays false and onClick ignores taps.
					if (s == null || s.length() <= 5) {
						btnEnabled = false;
						btnConfirm.setBackgroundResource(R.drawable.nex_tbtn_un);
					} else {
						btnEnabled = true;
						btnConfirm.setBackgroundResource(R.drawable.next_btn_bg);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			TextView mObtainTipView = (TextView) mView.findViewById(R.id.verification_tip);
			String strAll = getString(R.string.obtain_tip) + modifyPhone(UserInfo.getInstance().getPhone());

			// The span starts at the prompt's length, so only the masked number is coloured. A
			// 10-character prompt plus the 11-character mask 138******78 gives a span from 10 to
			// 21.
			int mStart = getString(R.string.obtain_tip).length();
			int mEnd = strAll.length();

			SpannableStringBuilder style = new SpannableStringBuilder(strAll);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.unbind_account)), mStart, mEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mObtainTipView.setText(style);

			mCountDownView = (CountDownView) mView.findViewById(R.id.obtain_verification_code);
			mCountDownView.setOnClickListener(this);
			btnConfirm = (TextView) mView.findViewById(R.id.confirm);
			btnConfirm.setOnClickListener(this);
			btnConfirm.setBackgroundResource(R.drawable.nex_tbtn_un);
			// Runs only when the view is first built; returning the cached view later does not
			// restart the countdown.
			startCountDown();
		}

		// The cached view may still sit in its old container, and a view can have only one parent,
		// so that parent is cleared of its children before the view is returned.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeAllViews();
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 如果dialog 被dismiss并且isLoading为true（调用过show函数），需要重新show。 网络请求在dialog show状态下，请求返回后需要隐藏dialog
		if (loading != null && isLoading) {
			loading.show();
			isLoading = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a dialog that is actually showing counts. If the request finishes while the
		// fragment is paused, its callback clears isLoading and onResume leaves the dialog hidden.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			isLoading = true;
		}
	}

	/**
	 * 修改手机号码
	 */
	private String modifyPhone(String phone) {
		StringBuilder sb = new StringBuilder();
		// An empty phone makes the host activity, which is cast to BaseFragmentActivity, force a
		// restart; the tip then shows the prompt with an empty masked part.
		if (!StringUtil.isNotEmpty(phone)) {
			((BaseFragmentActivity) getActivity()).forceRestart();
			return "";
		} else {
			// Keeps the first three and last two characters around six asterisks, so 13812345678
			// becomes 138******78. It assumes a phone of at least three characters.
			sb.append(phone.substring(0, 3));
			sb.append("******");
			sb.append(phone.substring(phone.length() - 2, phone.length()));
		}
		return sb.toString();
	}

	/**
	 * 初始化加载对话框
	 */
	private void initDialog() {
		loading = new LoadingDialog(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The countdown view doubles as the resend button: each tap sends a new code and restarts
		// the timer.
		case R.id.obtain_verification_code:
			changeCode();
			break;
		case R.id.confirm:
			if (btnEnabled) {
				verifyCode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		// Prepare is always called before start, both on the first display and on every resend.
		mCountDownView.prepareCountDownTime();
		mCountDownView.startCountDownTime();
	}

	/**
	 * 换一个验证码
	 */
	private void changeCode() {
		// The send request is only queued here; the countdown restarts at once, whether or not the
		// send later succeeds.
		sendVerificationMessage();
		startCountDown();
	}

	/**
	 * 验证验证码
	 */
	private void verifyCode() {
		// Surrounding spaces are trimmed before sending. If nothing is left, a toast asks for the
		// code and no request is made.
		String inputCode = mVerificationView.getText().toString().trim();
		if (StringUtil.isNotEmpty(inputCode)) {
			sendBindRequest(inputCode);
		} else {
			ToastUtil.showToast(R.string.verification_code_txt);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerificationMessage() {
		// Shown before the request is queued; both the success and the error callbacks hide it.
		loading.show();
		Map<String, String> params = new HashMap<String, String>();
		BaseData baseData = null;
		// Account confirmation uses the current account name with an empty phone and type 2. The
		// other two modes use the paused account with type 1, and only BindPhone sends the stored
		// phone, with is_bind_phone 1.
		String preView = UserInfo.getInstance().getPreView();
		if (preView.equals(PREVIEW_CONFIRMPHONE_ACCOUNT)) {
			params.put("is_bind_phone", "2");
			params.put("phone", "");
			params.put("type", "2");
			// The boolean passed to BaseData is false only in the current-account case.
			baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
		} else if (preView.equals(PREVIEW_BINDPHONE)) {
			params.put("is_bind_phone", "1");
			params.put("phone", UserInfo.getInstance().getPhone());
			params.put("type", "1");
			baseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
		} else if (preView.equals(PREVIEW_CONFIRMPHONE_LOGIN)) {
			params.put("is_bind_phone", "2");
			params.put("phone", "");
			params.put("type", "1");
			baseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
		}
		// baseData is non-null only when preView matched one of the three branches above.
		assert baseData != null : " baseData 为空，程序终止";
		// BaseData writes its own fields into the same params map that the request then carries.
		baseData.addToMap(params);
		GsonRequest<SendCodeCDBata> mSendCodeRequest = new GsonRequest<SendCodeCDBata>(Constant.BASE_URL
				+ Constant.SEND_CODE_URL, new TypeToken<SendCodeCDBata>() {
		}, params, new Response.Listener<SendCodeCDBata>() {
			@Override
			public void onResponse(SendCodeCDBata callback) {
				// ret arrives as a string and is parsed. 0 toasts the sent-code prompt, -12 hands
				// over to the unbound-account dialog, and every other value, listed or not, shows
				// the server's message.
				int ret = Integer.valueOf(callback.getRet());
				switch (ret) {
				case 0:
					ToastUtil.showToast(R.string.obtain_tip);
					break;
				case -1:
				case -2:
				case -3:
				case -5:
				case -6:
				case -7:
				case -8:
					ToastUtil.showToast(callback.getMsg());
					break;
				case -12:
					// switch accout
					DialogUtil.handleCurrentAccountUnBind(getActivity());
					break;
				default:
					ToastUtil.showToast(callback.getMsg());
					break;
				}
				// Placed after the switch, so the dialog closes whatever ret the server returned.
				loading.dismiss();
				isLoading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("onErrorResponse:" + error);
				loading.dismiss();
				isLoading = false;
				ToastUtil.showToast(R.string.network_connect_error);
			}
		});
		RequestManager.addRequest(mSendCodeRequest, null);
	}

	/**
	 * send verify code request
	 */
	private void sendBindRequest(final String code) {
		loading.show();
		// Final so that the success callback branches on the same mode that built the request.
		final String preView = UserInfo.getInstance().getPreView();
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("ltype", "12");
		BaseData mBaseData = null;
		// Same mode-to-parameter mapping as in sendVerificationMessage, with the submitted code
		// and ltype added.
		if (preView.equals(PREVIEW_BINDPHONE)) {
			params.put("is_bind_phone", "1");
			params.put("phone", UserInfo.getInstance().getPhone());
			params.put("type", "1");
			mBaseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
		} else if (preView.equals(PREVIEW_CONFIRMPHONE_LOGIN)) {
			params.put("is_bind_phone", "2");
			params.put("phone", "");
			params.put("type", "1");
			mBaseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
		} else if (preView.equals(PREVIEW_CONFIRMPHONE_ACCOUNT)) {
			params.put("is_bind_phone", "2");
			params.put("phone", "");
			params.put("type", "2");
			mBaseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
		}
		mBaseData.addToMap(params);
		GsonRequest<BindCDBata> mVerificationRequest = new GsonRequest<BindCDBata>(Constant.BASE_URL
				+ Constant.BIND_URL, new TypeToken<BindCDBata>() {
		}, params, new Response.Listener<BindCDBata>() {
			@Override
			public void onResponse(BindCDBata callback) {
				// ret is handled as in the send request, except that 0 completes the bind or
				// unbind flow.
				int ret = Integer.valueOf(callback.getRet());
				switch (ret) {
				case 0:
					// Both bind modes store the submitted code under the paused account and then
					// add that account. Account mode stores the marker "delete" under the current
					// account and then removes it.
					if (preView.equals(PREVIEW_BINDPHONE) || preView.equals(PREVIEW_CONFIRMPHONE_LOGIN)) {
						// store the sms verify code
						Settings.setSMSCode(UserInfo.getInstance().getPauseAccountName(), code);
						addAccount();
					} else if (preView.equals(PREVIEW_CONFIRMPHONE_ACCOUNT)) {
						Settings.setSMSCode(UserInfo.getInstance().getCurrentAccountName(), "delete");
						deleteAccount();
					}
					break;
				case -1:
				case -2:
				case -3:
				case -5:
				case -6:
				case -7:
				case -8:
					ToastUtil.showToast(callback.getMsg());
					break;
				case -12:
					// switch accout
					DialogUtil.handleCurrentAccountUnBind(getActivity());
					break;
				default:
					ToastUtil.showToast(callback.getMsg());
					break;
				}
				loading.dismiss();
				isLoading = false;
			}

			/**
			 * 切换账户成功
			 */
			private void addAccount() {
				// The paused account is flagged as guarded and as current before it is inserted.
				// Its name then goes into the bound list before the main screen opens and this
				// activity finishes.
				Account mAccount = UserInfo.getInstance().getPauseAccount();
				mAccount.setGameGuard(true);
				AccountManager mAccountManager = new AccountManager();
				mAccount.setCurrentAccount(true);
				mAccountManager.insertAndCurrentAccount(mAccount);
				saveBoundAccount(mAccount.getUserAccount());
				ToastUtil.showToast(R.string.bind_success);
				MainActivity.openMainActivity(getActivity(), true);
				getActivity().finish();
			}

			/**
			 * 解绑账户成功
			 */
			private void deleteAccount() {
				// Messages are removed before the account record, both keyed by the current
				// account name. sendAutoCheckRequest runs after resetCurrentAccount, so it uses
				// whatever UserInfo reports as current at that point.
				MessageManager msgManager = new MessageManager();
				msgManager.deleteAccountAllMsg(UserInfo.getInstance().getCurrentAccountName());
				AccountManager mAccountManager = new AccountManager();
				mAccountManager.deleteByAccountName(UserInfo.getInstance().getCurrentAccountName());
				mAccountManager.resetCurrentAccount();
				ToastUtil.showToast(R.string.unbind_account_success);
				sendAutoCheckRequest();
				MainActivity.openMainActivity(getActivity(), true);
				getActivity().finish();
			}

			/**
			 * save the bound account name 保存绑定的账户名
			 */
			private void saveBoundAccount(String name) {
				// Names are kept in one string, each followed by the separator !#!. With
				// "a!#!b!#!" stored, saving c writes "a!#!b!#!c!#!", while saving a again writes
				// nothing.
				String account = Settings.getBoundAccount();
				if (StringUtil.isNotEmpty(account)) {
					String[] str = account.split("!#!");
					boolean isHave = false;
					for (String temp : str) {
						if (temp.equals(name)) {
							isHave = true;
						}
					}
					if (!isHave) {
						StringBuilder sb = new StringBuilder();
						for (String s : str) {
							sb.append(s).append("!#!");
						}
						sb.append(name).append("!#!");
						Settings.saveBoundAccount(sb.toString());
					}
				} else {
					StringBuilder accounts = new StringBuilder();
					accounts.append(name).append("!#!");
					Settings.saveBoundAccount(accounts.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("onErrorRespose:" + error);
				loading.dismiss();
				isLoading = false;
				ToastUtil.showToast(R.string.network_connect_error);
			}
		});
		RequestManager.addRequest(mVerificationRequest, null);
	}

	/**
	 * 校时接口
	 */
	private void sendAutoCheckRequest() {
		// Taken before the request is queued, so the callback can measure the round trip against
		// it.
		final int preTime = (int) DateUtil.getUnixTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", getRandom());
		BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
		baseData.addToMap(params);
		// Here the parameters go into the URL, and the request is built without a params map.
		String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.CHECKTIME_URL, params, false);
		GsonRequest<CheckTimeCBData> mAutoCheckRequest = new GsonRequest<CheckTimeCBData>(url,
				new TypeToken<CheckTimeCBData>() {
				}, new Response.Listener<CheckTimeCBData>() {
					@Override
					public void onResponse(CheckTimeCBData checkTimeCBData) {
						if (Integer.valueOf(checkTimeCBData.getRet()) == 0) {
							String serverTime = checkTimeCBData.serverTime;
							int afterTime = (int) DateUtil.getUnixTime();
							// Server time is taken as the reply's stamp plus half the round trip.
							// With preTime 1000, afterTime 1004 and serverTime 990, systemTime is
							// 992 and the saved distance is -12. It is saved only when ret is 0;
							// errors are only logged.
							int systemTime = (afterTime - preTime) / 2 + Integer.valueOf(serverTime);
							int timeDistance = systemTime - afterTime;
							Settings.saveTimeDistance(timeDistance);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("onErrorResponse:" + error);
					}
				});
		RequestManager.addRequest(mAutoCheckRequest, null);
	}

	/**
	 * 获取(0 ~ 9999) 随机数
	 */
	private String getRandom() {
		int t = (int) (Math.random() * 10000);
		return String.valueOf(t);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The countdown view exists only after onCreateView has run, so it is null-checked before
		// its timer is cancelled.
		if (mCountDownView != null) {
			mCountDownView.cancelCountDownTime();
		}
	}
}
