/*
 * Shows messages through one shared centered Toast that is reused across calls. Each call cancels
 * the pending hide and schedules a new one, so the toast closes 2 seconds after the most recent
 * call.
 */
package com.lanlera.android.util;

import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.lanlera.android.security.AppContext;

public class ToastUtil {
	private static Toast mToast;
	/**
	 * new Handler() binds to the looper of the thread that loads this class, so ToastUtil must
	 * first be used on a thread that has a Looper.
	 */
	private static Handler mHandler = new Handler();

	private static Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			mToast = null;
		}
	};

	public static void showToast(int stringResourceId) {
		String msg = AppContext.getInstance().getResources()
				.getString(stringResourceId);
		showToast(msg);
	}

	public static void showToast(CharSequence msg) {
		mHandler.removeCallbacks(hideRunnable);
		if (mToast == null) { 
			mToast = Toast.makeText(AppContext.getInstance(), msg,
					Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else { 
			mToast.setText(msg);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		}
		// hideRunnable cancels the toast and clears mToast, so the next call creates a fresh
		// toast.
		mHandler.postDelayed(hideRunnable, 2000);
	}

}
