/*
 * Shows the phone number stored in UserInfo, with the number coloured, and asks the server to send
 * a verification code to it when confirm is tapped. UserInfo's preView picks the request's type
 * and account: "Login" uses the paused account, and "AccountFragment" uses the current one. On ret
 * 0, preView is switched to ConfirmPhoneFromLogin or ConfirmPhoneFromAccount before
 * SafetyVerificationActivity opens. onResume maps that marker back to the original value so the
 * next confirm takes the same branch. A null preView on resume leads to forceRestart().
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.lanlera.android.util.DialogUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfirmPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The two preView values that choose how the request is built. onResume restores them from the
     * ConfirmPhoneFrom markers.
     */
    public static final String PREVIEW_LOGIN = "Login";
    public static final String PREVIEW_ACCOUNT = "AccountFragment";

    private View mView;
    private LoadingDialog loading;

    /**
     * Set when onPause hides a visible dialog; onResume shows it again only when preView is not
     * null.
     */
    private boolean isLoading = false;

    public static ConfirmPhoneFragment newFragment() {
        ConfirmPhoneFragment fragment = new ConfirmPhoneFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDialog();
        if (mView == null) {
            mView = inflater.inflate(R.layout.confirm_phone, container, false);

            mView.findViewById(R.id.confirm).setOnClickListener(this);

            TextView mConfirmTipView = (TextView) mView.findViewById(R.id.confirm_tip);
            // getPhone() must be non-null here, since its length is also used for the span below.
            String text = getString(R.string.confirm_tip_pre) + UserInfo.getInstance().getPhone() + getString(R.string.confirm_tip_pos);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Example: a 3-character prefix and an 11-digit phone give a span from 3 to 14 (end
            // exclusive), so only the number is coloured.
            int start = getString(R.string.confirm_tip_pre).length();
            int end = start + UserInfo.getInstance().getPhone().length();
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.unbind_account)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mConfirmTipView.setText(style);

        }

        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }

        return mView;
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
                sendVerificationMessage();

                break;

        }
    }


    private void sendVerificationMessage() {
        loading.show();
        // Captured as final so the response listener compares against the value at send time
        // rather than what UserInfo holds when the reply arrives.
        final String preView = UserInfo.getInstance().getPreView();

        Map<String, String> params = new HashMap<String, String>();
        params.put("is_bind_phone", "2");
        // is_bind_phone 2 with an empty phone, whereas the bind flow sends 1 and the typed number.
        params.put("phone", "");

        BaseData baseData = null;
        // preView.equals throws if preView is null, and any value other than the two constants
        // leaves baseData null.
        if (preView.equals(PREVIEW_LOGIN)) {
            params.put("type", "1");
            baseData = new BaseData(UserInfo.getInstance().getPauseAccountName(), params, true);
        } else if (preView.equals(PREVIEW_ACCOUNT)) {
            params.put("type", "2");
            baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName(), params, false);
        }
        assert baseData != null : " baseData 为空，程序终止";

        baseData.addToMap(params);
        GsonRequest<SendCodeCDBata> request = new GsonRequest<SendCodeCDBata>(Constant.BASE_URL + Constant.SEND_CODE_URL,
                new TypeToken<SendCodeCDBata>() {
                }, params, new Response.Listener<SendCodeCDBata>() {
            @Override
            public void onResponse(SendCodeCDBata callback) {
                int ret = Integer.valueOf(callback.getRet());

                // The listed negative codes and the default case behave alike: each shows the
                // server message.
                switch (ret) {
                    case 0:
                        if (preView.equals(PREVIEW_LOGIN)) {
                            UserInfo.getInstance().setPreView("ConfirmPhoneFromLogin");
                        } else if (preView.equals(PREVIEW_ACCOUNT)) {
                            UserInfo.getInstance().setPreView("ConfirmPhoneFromAccount");
                        }
                        SafetyVerificationActivity.openObtainVerificationCodeActivity(getActivity());
                        break;
                    case -1:
                    case -2:
                    case -3:
                    case -5:
                    case -6:
                    case -7:
                    case -8:
                    case -11:
                        ToastUtil.showToast(callback.getMsg());
                        break;
                    case -12:
                        // On -12, the hosting activity is passed to
                        // DialogUtil.handleCurrentAccountUnBind.
                        DialogUtil.handleCurrentAccountUnBind(getActivity());
                        break;
                    default:
                        ToastUtil.showToast(callback.getMsg());
                        break;
                }
                // Every case breaks to here, so the dialog closes whatever ret was.
                loading.dismiss();
                isLoading = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        isLoading = false;
                        ToastUtil.showToast(R.string.network_connect_error);
                    }
                });
        RequestManager.addRequest(request, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String preView = UserInfo.getInstance().getPreView();
        // The marker set on success is turned back into Login or AccountFragment when this
        // fragment resumes, for example after returning from SafetyVerificationActivity.
        if (preView != null) {
            if (preView.equals("ConfirmPhoneFromLogin")) {
                UserInfo.getInstance().setPreView((PREVIEW_LOGIN));
            } else if (preView.equals("ConfirmPhoneFromAccount")) {
                UserInfo.getInstance().setPreView((PREVIEW_ACCOUNT));
            }
            if (loading != null) {
                if (isLoading) {
                    loading.show();
                    isLoading = false;
                }
            }
        } else {
            // With no preView there is no branch to build the request from, so the fragment
            // restarts the flow.
            forceRestart();
        }

    }
}
