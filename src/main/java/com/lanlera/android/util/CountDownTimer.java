package com.lanlera.android.util;

/**
 * android.os.CountDownTimer under this package's name; subclasses give onTick and onFinish.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

}
