/*
 * Shows a confirmation dialog for unbinding an account, and on confirm deletes the account through
 * AccountManager, then adjusts or closes the calling screen. The context, the account name and
 * each dialog live in static fields that the static callbacks read when confirm fires, so they act
 * on whatever the most recent call stored. Separate dialog fields keep the current-account flow
 * and the named-account flow from dismissing each other's dialog.
 */
package com.lanlera.android.util;

import android.content.Context;
import android.content.Intent;

import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.provider.AccountManager;
import com.lanlera.android.security.AfterSanActivity;
import com.lanlera.android.security.MainActivity;
import com.lanlera.android.security.R;
import com.lanlera.android.security.ScanCodeActivity;

public class DialogUtil {

	private static TextConfirmDialog dialog;
	private static Context mContext;
	private static TextConfirmDialog dialogAc;
	private static String mAcName;

	/**
	 * 处理当前账号解绑
	 * 
	 * @param context
	 * */
	public static void handleCurrentAccountUnBind(Context context) {
		mContext = context;
		// Dismissing the earlier dialog first leaves at most one current-account dialog on screen.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new TextConfirmDialog(context,
				context.getString(R.string.unbind_dialog_tip), unbindCurrent);
		String accountName = UserInfo.getInstance().getCurrentAccountName();
		// The text is the account name passed through StringUtil.modifyAccount, a space, then the
		// unbind message.
		dialog.setContentText(StringUtil.modifyAccount(accountName)+" "+context.getString(R.string.unbind_dialog_content));
		dialog.setConfirmButtonText(context.getString(R.string.confirm_txt));
		// Only the confirm button is offered, and back presses and outside touches do not close
		// the dialog.
		dialog.hideCancelButton();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 处理指定账号解绑
	 * 
	 * @param context
	 * @param acName 账号名
	 * */
	public static void unBindByAccountName(Context context, String acName) {
		mContext = context;
		// Saved for unbindByName, which reads it only when the user confirms.
		mAcName = acName;
		if (dialogAc != null) {
			dialogAc.dismiss();
			dialogAc = null;
		}
		dialogAc = new TextConfirmDialog(context,
				context.getString(R.string.unbind_dialog_tip), unbindByName);
		dialogAc.setContentText(StringUtil.modifyAccount(mAcName)+" "+context.getString(R.string.unbind_dialog_content));
		dialogAc.setConfirmButtonText(context.getString(R.string.confirm_txt));
		dialogAc.hideCancelButton();
		dialogAc.setCanceledOnTouchOutside(false);
		dialogAc.setCancelable(false);
		dialogAc.show();
	}

	private static BaseDialog.Callback unbindCurrent = new BaseDialog.Callback() {
		@Override
		public void onConfirm(Intent data) {
			AccountManager mAccountManager = new AccountManager();
			// The current name is looked up again at confirm time and deleted before
			// resetCurrentAccount runs.
			mAccountManager.deleteByAccountName(UserInfo.getInstance().getCurrentAccountName());
			mAccountManager.resetCurrentAccount();
			if(mContext instanceof MainActivity){
				MainActivity mActivity=(MainActivity)mContext;
				// Sliding stays enabled only when more than one account remains and the fragment
				// id is not the More tab's.
				if(mAccountManager.getSize()>1&&
						mActivity.mCurrentFragmentId!=MainActivity.MORE_FRAGMENT_ID){
					mActivity.setViewSliding(true);
				}else{
					mActivity.setViewSliding(false);
				}
				
			}else if(mContext instanceof ScanCodeActivity){
				// A scan screen is closed once its account is gone.
				ScanCodeActivity mCodeActivity=(ScanCodeActivity)mContext;
				mCodeActivity.finish();
			}
		}

		@Override
		public void onCancel(boolean isCancelButton) {

		}
	};

	private static BaseDialog.Callback unbindByName = new BaseDialog.Callback() {

		@Override
		public void onConfirm(Intent data) {
			AccountManager mAccountManager = new AccountManager();
			// The current account is reset only when the named account is the current one;
			// otherwise the record is just deleted.
			if(mAcName.equals(UserInfo.getInstance().getCurrentAccountName())){
				mAccountManager.deleteByAccountName(mAcName);
				mAccountManager.resetCurrentAccount();
			}else{
				mAccountManager.deleteByAccountName(mAcName);
			}
			// Contexts other than AfterSanActivity stay open after deletion.
			if(mContext instanceof AfterSanActivity){
				AfterSanActivity mSanActivity=(AfterSanActivity)mContext;
				mSanActivity.finish();
			}
		}

		@Override
		public void onCancel(boolean isCancelButton) {

		}
	};
}
