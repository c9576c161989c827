/*
 * Lets the user write a feedback message of up to 200 characters and post it to the server. If the
 * server asks for a verification code, the screen switches to a code panel. submitMessage stores
 * the text in the content field. Both the header submit path and the code-confirm path then go
 * through sendLeaveMsgRequest, which posts that text with device details through Volley. The
 * response code picks one of three outcomes: the success dialog, a toast, or the code panel. The
 * loading dialog and the isLoading flag are shared with onPause and onResume, so the spinner comes
 * back after the activity returns from the background.
 */
package com.lanlera.android.security;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.FeedBackCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DeviceUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.webimageview.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id passed to showDialog after a successful send and matched in onCreateDialog to build the
	 * confirmation dialog.
	 */
	private static final int SEND_SUCCESS_DIALOG = 1;
	/**
	 * Set only in onPause when it hides a visible loading dialog, so that onResume shows it again;
	 * both response listeners clear it, so a reply that arrived while paused does not bring the
	 * spinner back.
	 */
	private boolean isLoading = false;

	private TextView mTitleView;
	private TextView mRightMenu2;
	private EditText mEditText;
	private EditText mVerificationView;
	private WebImageView mCodeView;
	private View leaveMessgeView;
	private View verificationcodeView;

	/**
	 * Limit applies to the trimmed text: a 200-character message is sent, a 201-character one is
	 * rejected with a toast.
	 */
	private static final int NUMBER_LIMIT = 200;

	/**
	 * Last accepted message text, written by submitMessage and read by sendLeaveMsgRequest, so a
	 * retry from verifyCode resends the text of the earlier submit.
	 */
	private String content;
	private Context context;
	private LoadingDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_message);
		context = this;
		initHeadBar();
		initDialog();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reshows the spinner only if onPause hid it and no response has come in since.
		if (loading != null && isLoading) {
			loading.show();
			isLoading = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			isLoading = true;
		}
	}

	private void initView() {
		leaveMessgeView = findViewById(R.id.layout_leaveMessge);
		
		mEditText = (EditText) findViewById(R.id.msg_box);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The submit label takes the active color state list while the box holds any text
				// and reverts to the idle color once it is emptied.
				if (s != null && s.length() > 0) {
					mRightMenu2.setTextColor(getResources().getColorStateList(R.color.button_bg));
				} else {
					mRightMenu2.setTextColor(getResources().getColor(R.color.rightmenu_text));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's send action runs the same checks and request as the header submit
				// label.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					submitMessage();
					handled = true;
				}
				return handled;
			}
		});
		
		verificationcodeView = findViewById(R.id.layout_verificationcode);
		mVerificationView = (EditText) findViewById(R.id.verification_code);
		mCodeView = (WebImageView) findViewById(R.id.verification_bitmap);
		// The code image is loaded at start even while its panel is hidden, so it is ready if the
		// server asks for a code.
		mCodeView.setImageUrl(getImageURL());
		mCodeView.setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	private void initDialog() {
		loading = new LoadingDialog(this);
	}

	private String getImageURL() {
		// t lies in 0..9999 and is drawn anew on each call, so changeCode usually requests a
		// different URL and gets a new image; the current account name and the Settings UUID go
		// along as query parameters.
		int t = (int) (java.lang.Math.random() * 10000);
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.BASE_URL).append(Constant.CODE_URL);
		sb.append("?t=").append(t);
		sb.append("&");
		sb.append("login_account=").append(UserInfo.getInstance().getCurrentAccountName());
		sb.append("&");
		sb.append("appid=").append(Settings.getUUID());
		System.out.println(sb);
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verification_bitmap:
			changeCode();
			break;
		case R.id.left_menu:
			back();
			break;
		case R.id.confirm:
			verifyCode();
			break;
		case R.id.right_menu2:
			submitMessage();
			break;
		}
	}

	
	private void back() {
		// In the code panel, back returns to the message panel and clears the code field;
		// otherwise the activity closes with the slide-out animation.
		if(leaveMessgeView.getVisibility() == View.GONE && verificationcodeView.getVisibility() == View.VISIBLE){
			showLMsgView();
		}else{
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
		}
	}

	private void changeCode() {
		mCodeView.setImageUrl(getImageURL());
	}
	private void verifyCode(){
		 String vcode = mVerificationView.getText().toString().trim();
		 // A blank or whitespace-only code only shows a hint toast, and no request is sent.
		 if(StringUtil.isNotEmpty(vcode)){
			 sendLeaveMsgRequest(vcode);
		 }else{
			 ToastUtil.showToast(getString(R.string.verification_tip));
		 }
	}

	private void initHeadBar() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.feedback_txt));

		final ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));

		final ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
		
		 mRightMenu2 =(TextView) findViewById(R.id.right_menu2);
		 // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
		 // scaling it a second time.
		 mRightMenu2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.submit_size));
		 mRightMenu2.setTextColor(getResources().getColor(R.color.rightmenu_text));
		 mRightMenu2.setText(getString(R.string.submit_txt));
		 mRightMenu2.setOnClickListener(this);
		 mRightMenu2.setVisibility(View.VISIBLE);
	}


	private void submitMessage() {
		String content = mEditText.getText().toString().trim();
		if (StringUtil.isNotEmpty(content)) {
			if (content.length() > NUMBER_LIMIT) {
				ToastUtil.showToast(R.string.leave_message_txt);
			} else {
				this.content = content;
				// A null code makes the request carry an empty "code" value; this is the first
				// attempt, made before any code has been asked for.
				sendLeaveMsgRequest(null);
			}
		} else {
			ToastUtil.showToast(R.string.input_feedback_message);
		}
	}

	/**
	 * 留言
	 */
	private void sendLeaveMsgRequest(final String code) {
		// Dismissed in both the response and the error listener, so every request ends with the
		// spinner gone.
		loading.show();
		Map<String, String> params = new HashMap<String, String>();
		// The "code" key is always present: it holds the typed code from verifyCode or an empty
		// string from submitMessage.
		if(code != null){
			params.put("code", code);
		}else{
			params.put("code", "");
		}
		params.put("content", content);
		params.put("version", String.valueOf(Settings.getVersionCode()));
		params.put("system_version", DeviceUtil.getOsVersion());
		params.put("model", DeviceUtil.getModel());
		final String loginAccount = UserInfo.getInstance().getCurrentAccountName();
		final BaseData baseData = new BaseData(loginAccount, params, true);
		// addToMap runs on params before the request is built, so whatever BaseData adds is posted
		// with the message fields.
		baseData.addToMap(params);
		GsonRequest<FeedBackCBData> feedBackRequest = new GsonRequest<FeedBackCBData>(
				Constant.BASE_URL + Constant.FEEDBACK_URL, new TypeToken<FeedBackCBData>() {}, params,
				new Response.Listener<FeedBackCBData>() {
					@Override
					public void onResponse(FeedBackCBData feedBackCBData) {
						// ret is parsed from the response text. 0 means success. -3 and -8 switch
						// to the code panel and show the server message. All other values only
						// show the server message.
						int ret = Integer.parseInt(feedBackCBData.getRet());
						switch (ret) {
						case 0:
							// On success the keyboard is hidden and the message panel restored
							// before the dialog opens; confirming that dialog finishes the
							// activity.
							DeviceUtil.hideSoftKeyboard(mEditText);
							showLMsgView();
							showDialog(SEND_SUCCESS_DIALOG);
							break;
						case -1: 
						case -4:
						case -5:
						case -11:
							ToastUtil.showToast(feedBackCBData.getMsg());
							break;
						case -3:
							showVCodeView();
							ToastUtil.showToast(feedBackCBData.getMsg());
							break;
						case -8:
							showVCodeView();
							ToastUtil.showToast(feedBackCBData.getMsg());
							break;
						default:
							ToastUtil.showToast(feedBackCBData.getMsg());
							break;
						}
						// Runs after every branch of the switch, so the spinner closes whatever
						// the code was.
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
		RequestManager.addRequest(feedBackRequest, null);
	}

	/**
	 * Confirm closes the activity. Cancel does nothing, and the success dialog hides its cancel
	 * button anyway.
	 */
	private BaseDialog.Callback mLeaveCallback = new BaseDialog.Callback() {

		@Override
		public void onConfirm(Intent intent) {
			finish();
		}

		@Override
		public void onCancel(boolean isCancelButton) {
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;
		// The success dialog cannot be dismissed by back or by an outside touch, so confirm is the
		// only way out of it.
		if (id == SEND_SUCCESS_DIALOG) {
			TextConfirmDialog successDialog = new TextConfirmDialog(this, getString(R.string.tips_txt), mLeaveCallback);
			dialog = successDialog;
			successDialog.setContentText(getString(R.string.submit_success));
			successDialog.hideCancelButton();
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.setCancelable(false);
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Hardware back mirrors back(): in the code panel it swaps to the message panel and
			// consumes the key; otherwise the default handling runs.
			if(leaveMessgeView.getVisibility() == View.GONE && verificationcodeView.getVisibility() == View.VISIBLE){
				showLMsgView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both panel switches clear the code field, so a stale code is never resent after the user
	 * switches panels.
	 */
	public void showLMsgView(){
		leaveMessgeView.setVisibility(View.VISIBLE);
		mRightMenu2.setVisibility(View.VISIBLE);
		verificationcodeView.setVisibility(View.GONE);
		mVerificationView.setText("");
		mTitleView.setText(getString(R.string.feedback_txt));
	}
	
	public void showVCodeView(){
		leaveMessgeView.setVisibility(View.GONE);
		mRightMenu2.setVisibility(View.GONE);
		verificationcodeView.setVisibility(View.VISIBLE);
		mVerificationView.setText("");
		mTitleView.setText(getString(R.string.safety_verification_txt));
	}
}
