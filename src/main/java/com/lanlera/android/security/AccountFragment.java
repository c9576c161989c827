/*
 * Account tab that shows either a prompt to bind an account or the current account's masked
 * account, nickname, avatar and game-guard toggle. It refreshes on resume and whenever the account
 * content URI reports a change. Unbinding asks for confirmation, then fetches account info from
 * the server and, on success, moves to phone confirmation. The guard toggle sends an enter_game
 * request. A shared LoadingDialog covers each request, and isLoading remembers across pause and
 * resume that the dialog was showing. limitMap holds a per-account throttle flag that is checked
 * only before protection is turned off.
 */
package com.lanlera.android.security;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.GetAccountInfoCBData;
import com.lanlera.android.data.ProtectCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.Uris;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
	private static final long LIMIT_TIME = 1000 * 60 * 2;
	/**
	 * true means changes reported on child URIs such as account/5 also reach mObserver.
	 */
	private static final boolean NOTIFY_DESCENDENTS = true;
	private View mDefaultView;
	private View mAccountView;

	private TextView mUserName;
	private TextView mUserAccount;
	private ImageView mUserAvatar;
	private ImageView mGuardToggle;
	private Account mCurrentAccount;
	private AccountManager mAccountManager;
	private boolean isLoading = false;
	private LoadingDialog loading;

	/**
	 * Kept between onCreateView calls so the inflated view, its listeners and the observer
	 * registration are set up once and reused.
	 */
	private View mView;
	// key= account account 和它对应的操作限制
	private Map<String, Boolean> limitMap = new HashMap<String, Boolean>();

	public static AccountFragment newFragment() {
		return new AccountFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new dialog and AccountManager are created on every onCreateView, even when mView is
		// reused.
		initDialog();
		mAccountManager = new AccountManager();
		List<String> accountList = mAccountManager.getAllUserAccount();
		if (accountList.size() > 0) {
			// Every known account starts unthrottled (false); accounts already present are reset
			// to false.
			for (String account : accountList) {
				limitMap.put(account, false);
			}
		}
		if (mView == null) {
			mView = inflater.inflate(R.layout.account, container, false);
			mDefaultView = mView.findViewById(R.id.default_panel);
			mView.findViewById(R.id.bind_account).setOnClickListener(this);

			mAccountView = mView.findViewById(R.id.account_panel);
			mUserName = (TextView) mView.findViewById(R.id.user_name);
			mUserAccount = (TextView) mView.findViewById(R.id.user_account);
			mUserAvatar = (ImageView) mView.findViewById(R.id.user_avatar);

			mView.findViewById(R.id.unbind_account).setOnClickListener(this);

			mGuardToggle = (ImageView) mView.findViewById(R.id.protect_toggle);
			mGuardToggle.setOnClickListener(this);

			// Registered only on the first inflation and unregistered in onDestroy, so each
			// registration has one matching removal.
			getActivity().getContentResolver().registerContentObserver(Uris.ACCOUNT_URI, AccountFragment.NOTIFY_DESCENDENTS, mObserver);
		}
		// A reused view may still be attached to its previous container; it must be detached
		// before it is returned, or adding it again would fail.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeAllViews();
		}
		return mView;
	}

	public void onResume() {
		super.onResume();
		showAccountInfo();
		// Re-shows the dialog that onPause hid while a request was still pending.
		if (loading != null && isLoading) {
			loading.show();
			isLoading = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the dialog while paused and sets isLoading so that onResume knows to bring it
		// back.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			isLoading = true;
		}
	}

	private void initDialog() {
		loading = new LoadingDialog(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_account:
			bindAccount();
			break;
		case R.id.unbind_account:
			unbindAccount();
			break;
		case R.id.protect_toggle:
			gameGuard();
			break;
		default:
			break;
		}
	}

	// 加载内容
	private void showAccountInfo() {
		// Only a count of exactly 1 shows the default panel; any other count, including 0, shows
		// the account panel.
		if (mAccountManager.getSize() == 1) {// 没有绑定账号
			mDefaultView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		} else {// 绑定账号
			if (mAccountView.getVisibility() == View.GONE) {
				mDefaultView.setVisibility(View.GONE);
				mAccountView.setVisibility(View.VISIBLE);
			}
			mCurrentAccount = UserInfo.getInstance().getCurrentAccount();
			// If there is no current account, the panel stays visible with whatever text it last
			// showed.
			if (mCurrentAccount != null) {
				mUserAccount.setText(StringUtil.modifyAccount(mCurrentAccount.getUserAccount()));
				mUserName.setText(getNickName(mCurrentAccount.getUserName()));
				mUserAvatar.setImageDrawable(FileUtil.getDrawableByFile(getActivity(), mCurrentAccount.getUserAvatar()));
				mGuardToggle.setSelected(mCurrentAccount.isGameGuard());
			}
		}
	}

	private String getNickName(String userName) {
		return userName == null ? getString(R.string.no_nickname) : userName;
	}

	private void bindAccount() {
		ActivityHelper.toAct(getActivity(), LoginActivity.class, null);
	}

	/**
	 * The Handler is bound to the thread that constructs the fragment, so onChange and its view
	 * updates run there.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			showAccountInfo();
		}
	};

	private void unbindAccount() {
		createUnbindDialog().show();
	}

	private BaseDialog createUnbindDialog() {
		TextConfirmDialog dialog = new TextConfirmDialog(getActivity(), getString(R.string.unbind_comfirm), mUnbindCallback);
		dialog.setContentText(getString(R.string.unbind_account_tip));
		dialog.setCancelButtonText(getString(R.string.unbind_account_cancel));
		dialog.setConfirmButtonText(getString(R.string.unbind_account_confirm));
		return dialog;
	}

	private BaseDialog.Callback mUnbindCallback = new BaseDialog.Callback() {

		@Override
		public void onConfirm(Intent data) {
			// Without a current account, confirming does nothing: no dialog appears and no request
			// is sent.
			if (mCurrentAccount != null) {
				loading.show();
				final Map<String, String> params = new HashMap<String, String>();
				BaseData baseData = new BaseData(mCurrentAccount.getUserAccount(), params, false);
				// baseData writes into the same params map that is sent as the request body.
				baseData.addToMap(params);
				GsonRequest<GetAccountInfoCBData> request = new GsonRequest<GetAccountInfoCBData>(Constant.BASE_URL + Constant.GETACCOUNTINFO_URL, new TypeToken<GetAccountInfoCBData>() {
				}, params, new Response.Listener<GetAccountInfoCBData>() {
					@Override
					public void onResponse(GetAccountInfoCBData infoCBData) {
						switch (Integer.valueOf(infoCBData.getRet())) {
						case 0:
							// Records that phone confirmation was entered from this screen before
							// that screen is opened.
							UserInfo.getInstance().setPreView("AccountFragment");
							UserInfo.getInstance().setPhone(infoCBData.getBindPhone());
							SafetyVerificationActivity.openConfirmPhoneNumActivity(getActivity());
							break;
						case -1:
						case -2:
						case -11:
							ToastUtil.showToast(infoCBData.getMsg());
							break;
						case -12:
							// Code -12 hands handling of the unbound current account over to
							// DialogUtil instead of showing a toast.
							DialogUtil.handleCurrentAccountUnBind(getActivity());
							break;
						default:
							ToastUtil.showToast(infoCBData.getMsg());
							break;
						}
						loading.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.dismiss();
						ToastUtil.showToast(R.string.network_connect_error);
					}
				});
				RequestManager.addRequest(request, null);
			}
		}

		@Override
		public void onCancel(boolean isCancelButton) {
		}
	};

	/**
	 * Turning protection on is never throttled. Only turning it off checks limitMap, and a true
	 * flag blocks the request with a toast.
	 */
	private void gameGuard() {
		if (mCurrentAccount == null) {
			ToastUtil.showToast(R.string.no_current_account);
		} else {
			if (mCurrentAccount.isGameGuard()) {// 之前是开启状态
				Boolean isLimit = limitMap.get(mCurrentAccount.getUserAccount());
				if (isLimit != null) {
					if (isLimit) {
						ToastUtil.showToast(R.string.frequent_operation);
					} else {
						sendProtectRequest(false);
					}
				} else {// 第一次操作
					// The first off attempt for an account that is not in the map records it as
					// unthrottled and goes ahead.
					limitMap.put(mCurrentAccount.getUserAccount(), false);
					sendProtectRequest(false);
				}
			} else {// 之前是关闭状态
				sendProtectRequest(true);
			}
		}

	}

	private void sendProtectRequest(final boolean isWantToOpen) {
		loading.show();
		Map<String, String> params = new HashMap<String, String>();
		// value 1 requests turning protection on and value 2 requests turning it off.
		params.put("key", "enter_game");
		if (isWantToOpen) {
			params.put("value", "1");
		} else {
			params.put("value", "2");
		}
		BaseData baseData = new BaseData(mCurrentAccount.getUserAccount(), params, false);
		baseData.addToMap(params);
		GsonRequest<ProtectCBData> request = new GsonRequest<ProtectCBData>(Constant.BASE_URL + Constant.PROTECT_URL, new TypeToken<ProtectCBData>() {
		}, params, new Response.Listener<ProtectCBData>() {

			@Override
			public void onResponse(ProtectCBData protectCBData) {
				switch (Integer.valueOf(protectCBData.getRet())) {
				case 0:
					// The toggle is set from the pre-flip state and only then is the flag flipped
					// and saved. Both lines read isGameGuard, so swapping them would leave the
					// toggle showing the old state.
					mGuardToggle.setSelected(!mCurrentAccount.isGameGuard());
					mCurrentAccount.setGameGuard(!mCurrentAccount.isGameGuard());
					mAccountManager.update(mCurrentAccount);
					ToastUtil.showToast(protectCBData.getMsg());
					break;
				case -1:
					// Code -1 flips only the in-memory flag; the toggle and the stored account are
					// left unchanged.
					mCurrentAccount.setGameGuard(!mCurrentAccount.isGameGuard());
					ToastUtil.showToast(protectCBData.getMsg());
					break;
				case -2:
				case -8:
				case -11:
					ToastUtil.showToast(protectCBData.getMsg());
					break;
				case -12:
					DialogUtil.handleCurrentAccountUnBind(getActivity());
					break;
				default:
					ToastUtil.showToast(protectCBData.getMsg());
					break;
				}
				loading.dismiss();
				// Cleared so that a later onResume does not bring back a dialog for a finished
				// request.
				isLoading = false;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("onErrorResponse" + error);
				loading.dismiss();
				isLoading = false;
				ToastUtil.showToast(R.string.network_connect_error);
			}
		});
		RequestManager.addRequest(request, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the observer that was registered when the view was first inflated.
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}
}
