/*
 * The app's main screen. It switches three content fragments (dynamic token, account and more)
 * from a bottom navigation bar and offers a left sliding menu. onCreate loads the current account
 * and compares the stored and manifest versions. It then fires background requests for a version
 * check, statistics, a first-launch time sync and account bind state, and builds the head bar,
 * navigation bar and sliding menu before showing a fragment. Every tab switch goes through
 * showFragment, which keeps mCurrentFragment and mCurrentFragmentId in step. The account row count
 * (above one) gates the head icons and the sliding menu, and a content observer on the account URI
 * re-checks the head icons whenever account rows change.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseCallBackData;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CheckTimeCBData;
import com.lanlera.android.data.CheckVersionCBData;
import com.lanlera.android.data.StatisticsCBData;
import com.lanlera.android.data.isBindTokenCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.Statistics;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.provider.StatisticsDAO;
import com.lanlera.android.provider.Uris;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.slidingmenu.SlidingFragmentActivity;
import com.lanlera.android.slidingmenu.SlidingMenu;
import com.lanlera.android.track.Tracker;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.DeviceUtil;
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.ManifestUtil;
import com.lanlera.android.util.SignatureCheckUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.uuid.UUIDManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener,
		SlidingMenuFragment.onHideSlidingMenuListener {
	/**
	 * Bundle key holding mCurrentFragmentId across recreation; onCreate reads it back with
	 * DYNAMIC_FRAGMENT_ID as the default.
	 */
	private static final String FRAGMENT_FLAG = "fragment_flag";
	/**
	 * Tags under which the FragmentManager holds each tab fragment, so instances that survive
	 * recreation can be found again; getFragmentTag maps ids to them.
	 */
	private static final String DYNAMIC_FRAGMENT_TAG = "dynamic";
	private static final String ACCOUNT_FRAGMENT_TAG = "account";
	private static final String MORE_FRAGMENT_TAG = "more";
	private static final String IS_OPEN = "open";

	/**
	 * Tab ids; every switch on these ids sends any value other than 1 or 2 to the More branch.
	 */
	private final int DYNAMIC_FRAGMENT_ID = 1;
	private static final int ACCOUNT_FRAGMENT_ID = 2;
	public static final int MORE_FRAGMENT_ID = 3;

	/**
	 * Fragment shown now; showFragment hides it on a switch and compares against it to skip
	 * re-showing the same one.
	 */
	private Fragment mCurrentFragment;
	/**
	 * Lazily filled caches returned by getFragment; each is set once per activity instance.
	 */
	private Fragment mDynamicFragment;
	private Fragment mAccountFragment;
	private Fragment mMoreFragment;
	private ImageView mLeftMenu;
	private ImageView mRightMenu;
	private TextView mTitleView;
	private TextView mDynamicView;
	private TextView mAccountView;
	private TextView mMoreView;
	/**
	 * Written only by showFragment, saved in onSaveInstanceState and re-shown by onNewIntent.
	 */
	public int mCurrentFragmentId;
	private SlidingMenu mLeftSlidingMenu;
	private SlidingMenuFragment mLeftMenuFragment;
	private AccountManager mAccountManager;
	/**
	 * Download address from the latest version-check response, read by mDownloadCallback when the
	 * user confirms an update.
	 */
	private String updateURL;
	/**
	 * Server version string from the version check; saved as the skipped version when an update
	 * dialog is cancelled while isNormal is set.
	 */
	private String version;
	/**
	 * Set only by showNormalDialog and not cleared in this class, so once set it stays true for
	 * this activity instance.
	 */
	private boolean isNormal = false;

	/**
	 * True during the 2000 ms window after the first back press; a Timer task clears it.
	 */
	private boolean isExit = false;
	/**
	 * The Handler is built while the activity is constructed, so onChange is posted to that thread
	 * and may touch the head-bar views.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			showHeadMenu(mCurrentFragmentId);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: mAccountManager must exist before checkVersionInfo and updateAccountInfo,
		// which insert rows or read its size. The layout must be inflated before the init methods
		// look up views, and those views must exist before showFragment sets titles and
		// visibility.
		super.onCreate(savedInstanceState);
		SignatureCheckUtil.check(this);
		int flag = DYNAMIC_FRAGMENT_ID;
		mAccountManager = new AccountManager();
		mAccountManager.queryCurrentAccount();
		new UUIDManager().init();
		checkVersionInfo();
		updateAccountInfo();
		setContentView(R.layout.main);
		initHeadBar();
		initNavigationBar();
		initLeftMenu();
		// After recreation, tagged fragments may already be attached and visible. Hiding all of
		// them, with no current fragment, lets showFragment show only the restored tab.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt(FRAGMENT_FLAG, DYNAMIC_FRAGMENT_ID);
			mCurrentFragment = null;
			hideAllFragments();
		}
		showFragment(flag);
		// With notifyForDescendants true, changes to URIs below ACCOUNT_URI also reach the
		// observer.
		boolean NOTIFY_DESCENDENTS = true;
		getContentResolver().registerContentObserver(Uris.ACCOUNT_URI, NOTIFY_DESCENDENTS, mObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sliding and the unread-message check run only with more than one account row and outside
		// the More tab; otherwise sliding is turned off.
		if (mAccountManager.getSize() > 1 && mCurrentFragmentId != MORE_FRAGMENT_ID) {
			setViewSliding(true);
			sendHasMsgRequest();
		} else {
			setViewSliding(false);
		}
	}

	/**
	 * A stored version code of 0.0f means first launch. Otherwise the stored code moves forward
	 * only (stored 1.2, manifest 1.3 stores 1.3; a lower manifest value is ignored) and pending
	 * statistics are sent. Both paths then send the version check.
	 */
	private void checkVersionInfo() {
		float currentVersion = Settings.getVersionCode();
		float newVersion = ManifestUtil.getVersion();

		if (currentVersion == 0.0f) {
			onFirstLaunch(newVersion);
		} else {
			if (newVersion > currentVersion) {
				Settings.setVersionCode(newVersion);
			}
			sendStatRequest(false);
		}
		sendCheckRequest();
	}

	/**
	 * Builds a GET URL with the channel and account data as query parameters. On ret 0 with a
	 * server version above the stored code, it picks a dialog by type: 0 is normal, 1 is forced, 2
	 * is suggested, and any other type shows the message as a toast.
	 */
	private void sendCheckRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ltype", "12");
		params.put("ch", FileUtil.getInfoMap().get("ch"));
		BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
		baseData.addToMap(params);
		String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.VERSION_URL, params, false);
		GsonRequest<CheckVersionCBData> checkRequest = new GsonRequest<CheckVersionCBData>(url,
				new TypeToken<CheckVersionCBData>() {
				}, new Response.Listener<CheckVersionCBData>() {
					@Override
					public void onResponse(CheckVersionCBData checkVersionCBData) {
						float currentVersion = Settings.getVersionCode();
						// Integer.valueOf and Float.valueOf throw NumberFormatException on
						// non-numeric ret, ver or type values.
						int ret = Integer.valueOf(checkVersionCBData.getRet());
						switch (ret) {
						case 0:
							version = checkVersionCBData.getVer();
							if (currentVersion < Float.valueOf(version)) {
								String title = checkVersionCBData.getNoticeTitle();
								String content = checkVersionCBData.getNoticeText();
								updateURL = checkVersionCBData.getUrl();
								int type = Integer.valueOf(checkVersionCBData.getType());
								switch (type) {
								case 0:
									// A normal update is offered again only when the server
									// version is above the one the user skipped. With "2.1"
									// skipped, server "2.2" shows the dialog and "2.1" does not.
									String normalVersion = Settings.getNormalVersion();
									if (StringUtil.isNotEmpty(normalVersion)) {
										if (compareVersion(normalVersion, version)) {
											showNormalDialog(title, content);
										}
									} else {
										showNormalDialog(title, content);
									}
									break;
								case 1:
									showForceDialog(title, content);
									break;
								case 2:
									showSuggestDialog(title, content);
									break;
								default:
									ToastUtil.showToast(checkVersionCBData.getMsg());
									break;
								}
							}
							break;
						default:
							ToastUtil.showToast(checkVersionCBData.getMsg());
							break;
						}
					}

					// true when the server offers a newer version than the one the user skipped
					private boolean compareVersion(String normalVersion, String serverVersion) {
						float normal = Float.valueOf(normalVersion);
						float server = Float.valueOf(serverVersion);
						return server > normal;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Failures are only printed; no dialog or retry follows.
						System.out.println("onErrorResponse:" + volleyError);
					}
				});
		RequestManager.addRequest(checkRequest, null);
	}

	/**
	 * Inserts the placeholder account row and marks the first launch. The version code is saved so
	 * later launches take the other branch of checkVersionInfo. Then it syncs server time, sends
	 * the activation statistic and tracks activation.
	 */
	private void onFirstLaunch(float newVersion) {
		initAccountTable();
		Settings.setFirstLaunch();
		Settings.setVersionCode(newVersion);
		sendAutoCheckRequest();
		sendStatRequest(true);
		Tracker.getInstance().trackAppActivated();
	}

	private void onUpgrade(int currentVersion, int newVersion) {
	}

	private void initAccountTable() {
		// The add-account placeholder is stored as an ordinary non-current row. It counts toward
		// getSize, so a single row does not enable account features.
		Account account = new Account();
		account.setUserName(getString(R.string.add_account));
		account.setCurrentAccount(false);
		mAccountManager.insert(account);
	}

	private void updateAccountInfo() {
		// Bind state is checked only when more than one row exists.
		if (mAccountManager.getSize() > 1)
			sendIsBindTokenRequest();
	}

	/**
	 * Asks whether the current account has unread messages. ret 0 sets the unread icon and -1 the
	 * plain icon. -12 hands the unbound current account to DialogUtil; any other code shows a
	 * toast. Network errors leave the icon as it was.
	 */
	private void sendHasMsgRequest() {
		Map<String, String> params = new HashMap<String, String>();
		BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
		baseData.addToMap(params);
		GsonRequest<BaseCallBackData> gsonRequest = new GsonRequest<BaseCallBackData>(Constant.BASE_URL
				+ Constant.ISHASUNREADMSG_URL, new TypeToken<BaseCallBackData>() {
		}, params, new Response.Listener<BaseCallBackData>() {
			@Override
			public void onResponse(BaseCallBackData baseCallBackData) {
				int ret = Integer.valueOf(baseCallBackData.getRet());
				switch (ret) {
				case -1:
					mRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.message_icon));
					break;
				case 0:
					mRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.have_message_icon));
					break;
				case -12:
					DialogUtil.handleCurrentAccountUnBind(MainActivity.this);
					break;
				case -4:
				case -3:
					ToastUtil.showToast(baseCallBackData.getMsg());
					break;
				default:
					ToastUtil.showToast(baseCallBackData.getMsg());
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		RequestManager.addRequest(gsonRequest, null);
	}

	private void sendIsBindTokenRequest() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends every stored account name in one request. On ret 0 it refreshes names and avatars,
		// then removes accounts the server reports as unbound.
		BaseData baseData = new BaseData(mAccountManager.getAllAccountName());
		baseData.addToMap(params);
		GsonRequest<isBindTokenCBData> gsonRequest = new GsonRequest<isBindTokenCBData>(Constant.BASE_URL
				+ Constant.ISBINDTOKEN_URL, new TypeToken<isBindTokenCBData>() {
		}, params, new Response.Listener<isBindTokenCBData>() {
			@Override
			public void onResponse(isBindTokenCBData isBindTokenCBData) {
				int ret = Integer.valueOf(isBindTokenCBData.getRet());
				switch (ret) {
				case 0:
					updateAccountList(isBindTokenCBData.getBindInfo());
					handleUnBindAccount(isBindTokenCBData.getUnBindAccount());
					break;
				case -4:
					ToastUtil.showToast(isBindTokenCBData.getMsg());
					break;
				default:
					ToastUtil.showToast(isBindTokenCBData.getMsg());
					break;
				}
			}

			private void updateAccountList(List<Account> bindInfo) {
				// For each bound account returned, copies the server name and avatar onto the
				// local row with the same account name and writes it back. If that row is the
				// current account, UserInfo's copy is replaced too.
				for (Account account : bindInfo) {
					Account changeAccount = mAccountManager.queryByAccountName(account.getUserAccount());
					changeAccount.setUserName(account.getUserName());
					changeAccount.setUserAvatar(account.getUserAvatar());
					mAccountManager.update(changeAccount);
					if (account.getUserAccount().equals(UserInfo.getInstance().getCurrentAccountName())) {
						UserInfo.getInstance().setCurrentAccount(changeAccount);
					}
				}
			}

			// Deletes each unbound account except the current one; that account is passed to
			// DialogUtil only after the loop. Unbound ["a","b"] with current "b" deletes "a" and
			// then raises the dialog for "b". A null or empty array does nothing.
			private void handleUnBindAccount(String[] unBindAccount) {
				String currentAccount = UserInfo.getInstance().getCurrentAccountName();
				if (unBindAccount != null && unBindAccount.length > 0) {
					boolean isCurrent = false;
					for (String anUnBindAccount : unBindAccount) {
						if (anUnBindAccount.equals(currentAccount)) {
							isCurrent = true;
						} else {
							mAccountManager.deleteByAccountName(anUnBindAccount);
						}
					}
					if (isCurrent) {
						DialogUtil.handleCurrentAccountUnBind(MainActivity.this);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		RequestManager.addRequest(gsonRequest, null);
	}

	@Override
	public void onClick(View view) {
		// The token and account tabs re-check sliding against the row count; More always disables
		// it. The right icon opens the message box.
		switch (view.getId()) {
		case R.id.left_menu:
			showSlidingMenu();
			break;
		case R.id.right_menu:
			ActivityHelper.toAct(this, MessageBoxActivity.class, null);
			break;
		case R.id.dynamic_token:
			showFragment(DYNAMIC_FRAGMENT_ID);
			if (mAccountManager.getSize() > 1){
				setViewSliding(true);
			} else {
				setViewSliding(false);
			}
			break;
		case R.id.account_manager:
			showFragment(ACCOUNT_FRAGMENT_ID);
			if (mAccountManager.getSize() > 1){
				setViewSliding(true);		
			} else {
				setViewSliding(false);
			}
			break;
		case R.id.home_more:
			showFragment(MORE_FRAGMENT_ID);
			setViewSliding(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored by onCreate through FRAGMENT_FLAG.
		outState.putInt(FRAGMENT_FLAG, mCurrentFragmentId);
	}

	@Override
	public void hideSlidingMenu() {
		// Called by the menu fragment. It closes the menu and refreshes the unread indicator
		// unless the fragment's isAddAccount flag is set.
		if (mLeftSlidingMenu != null) {
			mLeftSlidingMenu.showContent();
			if (!mLeftMenuFragment.isAddAccount) {
				sendHasMsgRequest();
			}
		}
	}

	private void showSlidingMenu() {
		if (mLeftSlidingMenu != null) {
			mLeftSlidingMenu.showMenu();
		}
	}

	/**
	 * Null-guarded because setHeadTitleAndSelected may call it before initLeftMenu has run.
	 */
	private void setTouchModeAbove(int touchModeAbove) {
		if (mLeftSlidingMenu != null) {
			mLeftSlidingMenu.setTouchModeAbove(touchModeAbove);
		}
	}

	private void initLeftMenu() {
		// Puts the menu fragment into the behind view and configures the menu. It opens from the
		// left with a shadow and a 0.35 fade and can be dragged anywhere above. A behind scroll
		// scale of 0 keeps the menu still while the content slides over it.
		setBehindContentView(R.layout.left_menu_layout);
		FragmentTransaction leftFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mLeftMenuFragment = SlidingMenuFragment.newFragment();
		leftFragmentTransaction.replace(R.id.left_menu_fragment, mLeftMenuFragment);
		leftFragmentTransaction.commit();

		mLeftSlidingMenu = getSlidingMenu();
		mLeftSlidingMenu.setMode(SlidingMenu.LEFT);
		float FADE_DEGREE = 0.35f;
		mLeftSlidingMenu.setShadowWidthRes(R.dimen.shadow_line);
		mLeftSlidingMenu.setShadowDrawable(R.drawable.shadow_slidingmenu);
		mLeftSlidingMenu.setFadeDegree(FADE_DEGREE);
		mLeftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mLeftSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		mLeftSlidingMenu.setFadeEnabled(true);
		float SCREEN_SCALE = 0.0f;
		mLeftSlidingMenu.setBehindScrollScale(SCREEN_SCALE);
	}

	private void initHeadBar() {
		// The head title fades in from fully transparent to opaque over 100 ms.
		AnimationSet an = new AnimationSet(true);
		long duration = 100;
		an.setDuration(duration);
		float fromAlpha = 0f;
		float toAlpha = 1f;
		an.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));

		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.startAnimation(an);

		mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.account_icon));

		mRightMenu = (ImageView) findViewById(R.id.right_menu);
		mRightMenu.setOnClickListener(this);
		mRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.message_icon));
	}

	private void initNavigationBar() {
		// Keeps references so setHeadTitleAndSelected can mark the selected tab; clicks reach
		// onClick through handlers outside this class.
		mDynamicView = (TextView) findViewById(R.id.dynamic_token);
		mAccountView = (TextView) findViewById(R.id.account_manager);
		mMoreView = (TextView) findViewById(R.id.home_more);
	}

	/**
	 * Updates the title, selection and head icons even when the fragment is unchanged, then
	 * returns early in that case. The add happens only if no fragment is already held under the
	 * tag, so a restored instance is not added twice. commitAllowingStateLoss lets the switch run
	 * after state has been saved, for example from onNewIntent.
	 */
	private void showFragment(int fragmentId) {
		setHeadTitleAndSelected(fragmentId);
		Fragment fragment = getFragment(fragmentId);
		if (fragment == null || fragment == mCurrentFragment) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		String tag = getFragmentTag(fragmentId);
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			ft.add(R.id.content_view, fragment, tag);
		}
		ft.show(fragment);
		ft.commitAllowingStateLoss();
		mCurrentFragment = fragment;
		mCurrentFragmentId = fragmentId;
	}

	/**
	 * Ids 1 and 2 map to their own tags; any other id maps to the More tag.
	 */
	private String getFragmentTag(int fragmentId) {
		String s;
		switch (fragmentId) {
		case DYNAMIC_FRAGMENT_ID:
			s = DYNAMIC_FRAGMENT_TAG;
			break;
		case ACCOUNT_FRAGMENT_ID:
			s = ACCOUNT_FRAGMENT_TAG;
			break;
		default:
			s = MORE_FRAGMENT_TAG;
			break;
		}
		return s;
	}

	/**
	 * Returns the cached instance. On a cache miss it adopts the fragment the manager already
	 * holds under the tag, or creates a new one when none exists.
	 */
	private Fragment getFragment(int fragmentId) {
		String tag = getFragmentTag(fragmentId);
		Fragment fragmentByTag = getFragmentByTag(tag);
		Fragment fragment;
		switch (fragmentId) {
		case DYNAMIC_FRAGMENT_ID:
			if (mDynamicFragment == null) {
				mDynamicFragment = createDynamicFragment(fragmentByTag);
			}
			fragment = mDynamicFragment;
			break;
		case ACCOUNT_FRAGMENT_ID:
			if (mAccountFragment == null) {
				mAccountFragment = createAccountFragment(fragmentByTag);
			}
			fragment = mAccountFragment;
			break;
		default:
			if (mMoreFragment == null) {
				mMoreFragment = createMoreFragment(fragmentByTag);
			}
			fragment = mMoreFragment;
			break;
		}
		return fragment;
	}

	/**
	 * A new fragment retains its instance across configuration changes, which is why the lookup by
	 * tag can find it again. The create methods for the other two tabs follow the same rule.
	 */
	private Fragment createDynamicFragment(Fragment fragmentByTag) {
		Fragment dynamicFragment;
		if (fragmentByTag == null) {
			dynamicFragment = DynamicTokenFragment.newFragment();
			dynamicFragment.setRetainInstance(true);
		} else {
			dynamicFragment = fragmentByTag;
		}
		return dynamicFragment;
	}

	private Fragment createAccountFragment(Fragment fragmentByTag) {
		Fragment accountFragment;
		if (fragmentByTag == null) {
			accountFragment = AccountFragment.newFragment();
			accountFragment.setRetainInstance(true);
		} else {
			accountFragment = fragmentByTag;
		}
		return accountFragment;
	}

	private Fragment createMoreFragment(Fragment fragmentByTag) {
		Fragment moreFragment;
		if (fragmentByTag == null) {
			moreFragment = MoreFragment.newFragment();
			moreFragment.setRetainInstance(true);
		} else {
			moreFragment = fragmentByTag;
		}
		return moreFragment;
	}

	/**
	 * Looks the tag up in the support FragmentManager; the transaction opened around the lookup
	 * has no operations.
	 */
	private Fragment getFragmentByTag(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		ft.commitAllowingStateLoss();
		return fragment;
	}

	/**
	 * Hides whichever of the three tagged fragments the manager holds; any that are missing are
	 * skipped.
	 */
	private void hideAllFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment dynamicFragment = fragmentManager.findFragmentByTag(DYNAMIC_FRAGMENT_TAG);
		Fragment accountFragment = fragmentManager.findFragmentByTag(ACCOUNT_FRAGMENT_TAG);
		Fragment moreFragment = fragmentManager.findFragmentByTag(MORE_FRAGMENT_TAG);
		if (dynamicFragment != null) {
			ft.hide(dynamicFragment);
		}
		if (accountFragment != null) {
			ft.hide(accountFragment);
		}
		if (moreFragment != null) {
			ft.hide(moreFragment);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Clears the selection on all three tabs and then selects one, so exactly one tab is marked.
	 * Full-screen touch mode is restored in every branch.
	 */
	private void setHeadTitleAndSelected(int fragmentId) {
		showHeadMenu(fragmentId);
		mDynamicView.setSelected(false);
		mAccountView.setSelected(false);
		mMoreView.setSelected(false);
		switch (fragmentId) {
		case DYNAMIC_FRAGMENT_ID:
			mTitleView.setText(getString(R.string.dynamic_token_txt));
			mDynamicView.setSelected(true);
			setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		case ACCOUNT_FRAGMENT_ID:
			mTitleView.setText(getString(R.string.account_manager_txt));
			mAccountView.setSelected(true);
			setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			mTitleView.setText(getString(R.string.more_txt));
			mMoreView.setSelected(true);
			setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		}
	}

	/**
	 * The head icons show only on the token and account tabs with more than one row; the More tab
	 * always hides them. The content observer also calls this, so adding or removing accounts
	 * toggles the icons.
	 */
	private void showHeadMenu(int fragmentId) {
		int size = mAccountManager.getSize();
		switch (fragmentId) {
		case DYNAMIC_FRAGMENT_ID:
			if (size > 1) {
				mLeftMenu.setVisibility(View.VISIBLE);
				mRightMenu.setVisibility(View.VISIBLE);
			} else {
				mLeftMenu.setVisibility(View.GONE);
				mRightMenu.setVisibility(View.GONE);
			}
			break;
		case ACCOUNT_FRAGMENT_ID:
			if (size > 1) {
				mLeftMenu.setVisibility(View.VISIBLE);
				mRightMenu.setVisibility(View.VISIBLE);
			} else {
				mLeftMenu.setVisibility(View.GONE);
				mRightMenu.setVisibility(View.GONE);
			}
			break;
		default:
			mLeftMenu.setVisibility(View.GONE);
			mRightMenu.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the resolver stops delivering changes to this
		// destroyed activity.
		getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean isOpen = false;
		if (intent != null) {
			isOpen = intent.getBooleanExtra(IS_OPEN, false);
		}
		if (isOpen) {
			showFragment(mCurrentFragmentId);
		}
	}

	/**
	 * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void openMainActivity(Context context, boolean isOpen) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(IS_OPEN, isOpen);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Records the Unix time before sending, adds a random "t" query value, and on ret 0 stores the
	 * offset between estimated server time and local time. Any other code and network errors store
	 * nothing.
	 */
	private void sendAutoCheckRequest() {
		final int preTime = (int) DateUtil.getUnixTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", getRandom());
		BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
		baseData.addToMap(params);
		String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.CHECKTIME_URL, params, false);
		GsonRequest<CheckTimeCBData> checkRequest = new GsonRequest<CheckTimeCBData>(url,
				new TypeToken<CheckTimeCBData>() {
				}, new Response.Listener<CheckTimeCBData>() {
					@Override
					public void onResponse(CheckTimeCBData checkCBData) {
						int ret = Integer.valueOf(checkCBData.getRet());
						switch (ret) {
						case 0:
							String serverTime = checkCBData.serverTime;
							int afterTime = (int) DateUtil.getUnixTime();
							// server time plus half the round trip approximates the current server time
							int systemTime = (afterTime - preTime) / 2 + Integer.valueOf(serverTime);
							// Example: sent at 1000, reply at 1004, server time 2000. The estimate
							// is 4/2 + 2000 = 2002, so the saved distance is 2002 - 1004 = 998.
							int timeDistance = systemTime - afterTime;
							Settings.saveTimeDistance(timeDistance);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("onErrorResponse:" + volleyError);
					}
				});
		RequestManager.addRequest(checkRequest, null);
	}

	private String getRandom() {
		// Math.random() is below 1, so the value ranges from 0 to 9999.
		int t = (int) (Math.random() * 10000);
		return String.valueOf(t);
	}

	/**
	 * Adds a new record to the local store, then sends every stored record as Base64 JSON, with
	 * ltype 12 and a signature added by BaseData. Records are deleted only on ret 0, so after a
	 * failed upload they are sent again on the next call. isActivate selects the constructor that
	 * takes this context.
	 */
	private void sendStatRequest(boolean isActivate) {
		final StatisticsDAO sDao = new StatisticsDAO();
		Map<String, String> params = new HashMap<String, String>();
		Statistics sta = isActivate ? new Statistics(this) : new Statistics();
		sDao.add(sta);
		params.put("json",
				Base64.encodeToString(sDao.getAllStatToJson().getBytes(), Base64.NO_WRAP));
		params.put("ltype", "12");
		BaseData baseData = new BaseData(params);
		baseData.addSignToMap(params);
		GsonRequest<StatisticsCBData> gsonRequest = new GsonRequest<StatisticsCBData>(Constant.BASE_URL
				+ Constant.STATISTICS_URL, new TypeToken<StatisticsCBData>() {
		}, params, new Response.Listener<StatisticsCBData>() {
			@Override
			public void onResponse(StatisticsCBData sCbData) {
				int ret = Integer.valueOf(sCbData.getRet());
				switch (ret) {
				case 0:
					sDao.deleteAll();
					break;
				default:
					ToastUtil.showToast(sCbData.getMsg());
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		RequestManager.addRequest(gsonRequest, null);
	}

	private void showNormalDialog(String title, String content) {
		// Marks the dialog as normal so cancelling it saves the server version as skipped.
		isNormal = true;
		TextConfirmDialog dialog = new TextConfirmDialog(this, title, mDownloadCallback);
		dialog.setContentText(StringUtil.linefeed(content));
		dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
		dialog.setCancelButtonText(getString(R.string.need_update_dialog_cancelbtn));
		dialog.show();
	}

	private void showForceDialog(String title, String content) {
		// A forced update has no cancel button and ignores back presses and outside touches,
		// leaving confirm as the only exit.
		TextConfirmDialog dialog = new TextConfirmDialog(this, title, mDownloadCallback);
		dialog.setContentText(StringUtil.linefeed(content));
		dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
		dialog.hideCancelButton();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showSuggestDialog(String title, String content) {
		// Same buttons as the normal dialog, but it does not set isNormal, so cancelling records a
		// skip only if a normal dialog set the flag earlier.
		TextConfirmDialog dialog = new TextConfirmDialog(this, title, mDownloadCallback);
		dialog.setContentText(StringUtil.linefeed(content));
		dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
		dialog.setCancelButtonText(getString(R.string.need_update_dialog_cancelbtn));
		dialog.show();
	}

	/**
	 * Shared by all three update dialogs. Confirm starts a download of updateURL only when
	 * external storage is available and records the result in MoreFragment.isStartDownload.
	 */
	private BaseDialog.Callback mDownloadCallback = new BaseDialog.Callback() {
		@Override
		public void onConfirm(Intent intent) {
			if (DeviceUtil.isSDAvailable()) {
				MoreFragment.isStartDownload = true;
				DeviceUtil.download(MainActivity.this, updateURL, getString(R.string.app_name));
			} else {
				MoreFragment.isStartDownload = false;
				ToastUtil.showToast(R.string.have_no_sd);
			}
		}

		@Override
		public void onCancel(boolean isCancelButton) {
			if (isNormal) {
				Settings.saveNormalVersion(version);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here (the method returns true), so the default back handling
		// never runs; exitBy2Click decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * A first back press shows a toast and arms a 2000 ms window. A second press inside that
	 * window finishes the activity and ends the process with System.exit(0).
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			ToastUtil.showToast(R.string.double_back_exit);
			final Timer tExitTimer = new Timer();
			tExitTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					// Cancelling the Timer ends its background thread once the flag is reset.
					tExitTimer.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Enabling restores the configured behind offset. Disabling sets the behind width to 0, so
	 * there is no menu to reveal.
	 */
	public void setViewSliding(boolean canSliding) {
		if (canSliding) {
			mLeftSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		} else {
			mLeftSlidingMenu.setBehindWidth(0);
		}
	}
}
