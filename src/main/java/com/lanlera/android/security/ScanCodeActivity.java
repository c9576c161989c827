/*
 * Shows the back camera's preview and decodes QR codes from it one frame at a time. The camera is
 * opened in onResume and released in onPause, while the surface comes and goes through the holder
 * callbacks. The preview starts once both exist, from whichever of onResume or surfaceCreated
 * comes second. Each failed decode asks for the next frame; a successful one hands the text to
 * handleResult and stops asking.
 */
package com.lanlera.android.security;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlera.android.util.ActivityHelper;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧用 zxing 解码二维码。
 * A code whose text carries a "token" query parameter opens AfterSanActivity (QR login); any other
 * text opens NormalResultActivity.
 */
public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Set by the holder callbacks; together with mCamera it decides whether onResume or
	 * surfaceCreated starts the preview.
	 */
	private boolean mHasSurface;
	private TextView mErrorView;
	/**
	 * One reader is reused for every frame and reset after each decode attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initHeadBar();
		mErrorView = (TextView) findViewById(R.id.camera_error_text);
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
	}

	private void initHeadBar() {
		TextView mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText(getString(R.string.scan_title));
		ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
		mLeftMenu.setVisibility(View.VISIBLE);
		mLeftMenu.setOnClickListener(this);
		mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
		findViewById(R.id.right_menu).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Null when the device has no back camera; any other failure to open throws instead.
			mCamera = openBackCamera();
		} catch (RuntimeException e) {
			// 相机被占用或没有权限
			mCamera = null;
		}
		if (mCamera == null) {
			mErrorView.setVisibility(View.VISIBLE);
			return;
		}
		mErrorView.setVisibility(View.GONE);
		// If the surface is not there yet, surfaceCreated starts the preview later.
		if (mHasSurface) {
			startPreview();
		}
	}

	/** Like Camera.open(): the first back-facing camera, or null when the device has none. */
	private static Camera openBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return Camera.open(i);
			}
		}
		return null;
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The frame callback is dropped before stopping, and mCamera is cleared so that
			// surfaceCreated will not start a preview on a released camera.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// An IOException here leaves the preview unstarted and shows the error text.
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			mErrorView.setVisibility(View.VISIBLE);
			return;
		}
		// 界面为竖屏，相机画面为横向
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		// Only the next frame reaches onPreviewFrame, which re-arms the callback itself.
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is not stopped here; onPause stops it and releases the camera.
		mHasSurface = false;
	}

	/**
	 * Decodes one NV21 frame (its Y plane is the luminance); asks for the next frame when no QR
	 * code is found. QR codes decode in any orientation, so the frame is not rotated.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame, so a 640x480 preview reads the first 307200 bytes, the Y
		// plane, as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result = null;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码
		} finally {
			mReader.reset();
		}
		if (result == null) {
			camera.setOneShotPreviewCallback(this);
		} else {
			// The callback is not re-armed, so decoding stops for this screen.
			handleResult(result.getText());
		}
	}

	private void handleResult(String text) {
		Uri uri = Uri.parse(text);
		// Opaque URIs such as mailto:x have no query to read, so they skip the token lookup; plain
		// text like hello parses as a relative URI with no token.
		String token = uri.isHierarchical() ? uri.getQueryParameter("token") : null;
		Bundle bundle = new Bundle();
		if (token != null) {
			// 扫码登录
			bundle.putString("token", token);
			ActivityHelper.replaceAct(this, AfterSanActivity.class, bundle);
		} else {
			bundle.putString("result", text);
			// isNetworkUrl is true for http and https text.
			bundle.putBoolean("isUrl", URLUtil.isNetworkUrl(text));
			ActivityHelper.replaceAct(this, NormalResultActivity.class, bundle);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_menu) {
			finish();
			overridePendingTransition(R.anim.freeze, R.anim.slide_out);
		}
	}
}
