/*
 * Shows a six-character code for the current account that is rebuilt every 30-second window, with
 * a progress bar marking the position in that window. A background thread wakes each second and
 * recomputes the position from the device clock plus a saved server offset. It posts messages to a
 * handler, which updates the bar and rebuilds the code when the window rolls over. A content
 * observer on the account URI re-renders the panel whenever account data changes. The refresh
 * button asks the server for its time and stores a new offset. The protect button sends a toggle
 * request and flips the account's guard flag on success.
 */
package com.lanlera.android.security;

import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CheckTimeCBData;
import com.lanlera.android.data.ProtectCBData;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.Uris;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.util.TokenVCodeUtil;

import java.util.HashMap;
import java.util.Map;

public class DynamicTokenFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed to registerContentObserver so that changes to URIs below ACCOUNT_URI also reach the
	 * observer.
	 */
	private static final boolean	NOTIFY_DESCENDENTS	= true;

	private View			mView;

	private View			mBindView;
	private View			mTokenView;
	private View			mNavi2;

	private TextView		mUserAccount;
	private TextView		mTokenDetail;
	private ProgressBar		mProgress;

	private Account			mCurrentAccount;
	private AccountManager	mAccountManager;

	private ImageView		mUserHeadImg;
	private ImageView		mRefreshView;
	private ImageView		progress_circle;
	private Thread			updateThread;
	private boolean			isUpdate;

	private TextView		scan_icon;
	private TextView		protect_icon;

	private LoadingDialog	loading;

	/**
	 * Length of one code window in seconds, so progress always lies in 0..29 for a non-negative
	 * clock sum.
	 */
	private static final int		MAX_SECOND			= 30;
	private static final int		SLEEP_TIME			= 1000;

	private static final int		WHAT_CHANGETOKENVCODE	= 1;
	private static final int		WHAT_CHANGEPBAR			= 2;

	/**
	 * Position inside the current window. The update thread writes it and the handler reads it on
	 * the handler's thread; both bar messages display progress + 1, so second 0 shows 1 and second
	 * 29 shows 30.
	 */
	private int						progress			= 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages posted by the update thread run there, where views may be touched.
	 */
	private Handler					handler				= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																switch (msg.what) {
																	case WHAT_CHANGETOKENVCODE:
																		setTokenVCode();
																		// The thread may already have stored a later second,
																		// but the next tick recomputes progress from the
																		// clock anyway.
																		progress = 0;
																		mProgress.setProgress(progress + 1);
																		break;
																	case WHAT_CHANGEPBAR:
																		mProgress.setProgress(progress + 1);
																		break;
																	default:
																		break;
																}
															}
														};

	/**
	 * Runs on any account change and refreshes the panel and guard label without a toast.
	 */
	private ContentObserver			mObserver			= new ContentObserver(new Handler()) {
															@Override
															public void onChange(boolean selfChange) {
																super.onChange(selfChange);
																showTokenView();
																setProtectState(false);
															}
														};

	public static DynamicTokenFragment newFragment() {
		return new DynamicTokenFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAccountManager = new AccountManager();
		// The view is inflated only once and kept, so later onCreateView calls reuse it and the
		// observer is registered only once.
		if (mView == null) {
			mView = inflater.inflate(R.layout.dynamic_token, container, false);

			mBindView = mView.findViewById(R.id.default_panel);
			mBindView.setOnClickListener(this);
			mTokenView = mView.findViewById(R.id.token_panel);
			mNavi2 = mView.findViewById(R.id.navi_2);
			mUserAccount = (TextView) mView.findViewById(R.id.user_account);
			mTokenDetail = (TextView) mView.findViewById(R.id.token_text);
			mProgress = (ProgressBar) mView.findViewById(R.id.token_valid_progress);
			mUserHeadImg = (ImageView) mView.findViewById(R.id.user_head_img);
			mRefreshView = (ImageView) mView.findViewById(R.id.refresh_dy_num);
			progress_circle = (ImageView) mView.findViewById(R.id.juahua);
			mRefreshView.setOnClickListener(this);
			scan_icon = (TextView) mView.findViewById(R.id.scan_icon);
			protect_icon = (TextView) mView.findViewById(R.id.protect_icon);
			scan_icon.setOnClickListener(this);
			protect_icon.setOnClickListener(this);

			loading = new LoadingDialog(getActivity());
			loading.setCanCancel(true);

			// If the font asset cannot be loaded, the exception is swallowed and the default
			// typeface stays.
			try {
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/blackbody.TTF");
				mTokenDetail.setTypeface(tf);
			} catch (Exception e) {
			}

			showTokenView();
			setProtectState(false);

			getActivity().getContentResolver().registerContentObserver(Uris.ACCOUNT_URI, NOTIFY_DESCENDENTS, mObserver);
		}

		// The cached view may still be attached to the container of an earlier call, and a view
		// can have only one parent.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeAllViews();
		}
		return mView;
	}

	/**
	 * isToast is true only after a server-confirmed toggle; with no current account nothing
	 * changes.
	 */
	private void setProtectState(boolean isToast) {
		if (mCurrentAccount != null) {
			protect_icon.setSelected(mCurrentAccount.isGameGuard());
			protect_icon.setTextColor(mCurrentAccount.isGameGuard() ? getResources().getColor(R.color.protect) : getResources().getColor(R.color.protect_off));
			protect_icon.setText(mCurrentAccount.isGameGuard() ? getResources().getString(R.string.protect_on) : getResources().getString(R.string.protect_off));

			if (mCurrentAccount.isGameGuard() && isToast) {
				ToastUtil.showToast(getString(R.string.protect_on_explain));
			} else if (isToast) {
				ToastUtil.showToast(getString(R.string.protect_off_explain));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.default_panel:
				// 进入绑定流程
				ActivityHelper.toAct(getActivity(), LoginActivity.class, null);
				break;
			case R.id.refresh_dy_num:
				// 刷新动态密码
				sendAutoCheckRequest();
				mRefreshView.setVisibility(View.GONE);
				progress_circle.setVisibility(View.VISIBLE);
				startRotateAnim(progress_circle);
				break;
			case R.id.scan_icon:
				// 扫一扫登录
				ActivityHelper.toAct(getActivity(), ScanCodeActivity.class, null);
				break;
			case R.id.protect_icon:
				// 切换游戏保护
				gameGuard();
				break;
			default:
				break;
		}
	}

	private void showTokenView() {
		// When the manager reports exactly one entry, the bind panel is shown instead of a code
		// and the ticker is stopped.
		if (mAccountManager.getSize() == 1) {
			mBindView.setVisibility(View.VISIBLE);
			mTokenView.setVisibility(View.GONE);
			mNavi2.setVisibility(View.GONE);
			stopUpdateThread();
		} else {
			// Panels are switched only on the first transition, so repeated observer calls do not
			// flicker.
			if (mTokenView.getVisibility() == View.GONE) {
				mBindView.setVisibility(View.GONE);
				mNavi2.setVisibility(View.GONE);
				mTokenView.setVisibility(View.VISIBLE);
			}

			// mCurrentAccount is only replaced here, so a null current account keeps the previous
			// one for the guard button.
			Account account = UserInfo.getInstance().getCurrentAccount();
			if (account != null) {
				mCurrentAccount = account;
				String loginAccount = account.getUserAccount();
				String s = account.getUserName() == null ? "未设置昵称" : account.getUserName();
				mUserAccount.setText(s + "(" + StringUtil.modifyAccount(loginAccount) + ")");
				mUserHeadImg.setImageDrawable(FileUtil.getDrawableByFile(getActivity(), account.getUserAvatar()));
				mNavi2.setVisibility(View.VISIBLE);
				setTokenVCode();
				// Has no effect while a ticker thread already exists.
				initUpdateThread();
			}
		}
	}

	private void initPbar() {
		// Example: Unix time 1000 plus offset 5 gives 1005 % 30 = 15, so the bar shows 16.
		progress = (int) ((DateUtil.getUnixTime() + Settings.getTimeDistance()) % MAX_SECOND);
		mProgress.setProgress(progress + 1);
	}

	private void initUpdateThread() {
		if (updateThread == null) {
			this.isUpdate = true;
			updateThread = new Thread() {

				@Override
				public void run() {
					// Each tick recomputes progress from the clock instead of counting up, so late
					// ticks do not accumulate drift, and a tick that lands past second 0 still starts
					// the new window. The loop ends at most one sleep after the flag is cleared or
					// another updater replaces this one.
					while (isUpdate && updateThread == this) {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						int before = progress;
						progress = (int) ((DateUtil.getUnixTime() + Settings.getTimeDistance()) % MAX_SECOND);
						handler.sendEmptyMessage(WHAT_CHANGEPBAR);
						// Example: before 29 and a late tick reading 1 gives 1 < 29, so the new
						// code is built even though second 0 was skipped. The bar message is
						// queued first, then the code message resets progress to 0.
						if (progress == 0 || progress < before) {
							handler.sendEmptyMessage(WHAT_CHANGETOKENVCODE);
						}
					}
				}
			};
			updateThread.start();
		}
	}

	/**
	 * The thread is not joined. Clearing the reference also lets initUpdateThread start a fresh
	 * thread, and the old one then exits because it is no longer updateThread.
	 */
	private void stopUpdateThread() {
		if (updateThread != null) {
			isUpdate = false;
			updateThread = null;
		}
	}

	/**
	 * Builds an app key from the account name, the stored device UUID and that account's saved SMS
	 * code, then makes the shown code from the account name, that key and the UUID.
	 */
	private void setTokenVCode() {
		String loginAccount = UserInfo.getInstance().getCurrentAccountName();
		String appid = Settings.getUUID();
		String appkey = TokenVCodeUtil.makeAppKey(loginAccount, appid, Settings.getSMSCode(loginAccount));
		mTokenDetail.setText(addspace(TokenVCodeUtil.makeTokenVCode(loginAccount, appkey, appid)));
	}

	/**
	 * Needs at least six characters; "123456" becomes "123  456", and anything past the sixth
	 * character is dropped.
	 */
	private static String addspace(String code) {
		return code.substring(0, 3) + "  " + code.substring(3, 6);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resynchronises the bar after the fragment was paused, because progress is not advanced
		// while no tick arrives.
		initPbar();
		setProtectState(false);
		// The static flag marks a time change made elsewhere; it is cleared here so the code is
		// rebuilt only once per change.
		if (CheckerTimeActivity.isChangeTime) {
			setTokenVCode();
			CheckerTimeActivity.isChangeTime = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopUpdateThread();
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}

	public void sendAutoCheckRequest() {
		// 请求开始的时间，用于计算网络请求的时间
		final int preTime = (int) DateUtil.getUnixTime();
		Map<String, String> params = new HashMap<String, String>();
		String url = null;
		// 构造请求url
		params.put("t", getRandom());
		BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
		baseData.addToMap(params);
		url = StringUtil.addParamsToUrl((Constant.BASE_URL + Constant.CHECKTIME_URL), params, false);
		GsonRequest<CheckTimeCBData> request = new GsonRequest<CheckTimeCBData>(url, new TypeToken<CheckTimeCBData>() {
		}, new Response.Listener<CheckTimeCBData>() {
			@Override
			public void onResponse(CheckTimeCBData checkTimeCBData) {
				// A nonzero ret only reports failure and leaves the stored offset unchanged.
				if (Integer.valueOf(checkTimeCBData.getRet()) == 0) {
					// 请求结束时间
					final int afterTime = (int) DateUtil.getUnixTime();
					// 服务器时间加上一半延迟，得到手机当前实际时间
					int serverTime = (afterTime - preTime) / 2 + Integer.valueOf(checkTimeCBData.serverTime);
					int timeDistance = serverTime - afterTime;
					// 时差保存
					Settings.saveTimeDistance(timeDistance);
					ToastUtil.showToast(getActivity().getString(R.string.checking_success));
					cancelLoading();
					setTokenVCode();
				} else {
					ToastUtil.showToast(getActivity().getString(R.string.auto_check_fail));
					cancelLoading();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("onErrorResponse:" + error);
				ToastUtil.showToast(R.string.network_connect_error);
				cancelLoading();
			}
		});
		RequestManager.addRequest(request, null);
	}

	/**
	 * Undoes the spinner set up in onClick and brings back the refresh button, on success, failure
	 * and network error alike.
	 */
	private void cancelLoading() {
		progress_circle.clearAnimation();
		progress_circle.setVisibility(View.GONE);
		mRefreshView.setVisibility(View.VISIBLE);
	}

	private static String getRandom() {
		int t = (int) (Math.random() * 10000);
		return String.valueOf(t);
	}

	private void startRotateAnim(ImageView imageView) {
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
		imageView.startAnimation(rotate);
	}

	// 保护游戏
	private void gameGuard() {
		if (mCurrentAccount == null) {
			ToastUtil.showToast(R.string.no_current_account);
			return;
		}
		if (mCurrentAccount.isGameGuard()) {
			sendProtectRequest(false);
		} else {
			sendProtectRequest(true);
		}
	}

	/**
	 * The server value "1" asks to enable protection and "2" to disable it.
	 */
	private void sendProtectRequest(boolean isWantToOpen) {
		loading.show();
		Map<String, String> params = new HashMap<String, String>();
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
				int ret = Integer.valueOf(protectCBData.getRet());
				switch (ret) {
					case 0:
						// On ret 0 the flipped flag is also persisted through the account manager;
						// on -1 it is flipped only in memory and the server message is shown.
						mCurrentAccount.setGameGuard(mCurrentAccount.isGameGuard() ? false : true);
						mAccountManager.update(mCurrentAccount);
						setProtectState(true);
						break;
					case -1:
						mCurrentAccount.setGameGuard(mCurrentAccount.isGameGuard() ? false : true);
						setProtectState(true);
						ToastUtil.showToast(protectCBData.getMsg());
						break;
					case -11:
					case -8:
					case -2:
						ToastUtil.showToast(protectCBData.getMsg());
						break;
					case -12:
						// Code -12 hands over to the unbind flow for the current account instead
						// of showing a toast.
						DialogUtil.handleCurrentAccountUnBind(getActivity());
						break;
					default:
						ToastUtil.showToast(protectCBData.getMsg());
						break;
				}
				// The loading dialog is dismissed for every ret value, because it is outside the
				// switch.
				loading.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("onErrorResponse" + error);
				loading.dismiss();
				ToastUtil.showToast(R.string.network_connect_error);
			}
		});

		RequestManager.addRequest(request, null);
	}
}
