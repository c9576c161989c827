package com.lanlera.android.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.util.SecurityUtil;
import com.lanlera.android.util.UIUtil;
import com.lanlera.android.webimageview.impl.ImageNetworkClient;

import java.io.File;

/**
 * ImageView showing a network image: setImageUrl downloads it into the image cache dir on a
 * background thread, then shows it on the main thread.
 */
public class WebImageView extends ImageView {

	private INetworkClient mNetworkClient = new ImageNetworkClient();
	/**
	 * The last url asked for; an earlier download that finishes later is not shown.
	 */
	private volatile String mUrl;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		mUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// One file per url, named by its md5.
					File file = new File(Settings.getImageCacheDir(), SecurityUtil.md5(url));
					mNetworkClient.loadBitmap(url, file);
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					UIUtil.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && url.equals(mUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
