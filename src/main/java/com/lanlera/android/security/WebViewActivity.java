/*
 * An in-app browser with a title bar and a progress bar. Callers use openWebViewActivity, which
 * puts a URL in the intent data, or openWebViewActivityByHTML, which puts an HTML string in an
 * extra; both add a title. onCreate loads the HTML extra if present, otherwise a network URL,
 * otherwise the data string itself as HTML. Page progress reaches the bar through a posted
 * Runnable. Each link the page tries to follow is stopped and shown in a confirm dialog, and
 * confirming hands the URL to an external VIEW intent. Back steps through the WebView history
 * before leaving.
 */
package com.lanlera.android.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.util.UIUtil;
import com.lanlera.android.view.WebViewDisplaySettings;

/**
 * 内置网页浏览界面
 *
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Used only to pass a clicked link from the web client through the dialog's bundle to
	 * openUrlCallback.
	 */
	private static final String KEY_URL = "url";
    private static final String KEY_ACTIVITY_TITLE = "activity_title";
    private static final String KEY_HTML = "html";
    private static final int MAX_PROGRESS = 100;

    private String mTitle;
    /**
     * Written by the chrome client's progress callback and read later by mProgressUpdate.
     */
    private int mProgress;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextConfirmDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; a later request makes Android
		// throw.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view);
		
		String mUrl = getIntent().getDataString();
		mTitle = getIntent().getStringExtra(KEY_ACTIVITY_TITLE);
        String mHtml = getIntent().getStringExtra(KEY_HTML);
        
        // Needs mTitle, so it runs after the intent extras are read.
        initHeadBar();
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
		mWebView = (WebView)findViewById(R.id.my_web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		// HTML wins when both are present, and only http/https strings count as network URLs for
		// loadUrl.
		if (mHtml != null) {
            loadHtml(mHtml);
        } else if(URLUtil.isNetworkUrl(mUrl)){
            mWebView.loadUrl(mUrl);
        } else {
            // Strictly "data" should only be URL-encoded, but webView seems to also handle it completely arbitrary HTML.
            mWebView.loadData(mUrl, "text/html", "utf-8");
        }
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {

	            @Override
	            public void onProgressChanged(WebView view, int progress) {
	                mProgress = progress;
	                // Posts to the handler instead of touching the bar directly; the Runnable
	                // reads mProgress when it runs, so it shows the latest value.
	                UIUtil.getHandler().post(mProgressUpdate);
	            }
	        });
		
		//不以概览模式加载页面
		mWebView.getSettings().setLoadWithOverviewMode(false);
		//Webview支持页面放大缩小
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		//在SDK版本11及以上可以隐藏放大缩小控件
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		WebViewDisplaySettings.setWebViewDisplayControls(mWebView);
		//设置默认初始显示尺寸为中
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		//使用单列布局
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	private void loadHtml(String html) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			mWebView.getSettings().setDisplayZoomControls(false);
		}

		// The charset is given in the MIME type, and a null encoding tells loadData the content is
		// not base64.
		mWebView.loadData(html,"text/html; charset=UTF-8", null);
    }
	
	private Runnable mProgressUpdate = new Runnable() {
        public void run() {
            mProgressBar.setProgress(mProgress);

            // The bar is hidden only at exactly 100, and nothing here shows it again for later
            // pages.
            if (mProgress == MAX_PROGRESS) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };
	
	
	@Override
    public void onBackPressed() {
        // Back pages through the WebView history first; the activity closes only when there is no
        // earlier page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
	
	public static void openWebViewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(url));
        intent.putExtra(KEY_ACTIVITY_TITLE, title);
        context.startActivity(intent);
    }

    public static void openWebViewActivityByHTML(Context context, String html, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_HTML, html);
        intent.putExtra(KEY_ACTIVITY_TITLE, title);
        context.startActivity(intent);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_menu:
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
			break;
		}
	}
	
	/**
	 * 初始化头部信息
	 */
	private void initHeadBar(){
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(mTitle);

		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));

		ImageView mRightMenu  = (ImageView)findViewById(R.id.right_menu);
		mRightMenu.setVisibility(View.GONE);
	}
	private BaseDialog.Callback openUrlCallback = new BaseDialog.Callback() {

        @Override
        public void onConfirm(Intent intent) {
            // Reads back the link stored under KEY_URL by shouldOverrideUrlLoading and trims
            // surrounding spaces before parsing.
            String url = intent.getStringExtra(KEY_URL).trim();
            Intent viewIntent = new Intent();        
            viewIntent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(url);
            viewIntent.setData(content_url);  
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Cancelling does nothing; the link was already refused, so the WebView stays on the
        // current page.
        @Override
        public void onCancel(boolean isCancelButton) {
           
        }
    };
	
	private class MyWebViewClient extends WebViewClient {
		
	       @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // The dialog is built once and reused, while its bundle is replaced on every
	            // click, so it always carries the latest link.
	            if(dialog == null){
	                dialog = new TextConfirmDialog(WebViewActivity.this, getString(R.string.open_url_dialog_title), openUrlCallback);
	                dialog.setContentText(getString(R.string.open_url_dialog_content));
	                dialog.setConfirmButtonText(getString(R.string.open_url_dialog_confirm));
	                dialog.setCancelButtonText(getString(R.string.open_url_dialog_cancel));
	            }
	            Bundle bundle = new Bundle();
	            bundle.putString(KEY_URL, url);
	            dialog.setBundle(bundle);
	            dialog.show();
	            // Returning true tells the WebView the link was handled, so it never loads it
	            // itself; only the confirm dialog can open it, and then only in another app.
	            return true;
	        }

	}
}
