/*
 * Offers ways to spread the app: sharing a web page to the WeChat timeline or to a chat, and
 * copying a download link to the clipboard. onCreate creates and registers the IWXAPI client
 * before the buttons are wired, so share can use it from the first click. share builds a web-page
 * message with a title, description and PNG thumbnail, tags it with a timestamped transaction,
 * sends it and closes the activity. When WeChat is not installed, it shows a toast instead.
 */
package com.lanlera.android.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only copyToClipboard uses this link; the shared web page takes its URL from a string
	 * resource instead.
	 */
	private static final String DOWNLOAD_URL = "http://www.download.example/app/download.html";
	
	private ImageView mLeftMenu;
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		initHeadBar();
		initView();
	}
    
    private void initView() {
    	findViewById(R.id.share_to_friend).setOnClickListener(this);
    	findViewById(R.id.share_to_wx).setOnClickListener(this);
    	findViewById(R.id.btn_click_copy).setOnClickListener(this);
    }

    /**
     * 初始化标题栏及相关事件
     */
	private void initHeadBar() {

		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.share));
		mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		mLeftMenu.setOnClickListener(this);
		View mRightMenu = findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
	        overridePendingTransition(R.anim.freeze, R.anim.slide_out);
			break;
		// Friend-circle sharing goes to the timeline with its own title; the WeChat button sends
		// to a chat with the friend title.
		case R.id.share_to_friend:
			share(true, getString(R.string.share_2_friend_cir_title));
			break;
		case R.id.share_to_wx:
			share(false, getString(R.string.share_2_friend_title));
			break;
		case R.id.btn_click_copy:
			copyToClipboard();
			break;
		}
	}

	/**
	 * 复制到剪切板
	 */
	private void copyToClipboard() {
		// This is the older android.text ClipboardManager, which takes plain text through setText.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(DOWNLOAD_URL);
		ToastUtil.showToast(getResources().getString(R.string.click_copy_success));
	}

	private String buildTransaction(final String type) {
		// The ID is the type followed by the current milliseconds, so "webpage" at 123456 ms gives
		// "webpage123456"; a null type gives just the timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has already written the PNG bytes, because a
		// recycled bitmap can no longer be read. The quality of 100 has no effect on lossless PNG.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, and toByteArray has already copied
			// the bytes out.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
    void share(boolean toTimeline, String title){
		// Checked first, so no message or thumbnail is built when WeChat is missing.
		if (api.isWXAppInstalled()) {
			String url = getString(R.string.download_url);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = getString(R.string.share_content);
			// The thumbnail is decoded from a drawable and recycled once it is encoded, because
			// needRecycle is true.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_icon);
			msg.thumbData = bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// toTimeline true posts to the timeline scene; false sends to a chat session.
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			// The activity closes right after sendReq returns; this code does not wait for any
			// result of the share.
			finish();
		} else {
			ToastUtil.showToast(getString(R.string.is_wx_install));
		}
	}
    
}
