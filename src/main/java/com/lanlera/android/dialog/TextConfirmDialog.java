/*
 * Puts a text body into the shared dialog frame and, on confirm, hands the caller an Intent
 * carrying any Bundle given through setBundle.
 */
package com.lanlera.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlera.android.security.R;

/**
 * 
 * This dialog shows a text and asks for confirmation.
 * 
 */
public class TextConfirmDialog extends BaseDialog {

    private TextView mTextView;

    private Bundle mBundle;

    public TextConfirmDialog(Context context, String title, Callback callback) {
        super(context, title, callback);

        // The inflated layout must contain the text_content view, or mTextView stays null and
        // setContentText does nothing.
        View mContentView = LayoutInflater.from(context).inflate(
                R.layout.text_confirm_dialog, null);
        setMyContentView(mContentView);
        mTextView = (TextView)mContentView.findViewById(R.id.text_content);
    }

    public void setContentText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }
    
    public void setBundle(Bundle bundle) {
       mBundle = bundle;
    }

    /**
     * Always returns a new Intent, never null; with no Bundle set it has no extras.
     */
    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        return intent;
    }
}
