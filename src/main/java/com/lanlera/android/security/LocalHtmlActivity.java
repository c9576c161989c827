/*
 * Shows one of two bundled HTML pages from the app's assets in a zoomable WebView, picked by the
 * integer extra under KEY_ACTIVITY_TYPE, with a header back button that closes the activity.
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class LocalHtmlActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleView;
	/**
	 * Intent extra key: 0 selects the help page and 1 selects the protocol page.
	 */
	public static final String KEY_ACTIVITY_TYPE = "type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localhtml);
		initHeadBar();
		initView();
	}

	private void initHeadBar() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		final ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
	}

	private void initView() {
		WebView wvHelp = (WebView) findViewById(R.id.wvHelp);
		wvHelp.getSettings().setSupportZoom(true);  
		wvHelp.getSettings().setBuiltInZoomControls(true); 
		Bundle data = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so an intent whose extras lack this key
		// opens the help page.
		int type = data.getInt(KEY_ACTIVITY_TYPE);
		// 0 = help page, 1 = protocol page
		if(type != 0 && type != 1) return ; //invalid type
		switch(type){
			case 0:
				mTitleView.setText(R.string.help_txt);
				String HELP_FILENAME = "help.html";
				wvHelp.loadUrl("file:///android_asset/"+HELP_FILENAME);
				break;
			case 1:
				mTitleView.setText(R.string.protocol_title);
				String PROTOCOL_FILENAME = "protocal.html";
				wvHelp.loadUrl("file:///android_asset/"+PROTOCOL_FILENAME);
				break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			// Closes with the same freeze and slide-out animation pair used by the feedback
			// screen.
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
			break;
		}
	}
}
