package com.lanlera.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlera.android.security.R;
import com.lanlera.android.util.DeviceUtil;

/**
 * 
 * This is a base dialog based on Dialog, it will build a dialog with
 * title and two action buttons, cancel and confirm.
 * 
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null; both buttons still dismiss the dialog without a callback.
     */
    private Callback mCallback;

    private TextView mCancelView;
    private TextView mConfirmView;
    private TextView mTitleView;

    private View mBottomLine;
    private View mTitleLineView;
    private View mVerticalIsolationView;

    private ViewGroup mContentView;

    public interface Callback {
        public void onCancel(boolean isCancelButton);

        public void onConfirm(Intent i);
    }

    /**
     * setContentView must run before every findViewById below, or the lookups find no views.
     */
    public BaseDialog(Context context, String title, Callback cb) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.base_dialog);
        mCallback = cb;

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window width is forced to DeviceUtil's device width, whatever the layout's own width
        // says.
        lp.width = DeviceUtil.getDeviceWidth();
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        mTitleLineView = findViewById(R.id.title_line);
        mVerticalIsolationView = findViewById(R.id.isolation_line);

        mCancelView = (TextView)findViewById(R.id.dialog_cancel);
        mCancelView.setOnClickListener(this);
        mConfirmView = (TextView)findViewById(R.id.dialog_confirm);
        mConfirmView.setOnClickListener(this);

        mTitleView = (TextView)findViewById(R.id.dialog_title);
        mTitleView.setText(title);

        mContentView = (ViewGroup)findViewById(R.id.content_view);
        mBottomLine = findViewById(R.id.bottomLine);
    }

    @Override
    public void onClick(View v) {

        // Only the two button ids are handled. Clicks on other views do nothing. The callback runs
        // before dismiss().
        switch (v.getId()) {
        case R.id.dialog_cancel:
            if (mCallback != null) {
                mCallback.onCancel(true);
            }
            dismiss();
            break;
        case R.id.dialog_confirm:
            if (mCallback != null) {
                // getResultIntent() is called only on confirm. In this base class it returns null,
                // so onConfirm receives null unless a subclass overrides it.
                mCallback.onConfirm(getResultIntent());
            }
            dismiss();
            break;
        }
    }

    /**
     * Each call appends to the content container and does not replace earlier views.
     */
    public void setMyContentView(View view) {
        if (mContentView != null) {
            mContentView.addView(view);
        }
    }

    /**
     * Don't show title view of this dialog.
     */
    public void hideTitleView() {
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Don't show confirm button.
     */
    public void hideConfirmButton() {
        // The vertical separator is shared by both buttons, so hiding either button also hides it.
        if (mVerticalIsolationView != null) {
            mVerticalIsolationView.setVisibility(View.GONE);
        }
        if (mConfirmView != null) {
            mConfirmView.setVisibility(View.GONE);
        }
    }

    /**
     * Don't show cancel button.
     */
    public void hideCancelButton() {
        if (mVerticalIsolationView != null) {
            mVerticalIsolationView.setVisibility(View.GONE);
        }
        if (mCancelView != null) {
            mCancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Don't show title line under the title.
     */
    public void hideTitleLine() {
        if (mTitleLineView != null) {
            mTitleLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Don't show bottom line at the bottom of the dialog.
     */
    public void hideBottomLine() {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Show confirm button.
     */
    public void showConfirmButton() {
        // This shows the shared separator even if the cancel button is still hidden.
        if (mVerticalIsolationView != null) {
            mVerticalIsolationView.setVisibility(View.VISIBLE);
        }
        if (mConfirmView != null) {
            mConfirmView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show cancel button.
     */
    public void showCancelButton() {
        // This shows the shared separator even if the confirm button is still hidden.
        if (mVerticalIsolationView != null) {
            mVerticalIsolationView.setVisibility(View.VISIBLE);
        }
        if (mCancelView != null) {
            mCancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set text to confirm button.
     * 
     * @param text Text which will be set to confirm button.
     */
    public void setConfirmButtonText(String text) {
        if (mConfirmView != null) {
            mConfirmView.setText(text);
        }
    }

    /**
     * Set text to cancel button.
     * 
     * @param text Text which will be set to cancel button.
     */
    public void setCancelButtonText(String text) {
        if (mCancelView != null) {
            mCancelView.setText(text);
        }
    }

    /**
     * Get an Intent. In the Callback interface, the Intent then will be
     * returned.
     * 
     * @return An Intent.
     */
    public Intent getResultIntent() {
        // Subclasses override this to return the result that onConfirm passes on.
        return null;
    }
}
