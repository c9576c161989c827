/*
 * Feedback screen with a back button and two entries: one opens the leave-message screen, the
 * other asks for confirmation before dialing the customer-service number. Dialing uses the
 * managed-dialog API: showDialog(DIAL_DIALOG) makes the activity call onCreateDialog, which builds
 * a confirmation dialog, and only its confirm callback dials.
 */
package com.lanlera.android.security;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.TelephoneUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id shared by showDialog in onClick and the switch in onCreateDialog.
	 */
	private static final int	DIAL_DIALOG			= 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initHeadBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.message_item:
				// 留言反馈
				openMessageActivity();
				break;
			case R.id.dial_item:
				// 联系客服电话
				showDialog(DIAL_DIALOG);
				break;
			case R.id.left_menu:
				finish();
				// Pairs the finish with a slide-out exit transition.
				overridePendingTransition(R.anim.freeze, R.anim.slide_out);
				break;
			default:
				break;
		}
	}

	private void initHeadBar() {
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.feedback_txt));

		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));

		ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}

	/**
	 * Confirm dials the number from resources; cancel does nothing, so the dialog simply closes.
	 */
	private BaseDialog.Callback	mDialCallback	= new BaseDialog.Callback() {
													@Override
													public void onConfirm(Intent params) {
														TelephoneUtil.dial(getString(R.string.customer_service_phone));
													}

													@Override
													public void onCancel(boolean isCancelButton) {
														// Do nothing
													}
												};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			case DIAL_DIALOG:
				// The activity keeps managed dialogs per id, so this branch builds the dialog only
				// on its first show.
				dialog = new TextConfirmDialog(this, getString(R.string.dial_tip), mDialCallback);
				((TextConfirmDialog) dialog).setContentText(getString(R.string.customer_service_phone));
				break;
			default:
				// Any other id falls through to the default Activity behaviour.
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	private void openMessageActivity() {
		ActivityHelper.toAct(this, LeaveMessageActivity.class, null);
	}
}
