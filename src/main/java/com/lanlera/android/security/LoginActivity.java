/*
 * Collects an account and password, posts a login request, and routes the user according to the
 * server's ret and state codes: to a phone screen, to a confirmation dialog, or to a
 * verification-code panel. The login panel and the code panel share this activity, and only one is
 * visible at a time; the back key and the left menu step from the code panel back to the login
 * panel. userAccount and password are captured by login() and reused by sendLoginRequest,
 * getImageURL and normalLogin, so login() must have run before the code panel is used. The loading
 * dialog and isLoading carry a pending request across pause and resume.
 */
package com.lanlera.android.security;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.LoginCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.SecurityUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.view.MenuView;
import com.lanlera.android.webimageview.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String RESULT = "result";

	private MenuView mMenuView;
	private TextView mTitleView;
	private View loginView;
	private EditText mAccountView;
	private EditText mPasswordView;
	/**
	 * Trimmed password from the last login() call; sendLoginRequest reads it again when a
	 * verification code is submitted, so the password field is not re-read at that point.
	 */
	private String password;
	private TextView login;
	/**
	 * Set to true only when onPause dismisses a loading dialog that is showing, so that onResume
	 * can show it again; each response and error callback resets it to false.
	 */
	private boolean isLoading = false;
	private AccountManager mAccountManager;
	/**
	 * acFill and psFill record whether the account and password fields are non-empty; login()
	 * proceeds only when both are true, and the button gets its active background only in that
	 * case.
	 */
	private boolean acFill = false;
	private boolean psFill = false;
	private LoadingDialog loading;
	private String userAccount;
	/**
	 * Holds the response from a ret 0 / state 1 or state 2 reply, so that the bindNewToken confirm
	 * can finish the login later without another request.
	 */
	private LoginCBData loginCBData;

	private View vcodeView;
	private EditText mVerificationView;
	private WebImageView mCodeView;
	private TextView confirm;
	
	/**
	 * Confirm callback for the state 1 dialog: it continues with the saved response and then
	 * clears it. Cancel leaves the saved response in place until the next reply overwrites it.
	 */
	private BaseDialog.Callback bindNewToken = new BaseDialog.Callback() {

		@Override
		public void onConfirm(Intent data) {
			normalLogin(loginCBData);
			loginCBData = null;
		}

		@Override
		public void onCancel(boolean isCancelButton) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initHeadBar();
		mMenuView = new MenuView(this, mTitleView);
		mMenuView.setOnItemClickListener(this);
		mAccountManager = new AccountManager();
		initView();
		initDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-shows the loading dialog only if onPause hid it while a request was still pending.
		if (loading != null) {
			if(isLoading) {
				loading.show();
				isLoading = false;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the dialog while the activity is paused and records that a request is still
		// outstanding.
		if(loading != null && loading.isShowing()) {
			loading.dismiss();
			isLoading = true;
		}
	}

	private void initDialog() {
		loading = new LoadingDialog(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			back();
			break;
		case R.id.right_menu:
			showMenu();
			break;
		case R.id.login:
			login();
			break;
		case R.id.verification_bitmap:
			changeCode();
			break;
		case R.id.confirm:
			verifyCode();
			break;
		}
	}

	private void back() {
		// On the code panel, back returns to the login panel instead of closing the activity.
		if(loginView.getVisibility() == View.GONE
				&& vcodeView.getVisibility() == View.VISIBLE) {
			showLoginView();
		} else {
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
		}
	}

	private void changeCode() {
		// A fresh URL from getImageURL reloads the image, so tapping the image gets a new code.
		mCodeView.setImageUrl(getImageURL());
	}

	private void verifyCode() {
		String vcode = mVerificationView.getText().toString().trim();
		// Any non-empty trimmed code is sent. The length check in the code field's watcher only
		// changes how the confirm button looks.
		if (StringUtil.isNotEmpty(vcode)) {
			sendLoginRequest(vcode);
		} else {
			ToastUtil.showToast(getString(R.string.verification_tip));
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mMenuView.hide();
	}

	// 初始化导航条
	private void initHeadBar() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.bind_account));

		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(
				R.drawable.back_icon));

		ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
		// The right menu is hidden, but a click listener is still attached.
		mRightMenu.setVisibility(View.GONE);
		mRightMenu.setOnClickListener(this);
		mRightMenu.setImageDrawable(getResources().getDrawable(
				R.drawable.scan_menu_icon));
	}

	// 初始化布局组件
	private void initView() {
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		// The button starts with the inactive background because both fields start empty.
		login.setBackgroundResource(R.drawable.nex_tbtn_un);
		loginView = findViewById(R.id.layout_login);
		mAccountView = (EditText) findViewById(R.id.user_account);
		mAccountView.addTextChangedListener(new TextWatcher() {

			// Shows the clear icon as the right drawable only while there is text; the touch
			// listener relies on that drawable to find its hit area.
			public void afterTextChanged(Editable s) {
				if (mAccountView.length() > 0) {
					mAccountView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.input_account_icon), null,
							getResources().getDrawable(R.drawable.clear), null);
				} else {
					mAccountView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.input_account_icon), null, null,
							null);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Updates acFill and switches the button to the active background only if the
				// password is already filled. Example: with the password filled and one character
				// typed here, the button becomes active.
				if (s != null && s.length() > 0) {
					acFill = true;
					if(psFill) {
						login.setBackgroundResource(R.drawable.next_btn_bg);
					}
				} else {
					acFill = false;
					login.setBackgroundResource(R.drawable.nex_tbtn_un);
				}
			}
		});
		mAccountView.setLongClickable(false);
		mAccountView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of the compound drawables is the right one, which is the clear icon.
				Drawable drawable[] = mAccountView.getCompoundDrawables();
				if (drawable[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
					boolean isInnerWidth;
					int x = (int) event.getX();
					// Hit test for the clear icon. Example: width 400, total right padding 60,
					// right padding 10 gives x strictly between 340 and 390. With view height 100
					// and icon height 40, distance is 30, so y must fall between 30 and 70.
					isInnerWidth = (x > (mAccountView.getWidth()
							- mAccountView.getTotalPaddingRight()) && x < (mAccountView
							.getWidth() - mAccountView.getPaddingRight()));
					Rect rect = drawable[2].getBounds();
					int height = rect.height();
					int y = (int) event.getY();
					int distance = (mAccountView.getHeight() - height) / 2;
					boolean isInnerHeight = (y > distance && y < (distance + height));
					if (isInnerWidth && isInnerHeight) {
						mAccountView.setText("");
					}
				}
				// Returning false lets the EditText handle the touch as usual, so focus and the
				// cursor still work.
				return false;
			}
		});
		mAccountView.setOnFocusChangeListener(
			     new View.OnFocusChangeListener() {
			         public void onFocusChange(View v, boolean hasFocus) {
			             // The clear icon appears only while the field is focused and non-empty,
			             // so an unfocused field never shows it.
			             if (hasFocus && mAccountView.length() > 0) {
							mAccountView.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.input_account_icon), null,
									getResources().getDrawable(R.drawable.clear), null);
			             } else {
			            	mAccountView.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.input_account_icon), null, null,
									null);
			             }
			         }
			 });
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.addTextChangedListener(new TextWatcher() {
			
				public void afterTextChanged(Editable s) {
					if (mPasswordView.length() > 0) {
						mPasswordView.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.input_password_icon), null,
								getResources().getDrawable(R.drawable.clear), null);
					} else {
						mPasswordView.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.input_password_icon), null, null,
								null);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Sets psFill from the new text. The button is active only when this field is
					// non-empty and acFill is true.
					psFill = s.length() > 0;
					if (s != null && s.length() > 0 && acFill) {
						login.setBackgroundResource(R.drawable.next_btn_bg);
					} else {
						login.setBackgroundResource(R.drawable.nex_tbtn_un);
					}
				}
			});
		mPasswordView.setOnFocusChangeListener(
				     new View.OnFocusChangeListener() {
				         public void onFocusChange(View v, boolean hasFocus) {
				             if (hasFocus && mPasswordView.length() > 0) {
								mPasswordView.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.input_password_icon), null,
										getResources().getDrawable(R.drawable.clear), null);
				             } else {
				            	 mPasswordView.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.input_password_icon), null, null,
											null);
				             }
				         }
				 });
		mPasswordView.setLongClickable(false);
		mPasswordView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable[] = mPasswordView.getCompoundDrawables();
				if (drawable[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
					boolean isInnerWidth;
					int x = (int) event.getX();
					isInnerWidth = (x > (mPasswordView.getWidth()
							- mPasswordView.getTotalPaddingRight()) && x < (mPasswordView
							.getWidth() - mPasswordView.getPaddingRight()));
					Rect rect = drawable[2].getBounds();
					int height = rect.height();
					int y = (int) event.getY();
					int distance = (mPasswordView.getHeight() - height) / 2;
					boolean isInnerHeight = (y > distance && y < (distance + height));
					if (isInnerWidth && isInnerHeight) {
						mPasswordView.setText("");
					}
				}
				return false;
			}
		});
		
		vcodeView = findViewById(R.id.layout_verificationcode);
		mVerificationView = (EditText) findViewById(R.id.verification_code);
		mVerificationView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The confirm button gets its active background only once the code has at least
				// four characters.
				if(s != null && s.length() > 3) {
					confirm.setBackgroundResource(R.drawable.next_btn_bg);
				} else {
					confirm.setBackgroundResource(R.drawable.nex_tbtn_un);
				}
			}
		});
		mCodeView = (WebImageView) findViewById(R.id.verification_bitmap);
		mCodeView.setOnClickListener(this);
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}
	
	private String getImageURL() {
		// t is a random integer from 0 to 9999, so successive image URLs almost always differ. The
		// account and the app UUID are sent along with it.
		int t = (int) (10000 * Math.random());
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.BASE_URL).append(Constant.CODE_URL);
		sb.append("?t=").append(t);
		sb.append("&");
		// userAccount comes from the last login() call and is URL-encoded.
		sb.append("login_account=").append(Uri.encode(userAccount));
		sb.append("&");
		sb.append("appid=").append(Settings.getUUID());
		System.out.println(sb);
		return sb.toString();
	}

	private void showMenu() {
		mMenuView.show();
	}

	void login() {
		// Does nothing unless both fields are flagged as filled and fewer than COUNT_TOTAL_ACCOUNT
		// accounts are stored in AccountManager.
		if(acFill && psFill) {
			if(mAccountManager.getSize() < Constant.COUNT_TOTAL_ACCOUNT) {
				userAccount = mAccountView.getText().toString().trim();
				password = mPasswordView.getText().toString().trim();
				if (StringUtil.isNotEmpty(userAccount)
						&& StringUtil.isNotEmpty(password)) {
					String boundAccount = Settings.getBoundAccount();
					int bindNum = 0;
					// Counts bound accounts by splitting the stored string on "!#!". Example:
					// "a!#!b" gives 2. An empty stored string counts as 0.
					if(StringUtil.isNotEmpty(boundAccount)) {
						bindNum = boundAccount.split("!#!").length;
					}
					if (bindNum < Constant.DEFAULT_BIND_LIMIT) {
						sendLoginRequest(null);
					} else {
						// Once the bind limit is reached, only a single-button notice is shown,
						// with no callback, and no request is sent.
						TextConfirmDialog dialog = new TextConfirmDialog(this,
								this.getString(R.string.unbind_dialog_tip), null);
						dialog.setContentText(this
								.getString(R.string.bind_limit));
						dialog.hideCancelButton();
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * code is null on the first attempt from login() and holds the typed code when called from
	 * verifyCode. The loading dialog is shown before the request is queued.
	 */
	private void sendLoginRequest(String code) {
		loading.show();
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("password", SecurityUtil.encryptPassword(password));
		postParams.put("s", "1");
		postParams.put("ltype", "12");
		postParams.put("tj_way", "1");
		postParams.put("tj_from", "110");
		if(code != null) {
			postParams.put("code", code);
		}
		// A BaseData built from the account adds its own entries to the same parameter map before
		// the request is created.
		BaseData baseData = new BaseData(userAccount);
		baseData.addToMap(postParams);
		GsonRequest<LoginCBData> gsonRequest = new GsonRequest<LoginCBData>(
				Constant.BASE_URL + Constant.LOGIN_URL,
				new TypeToken<LoginCBData>() {
				},
				postParams,
				new Response.Listener<LoginCBData>() {
					public void onResponse(LoginCBData loginCBData) {
						// ret and state are parsed with Integer.valueOf, so a non-numeric value
						// throws NumberFormatException and the loading dialog is left showing.
						int ret = Integer.valueOf(loginCBData.getRet());
						switch(ret) {
						// For ret 0, state 0 continues to the phone step, state 1 offers to bind a
						// new token, and state 2 reports an already-bound token. Each of these
						// returns early after hiding the loading dialog.
						case 0:
							int state = Integer.valueOf(loginCBData.getState());
							switch(state) {
							case 0:
								normalLogin(loginCBData);
								loading.dismiss();
								isLoading = false;
								return;
							case 1:
								showHadBindDialog(false);
								LoginActivity.this.loginCBData = loginCBData;
								loading.dismiss();
								isLoading = false;
								return;
							case 2:
								showHadBindDialog(true);
								showLoginView();
								LoginActivity.this.loginCBData = loginCBData;
								loading.dismiss();
								isLoading = false;
								return;
							default:
								ToastUtil.showToast(loginCBData.getMsg());
							}
							break;
						// These error codes return to the login panel and show the server message,
						// so the user can correct the credentials.
						case -2:
						case -1:
							showLoginView();
							ToastUtil.showToast(loginCBData.getMsg());
							break;
						case -3:
						case -4:
						case -5:
						case -11:
						case -12:
						case -13:
							showLoginView();
							ToastUtil.showToast(loginCBData.getMsg());
							break;
						case -7:
							// For -7, the account is recorded as the pause account before
							// switching to the code panel. For -8, the code panel is shown without
							// recording it.
							specialLogin();
							showVCodeView();
							ToastUtil.showToast(loginCBData.getMsg());
							break;
						case -8:
							showVCodeView();
							ToastUtil.showToast(loginCBData.getMsg());
							break;
						case -9:
							showLoginView();
							// -9 shows the server message in a dialog instead of a toast.
							showErrorDialog(loginCBData.getMsg());
							break;
						case -10:
							showLoginView();
							ToastUtil.showToast(loginCBData.getMsg());
							break;
						default:
							ToastUtil.showToast(loginCBData.getMsg());
						}
						// Every branch that did not return early reaches this point, so the
						// loading dialog is hidden once for each response.
						loading.dismiss();
						isLoading = false;
					}

					private void showHadBindDialog(boolean isOriToken) {
						TextConfirmDialog dialog = null;
						// true gives a single-button notice with no callback; false gives a
						// confirm/cancel dialog wired to bindNewToken.
						if(isOriToken) {
							dialog = new TextConfirmDialog(
									LoginActivity.this,
									LoginActivity.this
											.getString(R.string.had_bind_token_dialog_title),
									null);
							dialog.setContentText(LoginActivity.this
									.getString(R.string.had_bind_token_dialog_content));
							dialog.setConfirmButtonText(LoginActivity.this
									.getString(R.string.had_bind_token_dialog_comfirmbtn));
							dialog.hideCancelButton();
							dialog.show();
						} else {
							dialog = new TextConfirmDialog(
									LoginActivity.this,
									LoginActivity.this
											.getString(R.string.bind_new_token_dialog_title),
									bindNewToken);
							dialog.setContentText(LoginActivity.this
									.getString(R.string.bind_new_token_dialog_content));
							dialog.setConfirmButtonText(LoginActivity.this
									.getString(R.string.bind_new_token_dialog_comfirmbtn));
							dialog.setCancelButtonText(LoginActivity.this
									.getString(R.string.bind_new_token_dialog_cancelbtn));
							dialog.show();
						}
					}

					private void showErrorDialog(String content) {
						TextConfirmDialog dialog = new TextConfirmDialog(
								LoginActivity.this,
								LoginActivity.this
										.getString(R.string.tips_txt),
								null);
						dialog.setContentText(content);
						dialog.hideCancelButton();
						dialog.show();
					}
					
					private void specialLogin() {
						// Unlike normalLogin, this pause account carries only the account, with no
						// nickname or avatar.
						Account pauseAccount = new Account();
						pauseAccount.setUserAccount(userAccount);
						UserInfo.getInstance().setPauseAccount(pauseAccount);
						UserInfo.getInstance().setPreView("Login");
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On a network error, the loading dialog is hidden and a toast is shown;
						// the visible panel stays as it was.
						System.out.println("onErrorRespose:" + error);
						loading.dismiss();
						isLoading = false;
						ToastUtil.showToast(R.string.network_connect_error);
					}
				});
		// The request runs asynchronously, so onResponse or onErrorResponse fires later on the
		// listener.
		RequestManager.addRequest(gsonRequest, null);
	}

	private void normalLogin(LoginCBData loginCBData) {
		// Builds the pause account from the typed account plus the nickname and avatar in the
		// response. getIsBind then chooses the next screen: bound goes to phone confirmation with
		// the bound phone, unbound goes to phone binding, and any other value opens nothing.
		Account pauseAccount = new Account();
		pauseAccount.setUserAccount(userAccount);
		pauseAccount.setUserName(loginCBData.getNickName());
		pauseAccount.setUserAvatar(loginCBData.getAvatar());
		UserInfo.getInstance().setPauseAccount(pauseAccount);
		if (loginCBData.getIsBind() == LoginCBData.VALUE_BINDED) {
			UserInfo.getInstance().setPreView("Login");
			UserInfo.getInstance().setPhone(loginCBData.getBindPhone());
			SafetyVerificationActivity.openConfirmPhoneNumActivity(this);
		} else if (loginCBData.getIsBind() == LoginCBData.VALUE_UNBINDED) {
			SafetyVerificationActivity.openBindPhoneActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMenuView != null) {
			mMenuView.hide();
		}
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back on the code panel is consumed and returns to the login panel; every other key, and
        // back on the login panel, goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if(loginView.getVisibility() == View.GONE
     				&& vcodeView.getVisibility() == View.VISIBLE) {
     			showLoginView();
     			ret = true;
     		}
        }
        if(ret) {
        	return ret;
        }else {
        	return super.onKeyDown(keyCode, event);
        }
    }

	void showLoginView() {
		loginView.setVisibility(View.VISIBLE);
		vcodeView.setVisibility(View.GONE);
		// Clears any typed code so it is not carried over to the next attempt, and restores the
		// login title.
		mVerificationView.setText("");
		mTitleView.setText(getString(R.string.bind_account));
	}

	void showVCodeView() {
		loginView.setVisibility(View.GONE);
		vcodeView.setVisibility(View.VISIBLE);
		mVerificationView.setText("");
		mTitleView.setText(getString(R.string.safety_verification_txt));
		// Each time the code panel is entered, a new code image is requested.
		changeCode();
	}
}
