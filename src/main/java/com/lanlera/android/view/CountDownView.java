/*
 * Wraps one inflated TextView that serves as a resend-verification-code control. Callers call
 * prepareCountDownTime() while a code is being sent, then startCountDownTime(), which runs a
 * 60-second timer that ticks every second. The inner timer rewrites the label with the seconds
 * left, and on finish it calls reset() to enable the view again. cancelCountDownTime() stops the
 * timer.
 */
package com.lanlera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlera.android.security.R;
import com.lanlera.android.util.CountDownTimer;
import com.lanlera.android.util.DateUtil;

public class CountDownView extends LinearLayout{
	private static final long MILLIS_IN_FUTURE = 60 * 1000;
	private static final long COUNTDOWN_INTERVAL = 1000; // 1s
	private TextView mTextView;
	private MyCountDownTimer mMyCountDownTimer;
	private Context mContext;
	
	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mTextView = (TextView)LayoutInflater.from(context).inflate(R.layout.count_down_layout, null);
		this.addView(mTextView);
	}
	
	/**
	 * Passes the enabled state on to the inner TextView so its look follows the container.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}
	
	public void prepareCountDownTime(){
		mTextView.setTextSize(16);
		mTextView.setText(mContext.getString(R.string.sending));
		setEnabled(false);
	}
	
	public void reset(){
		mTextView.setTextSize(16);
		mTextView.setText(mContext.getString(R.string.re_get_verification_code));
		setEnabled(true);
	}
	
	public void startCountDownTime(){
		// Replaces the reference in mMyCountDownTimer, so cancelCountDownTime() acts only on the
		// most recently started timer.
		mMyCountDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE , COUNTDOWN_INTERVAL);
		mMyCountDownTimer.start();
	}

	public void cancelCountDownTime(){
		if(mMyCountDownTimer != null){
			mMyCountDownTimer.cancel();
		}
	}
	
	private class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTextView.setTextSize(14);
			mTextView.setText(mContext.getString(R.string.re_get_verification_code) 
					+ "("+DateUtil.getSecond(millisUntilFinished)+")");
		}

		@Override
		public void onFinish() {
			reset();
		}
		
	}

}
