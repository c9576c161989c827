/*
 * Shows the about screen: a header bar with a back button and the app's version name from the
 * package manager. Pressing back closes the screen with a slide-out animation. The protocol view
 * opens the agreement web page when a network is available, and otherwise opens a local HTML page,
 * passing type 1 in the bundle.
 */
package com.lanlera.android.security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.constant.Constant;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.NetworkUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Flag value 0 asks getPackageInfo for the basic package info only.
	 */
	private static final int DEFAULT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_layout);
		initHeadBar();
		TextView mVersionView = (TextView) this.findViewById(R.id.app_version);
		mVersionView.setText(getVersionName());

	}

	private void initHeadBar() {
		TextView mTitleView;
		ImageView mLeftMenu, mRightMenu;
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.about_us));
		mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		mRightMenu = (ImageView) findViewById(R.id.right_menu);
		// This screen uses only the left button, so the right slot is hidden entirely.
		mRightMenu.setVisibility(View.GONE);
	}

	/**
	 * Returns an empty string if the lookup of the app's own package fails.
	 */
	private String getVersionName() {
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), DEFAULT);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protocol:
			openProtocol();
			break;
		case R.id.left_menu:
			finish();
			// Replaces the default exit transition: the incoming screen stays still (freeze) while
			// this one slides out.
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
			break;
		default:
			break;
		}
	}

	private void openProtocol() {
		if (NetworkUtil.hasNetwork(this))
			WebViewActivity.openWebViewActivity(this, Constant.PROTOCAL_URL, getString(R.string.protocol_title));
		else {
			Bundle bundle = new Bundle();
			// The fallback page is chosen by the integer stored under the key type, which is 1
			// here.
			bundle.putInt("type", 1);
			ActivityHelper.toAct(this, LocalHtmlActivity.class, bundle);
		}
	}
}
