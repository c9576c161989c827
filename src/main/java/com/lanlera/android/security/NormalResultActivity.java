/*
 * Shows a scan result passed in the launching intent in a text field, offers to copy it or, when
 * it is flagged as a URL, to open it with a VIEW intent, and closes from a back button in the
 * header bar.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.util.ToastUtil;

public class NormalResultActivity extends Activity implements
		View.OnClickListener {

	private EditText mResultText;
	private TextView openWithBrowser;

	private String result;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_result_normal);
		initHeadBar();
		
		Bundle extras = getIntent().getExtras();

		mResultText = (EditText) findViewById(R.id.result_text);
		openWithBrowser = (TextView) findViewById(R.id.open_with_browser);

		if (extras != null) {
			// getBoolean defaults to false, so the browser action stays hidden unless isUrl is
			// true.
			if (!extras.getBoolean("isUrl")) {
				openWithBrowser.setVisibility(View.GONE);
			}
			
			result = extras.getString("result");
			mResultText.setText(result);
			// Puts the cursor after the text; without a "result" extra, result is null and this
			// call throws.
			mResultText.setSelection(result.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy_scan_result:
			ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the original extra, not any edits made in the text field.
			c.setText(result);
			ToastUtil.showToast("内容已复制到剪切板");
			break;
		case R.id.open_with_browser:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Any string is parsed here; if no app can handle the intent, startActivity throws
			// ActivityNotFoundException.
			Uri content_url = Uri.parse(result);
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.left_menu:
			this.finish();
			// Swaps in the freeze and slide_out animations for the default closing transition.
			overridePendingTransition(R.anim.freeze,R.anim.slide_out);
			break;
		}
	}

	private void initHeadBar(){
		TextView mTitleView = findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.san_result));
		
		ImageView mLeftMenu = findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		
		ImageView mRightMenu = findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}
}
