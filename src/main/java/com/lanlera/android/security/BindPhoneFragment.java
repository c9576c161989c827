/*
 * Collects a phone number and asks the server to send a binding verification code to it for the
 * paused account. onCreateView inflates the layout once and reuses the cached view later. The
 * confirm button runs verifyPhone, which checks length and emptiness before
 * sendVerificationMessage builds and queues the request. On ret 0, the phone and a "BindPhone"
 * preView are stored in the UserInfo singleton and SafetyVerificationActivity opens. onPause and
 * onResume hide and restore the loading dialog through the isLoading flag.
 */
package com.lanlera.android.security;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.SendCodeCDBata;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText mPhoneNumView;

    private View mView;
    private LoadingDialog loading;

    /**
     * Set when onPause hides a visible dialog so that onResume can show it again; both response
     * handlers clear it.
     */
    private boolean isLoading = false;

    public static BindPhoneFragment newFragment() {
        BindPhoneFragment fragment = new BindPhoneFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new dialog is created on every onCreateView, even when the cached view is reused.
        initDialog();
        // mView is kept across view recreation, so inflation, the click listener and the
        // soft-keyboard request happen only on the first call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.bind_phone, container, false);
            mPhoneNumView = (EditText) mView.findViewById(R.id.phone_num);
            mView.findViewById(R.id.confirm).setOnClickListener(this);

            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(mPhoneNumView, 0);
        }

        // A view that still has a parent cannot be added to a new container, so the cached view is
        // detached by clearing its old parent first.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loading != null) {
            if (isLoading) {
                loading.show();
                isLoading = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
                isLoading = true;
            }
        }
    }

    private void initDialog() {
        loading = new LoadingDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                verifyPhone();
                break;
        }
    }

    private void verifyPhone() {
        String phone = mPhoneNumView.getText().toString().trim();
        // Trimmed input of at most 11 characters is sent if it is not empty. For example, 11
        // digits are sent, 12 or more show the out-of-length toast, and blank input shows the bind
        // prompt.
        if (phone.length() < 12) {
            if (StringUtil.isNotEmpty(phone)) {
                sendVerificationMessage(phone);

            } else {
                ToastUtil.showToast(R.string.bind_phone_txt);
            }
        } else {
            ToastUtil.showToast(R.string.bind_phone_outoflength);
        }

    }

    private void sendVerificationMessage(final String phone) {
        loading.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("is_bind_phone", "1");
        params.put("phone", phone);
        params.put("type", "1");
        // The account comes from getPauseAccountName(), and the third BaseData argument is true in
        // this flow.
        BaseData baseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
        baseData.addToMap(params);
        GsonRequest<SendCodeCDBata> request = new GsonRequest<SendCodeCDBata>(Constant.BASE_URL + Constant.SEND_CODE_URL,
                new TypeToken<SendCodeCDBata>() {
                }, params,
                new Response.Listener<SendCodeCDBata>() {
                    @Override
                    public void onResponse(SendCodeCDBata callback) {
                        // ret is a string, and Integer.valueOf throws NumberFormatException on
                        // non-numeric text.
                        int ret = Integer.valueOf(callback.getRet());
                        if (ret == 0) {
                            UserInfo.getInstance().setPhone(phone);
                            UserInfo.getInstance().setPreView("BindPhone");
                            // The phone and preView must be stored before this call, because the
                            // opened activity reads this flow's state from UserInfo.
                            SafetyVerificationActivity.openObtainVerificationCodeActivity(getActivity());
                        } else {
                            ToastUtil.showToast(callback.getMsg());
                        }
                        loading.dismiss();
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("onErrorResponse:" + error);
                loading.dismiss();
                isLoading = false;
                ToastUtil.showToast(R.string.network_connect_error);
            }
        });
        // Tagged with this fragment when queued with RequestManager.
        RequestManager.addRequest(request, this);
    }
}
