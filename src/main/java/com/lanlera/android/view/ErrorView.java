/*
 * Error panel with a message line and a retry button, inflated straight into this layout. A button
 * click goes to the RetryListener set last and does nothing when none is set. LoadingStateView
 * shows this panel for its ERROR state.
 */
package com.lanlera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlera.android.security.R;

public class ErrorView extends LinearLayout {

    public interface RetryListener {
        public void onRetry();
    }

    private RetryListener mListener;
    private TextView mErrorTips;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views directly, so the findViewById
        // calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.error_view_layout, this);
        Button mRetryBtn = (Button) findViewById(R.id.retry_btn);
        mErrorTips = (TextView) findViewById(R.id.list_fragment_error_view);
        mRetryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onRetry();
                }
            }
        });
    }

    public void setErrorTips(String errorTips) {
        // findViewById returns null when the layout lacks this id; in that case the tip is
        // silently dropped.
        if (null != mErrorTips) {
            mErrorTips.setText(errorTips);
        }
    }

    public void setRetryListener(RetryListener l) {
        mListener = l;
    }
}
