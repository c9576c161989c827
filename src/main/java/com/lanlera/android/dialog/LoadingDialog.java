/*
 * Shows a loading layout inside the shared dialog frame with the title, title line, both buttons
 * and bottom line hidden, and blocks outside taps. The back key is swallowed with a toast until
 * setCanCancel(true) is called.
 */
package com.lanlera.android.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.lanlera.android.security.R;
import com.lanlera.android.util.ToastUtil;

/**
 * 
 * This dialog means something is loading.
 * 
 */
public class LoadingDialog extends BaseDialog {

    /**
     * Back is consumed until setCanCancel(true) is called.
     */
    private boolean canCancel = false;

    public LoadingDialog(Context context, String title, Callback callback) {
        super(context, title, callback);

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading, null);
        setMyContentView(contentView);
        hideTitleView();
        hideTitleLine();
        hideConfirmButton();
        hideCancelButton();
        hideBottomLine();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Uses the loading string resource as the title even though the title view is hidden, and
     * passes no callback.
     */
    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.loading), null);
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press while cancelling is off is consumed; returning true stops the
        // superclass from dismissing the dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK && !canCancel) {
            ToastUtil.showToast(R.string.loading_click_cancel);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
