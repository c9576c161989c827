/*
 * Shows the device UUID from UUIDManager with a space after every four characters. A long press
 * opens a small popup whose copy button puts the raw UUID, without spaces, on the clipboard. The
 * back icon finishes the activity with a slide-out animation.
 */
package com.lanlera.android.security;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlera.android.util.ToastUtil;
import com.lanlera.android.uuid.UUIDManager;

/**
 * 查询UUID
 *
 */
public class UUIDActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private UUIDManager uuidManager;
	private PopupWindow popWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uuid_layout);
		
		initHeadBar();
		uuidManager = new UUIDManager();
		TextView mUUIDView = (TextView)findViewById(R.id.uuid);
		mUUIDView.setText(addline(uuidManager.getUUID()));
		mUUIDView.setOnLongClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
			break;
		case R.id.btnCopy :
			copy();
		}
	}
	
	// 复制UUID
	@SuppressWarnings("deprecation")
	private void copy(){
		// popWindow is created in onLongClick; copy is reached only from that popup's button, so
		// the popup is already showing here.
		popWindow.dismiss();
		ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the unformatted value rather than the spaced text on screen.
		cmb.setText(uuidManager.getUUID());
		ToastUtil.showToast(R.string.have_copy_text);
	}
	
	/**
	 * 初始化头部信息
	 */
	private void initHeadBar(){
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.query_uuid));

		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));

		ImageView mRightMenu  = (ImageView)findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}
	
	// 每4个字符插入一个空格
	private String addline(String uuid){
		StringBuilder sb = new StringBuilder();
		// i runs up to and including the length, so a full block that ends exactly at the last
		// character is still appended. For "ABCDEFGHIJ", i=4 adds "ABCD " and i=8 adds "EFGH ".
		for (int i = 0,offset = 4; i < uuid.length()+1; i++) {
			if (i!=0&&i%offset==0) {
				String subStr = uuid.substring(i-offset, i);
				sb.append(subStr).append(" ");
			}
		}
		
		// A remainder shorter than four is appended without a trailing space, so "IJ" gives "ABCD
		// EFGH IJ". When the length divides by four, the last space is deleted instead; for an
		// empty string that delete gets start -1, which StringBuilder rejects with an exception.
		if (uuid.length()%4!=0) {
			String subStr = uuid.substring(uuid.length()-uuid.length()%4, uuid.length());
			sb.append(subStr);
		}else {
			sb.delete(sb.length()-1, sb.length());
		}
		return sb.toString();
	}

	@Override
	public boolean onLongClick(View v) {
	    View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_view, null);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set and focus enabled, a touch outside the popup or the back key
		// dismisses it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setFocusable(true);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// x is half the view's width minus 80 pixels, measured from the screen's left edge rather
		// than the view's own left position; y is the view's screen top plus its height, just
		// below it.
		popWindow.showAtLocation(v, Gravity.TOP |Gravity.LEFT,v.getWidth()/2 - 80, location[1]+ v.getHeight());

		Button btnCopy = (Button) view.findViewById(R.id.btnCopy);
		// The copy button routes to this activity's onClick, which calls copy().
		btnCopy.setOnClickListener(this);
		return true;
	}

}
