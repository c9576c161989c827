/*
 * Hosts one of four security-verification fragments below a title bar whose back button closes the
 * screen. The static open methods start this activity with a fragment ID in the intent extra.
 * onCreate reads that ID from saved state or from the extra, falling back to phone confirmation,
 * and createFragment maps it to a fragment. onSaveInstanceState writes the ID back, so a recreated
 * activity knows which screen it is showing.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SafetyVerificationActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Used as the key both for the intent extra and for the saved-state bundle entry.
	 */
	private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";
	public static final int VERIFICATION_CODE_ID = 1;
	public static final int BIND_PHONE_ID = 2;
	public static final int OBTAIN_VERIFICATION_CODE_ID = 3;
	public static final int CONFIRM_PHONE_NUMBER_ID = 4;
 	
 	/**
 	 * The chosen fragment ID. Any value outside 1 to 4 ends in the same ConfirmPhoneFragment
 	 * branch as the default.
 	 */
 	private int mCurrentFragmentID;
 	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.safety_verification);
 		if(savedInstanceState != null) {
 			// Saved state takes priority over the intent, so after recreation the ID stored in
 			// onSaveInstanceState is used.
 			mCurrentFragmentID = savedInstanceState.getInt(CURRENT_FRAGMENT_TAG, CONFIRM_PHONE_NUMBER_ID);
 		} else {
 			mCurrentFragmentID = getIntent().getIntExtra(CURRENT_FRAGMENT_TAG, CONFIRM_PHONE_NUMBER_ID);
 		}
 		initHeadBar();
 		// A recreated activity keeps the fragment that the system restored, with what was typed.
 		if(savedInstanceState == null) {
 			initContentView();
 		}
	}
 	
 	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_menu:
        	finish();
        	// Called right after finish, so the closing transition uses these animations instead
        	// of the default ones.
        	overridePendingTransition(R.anim.freeze, R.anim.slide_out);
            break;
        default:
            break;
        }
    }

	/**
	 * 把标题和返回相关的放在这里
	 */
	private void initHeadBar() {
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.safety_verification_txt));
		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.back_icon));
		ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}

	/**
	 * 显示相应的Fragment
	 */
	private void initContentView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace swaps out whatever fragment already sits in the content container.
		transaction.replace(R.id.content_view, createFragment());
		transaction.commit();
	}
	
	/**
	 * 根据ID创建不同的Fragment
	 */
	private Fragment createFragment() {
		Fragment fragment = null;
		switch (mCurrentFragmentID) {
		case VERIFICATION_CODE_ID:
			fragment = VerificationCodeFragment.newFragment();
			break;
		case BIND_PHONE_ID:
			fragment = BindPhoneFragment.newFragment();
			break;
		case OBTAIN_VERIFICATION_CODE_ID:
			fragment = ObtainVerificationCodeFragment.newFragment();
			break;
		// The default case shares this branch, so an unknown ID shows the phone confirmation
		// screen.
		case CONFIRM_PHONE_NUMBER_ID:
		default:
			fragment = ConfirmPhoneFragment.newFragment();
			break;
        }
		return fragment;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_FRAGMENT_TAG, mCurrentFragmentID);
	}
		
	public static void openVerificationCodeActivity (Context context) {
		openSafetyVerificationActivity(context, VERIFICATION_CODE_ID);
	}
		
	public static void openBindPhoneActivity (Context context) {
		openSafetyVerificationActivity(context, BIND_PHONE_ID);
	}
		
	public static void openObtainVerificationCodeActivity (Context context) {
		openSafetyVerificationActivity(context, OBTAIN_VERIFICATION_CODE_ID);
	}
	
	public static void openConfirmPhoneNumActivity(Context context) {
		openSafetyVerificationActivity(context, CONFIRM_PHONE_NUMBER_ID);
	}
	
	private static void openSafetyVerificationActivity(Context context, int id) {
		Intent intent = new Intent(context, SafetyVerificationActivity.class);
		intent.putExtra(CURRENT_FRAGMENT_TAG, id);
		// A context that is not an activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
		// is needed for it.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
		context.startActivity(intent);
	}
}
