/*
 * Serves the "more" page: clicks on its rows open other screens, and a version check runs against
 * the server, silently when the view is first built and on demand from the version row.
 * sendCheckRequest builds a query from fixed and account parameters. Its response listener then
 * either updates the inline tip (silent) or picks one of three upgrade dialogs (on demand). All
 * three dialogs share mDownloadCallback, which reads the updateURL and version fields the listener
 * stored, so it acts on the last successful response. The static isStartDownload flag, set when a
 * download starts, makes the version row refuse further checks.
 */
package com.lanlera.android.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CheckVersionCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.TextConfirmDialog;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;
import com.lanlera.android.util.DeviceUtil;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.NetworkUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class MoreFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and the silent check
     * sent once per fragment instance.
     */
    private View mView;
    private TextView mVersionTip;
    private View mNewVersionTip;

    /**
     * Latest version string from the server; onCancel saves it after a normal-upgrade dialog.
     */
    private String version;
    /**
     * Set only by showNormalDialog, so onCancel can tell the normal dialog from the others.
     */
    private boolean isNormal = false;
    /**
     * Inverted by changeTip when a silent check finds no newer version; while true, the version
     * row shows a toast instead of checking.
     */
    private boolean mUpdate = false;
    /**
     * Download address from the last response that offered an upgrade, read by onConfirm.
     */
    private String updateURL;
    private TextConfirmDialog dialog;

    /**
     * Static, so it is shared by every instance of this fragment.
     */
    public static boolean isStartDownload = false;

    public static MoreFragment newFragment() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Rows are wired only on the first call; later calls reuse the view, so the tip state
        // survives a rebuilt view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.more, container, false);
            mView.findViewById(R.id.check_datetime).setOnClickListener(this);
            mView.findViewById(R.id.query_uuid).setOnClickListener(this);
            mView.findViewById(R.id.help).setOnClickListener(this);
            mView.findViewById(R.id.feedback).setOnClickListener(this);
            mView.findViewById(R.id.check_version_panel).setOnClickListener(this);
            mView.findViewById(R.id.about).setOnClickListener(this);
            mView.findViewById(R.id.share).setOnClickListener(this);

            mVersionTip = (TextView) mView.findViewById(R.id.check_version_right_tip);
            mVersionTip.setSelected(false);
            mVersionTip.setText("");
            mNewVersionTip = mView.findViewById(R.id.update_tip);
            sendCheckRequest(false);
        }
        // The cached view can still sit in its previous container; clearing that container
        // detaches it so it can be returned and attached again.
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.check_datetime:
            checkDatetime();
            break;
        case R.id.query_uuid:
            queryUUID();
            break;
        case R.id.help:
            help();
            break;
        case R.id.feedback:
            feedback();
            break;
        case R.id.check_version_panel:
            // A started download takes priority; after that, mUpdate chooses between a
            // dialog-driven check and a toast.
            if (isStartDownload) {
                ToastUtil.showToast(R.string.had_download);
                return;
            }
            if (!mUpdate) {
                sendCheckRequest(true);
                ToastUtil.showToast(R.string.checking_version);
            } else {
                ToastUtil.showToast(R.string.versionest);
            }
            break;
        case R.id.about:
            aboutUs();
            break;
        case R.id.share:
            share();
            break;
        default:
            break;
        }
    }

    private void share() {
        ActivityHelper.toAct(getActivity(),ShareActivity.class,null);
    }

    private void checkDatetime() {
        ActivityHelper.toAct(getActivity(),CheckerTimeActivity.class,null);
    }

    private void queryUUID() {
        ActivityHelper.toAct(getActivity(),UUIDActivity.class,null);
    }

    private void help() {
        // Online, the help page loads from Constant.HELP_URL; offline, LocalHtmlActivity opens
        // with type 0 in its bundle.
        if (NetworkUtil.hasNetwork(getActivity())) {
            WebViewActivity.openWebViewActivity(getActivity(), Constant.HELP_URL, getString(R.string.help_txt));
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            ActivityHelper.toAct(getActivity(),LocalHtmlActivity.class,bundle);
        }
    }

    private void feedback() {
        ActivityHelper.toAct(getActivity(),FeedbackActivity.class,null);
    }

    /**
     * isNeedDialog is false for the silent call from onCreateView and true for the user-triggered
     * one; it changes only how results and errors are shown.
     */
    private void sendCheckRequest(final boolean isNeedDialog) {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("ltype", "12");
        params.put("ch", FileUtil.getInfoMap().get("ch"));
        BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
        baseData.addToMap(params);
        
        // The request is queued through RequestManager, and the two listeners below receive its
        // result.
        String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.VERSION_URL, params, false);
        
        RequestManager.addRequest(new GsonRequest<CheckVersionCBData>(url, new TypeToken<CheckVersionCBData>() {}, new Response.Listener<CheckVersionCBData>() {

                    @Override
                    public void onResponse(CheckVersionCBData checkVersionCBData) {

                        // Versions are compared as floats: current 12 and server "13" gives 12 <
                        // 13, so an upgrade is offered. A non-numeric ver or ret throws
                        // NumberFormatException inside this listener.
                        final float currentVersion = Settings.getVersionCode();
                        version = checkVersionCBData.getVer();

                        int ret = Integer.valueOf(checkVersionCBData.getRet());
                        // Only ret 0 counts as an answer; any other code shows the server's
                        // message.
                        switch (ret) {
                        case 0:
                            if (isNeedDialog) {
                                if (currentVersion<Float.valueOf(version)) {
                                    String title = checkVersionCBData.getNoticeTitle();
                                    String content = checkVersionCBData.getNoticeText();
                                    // Stored before the dialog opens, so confirm downloads from
                                    // this response's URL.
                                    updateURL = checkVersionCBData.getUrl();
                                    int type = Integer.valueOf(checkVersionCBData.getType());
                                    // 0 is normal (cancel saves the version), 1 is forced (cannot
                                    // be dismissed), 2 is suggested (cancel saves nothing); any
                                    // other type shows the message.
                                    switch (type) {
                                    case 0:
                                        // Guards against a response that arrives after the
                                        // fragment is detached, when getActivity is null and
                                        // getString throws.
                                        if (isAdded()) {
                                            showNormalDialog(title, content);
                                        }
                                        break;
                                    case 1:
                                        if (isAdded()) {
                                            showForceDialog(title, content);
                                        }
                                        break;
                                    case 2:
                                        if (isAdded()) {
                                            showSuggestDialog(title, content);
                                        }
                                        break;
                                    default:
                                        ToastUtil.showToast(checkVersionCBData.getMsg());
                                        break;
                                    }
                                }else {
                                    if (isAdded()) {
                                        // No newer version: a one-button dialog with no callback,
                                        // so closing it has no further effect.
                                        dialog = new TextConfirmDialog(getActivity(), getString(R.string.had_bind_token_dialog_title), null);
                                        dialog.setContentText(getString(R.string.noupdate_dialog));
                                        dialog.setConfirmButtonText(getString(R.string.noneed_update_dialog_comfirmbtn));
                                        dialog.hideCancelButton();
                                        dialog.show();
                                    }
                                    
                                }
                            }else {
                                // The silent path only updates the tip, using the same float
                                // comparison.
                                if (currentVersion < Float.valueOf(checkVersionCBData.getVer())) {
                                    changeTip(true);
                                } else {
                                    changeTip(false);
                                }
                            }

                            break;
                        default:
                            ToastUtil.showToast(checkVersionCBData.getMsg());
                            break;
                        }

                    }

                    // With an update, it marks the tip selected, clears its text and shows the
                    // badge. Without one, it shows the check-version text, hides the badge and
                    // inverts mUpdate.
                    private void changeTip(boolean hasUpdate) {
                        if (isAdded()) {
                            mVersionTip.setSelected(hasUpdate);
                            if (hasUpdate) {
                                mVersionTip.setText("");
                                mNewVersionTip.setVisibility(View.VISIBLE);
                            } else {
                                // Starting from false, this sets mUpdate to true, so a later click
                                // on the version row gets a toast instead of a request.
                                mUpdate = !mUpdate ? true : false;
                                mVersionTip.setText(getString(R.string.check_version_tip));
                                mNewVersionTip.setVisibility(View.GONE);
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("onErrorResponse:" + error);
                        // Silent checks fail quietly; only the user-triggered check reports the
                        // network error.
                        if (isNeedDialog) {
                            ToastUtil.showToast(R.string.network_connect_error);
                        }
                    }
                }),null);
    }

    private void aboutUs() {
        ActivityHelper.toAct(getActivity(),AboutUsActivity.class,null);
    }

    BaseDialog.Callback mDownloadCallback = new BaseDialog.Callback() {

        @Override
        public void onConfirm(Intent extra) {
            // The download starts only when external storage is available; otherwise the flag is
            // cleared and the version row stays usable.
            if (DeviceUtil.isSDAvailable()) {
                isStartDownload = true;
                DeviceUtil.download(getActivity(), updateURL,getString(R.string.app_name));
            } else {
                isStartDownload = false;
                ToastUtil.showToast(R.string.have_no_sd);
            }
        }

        @Override
        public void onCancel(boolean isCancelButton) {
            if (isNormal) {
                Settings.saveNormalVersion(version);
            }
        }

    };

    // 普通升级弹框
    private void showNormalDialog(String title, String content) {
        // Marks the dialog as the normal kind so that a cancel saves the offered version.
        isNormal = true;
        dialog = new TextConfirmDialog(getActivity(), title, mDownloadCallback);
        dialog.setContentText(StringUtil.linefeed(content));
        dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
        dialog.setCancelButtonText(getString(R.string.need_update_dialog_cancelbtn));
        dialog.showConfirmButton();
        dialog.showCancelButton();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // 强制升级弹框
    private void showForceDialog(String title, String content) {
        dialog = new TextConfirmDialog(getActivity(), title, mDownloadCallback);
        dialog.setContentText(StringUtil.linefeed(content));
        dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
        dialog.hideCancelButton();
        // With no cancel button and neither outside touches nor back dismissing it, confirm is the
        // only way to close this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // 建议升级弹框
    private void showSuggestDialog(String title, String content) {
        dialog = new TextConfirmDialog(getActivity(), title, mDownloadCallback);
        dialog.setContentText(StringUtil.linefeed(content));
        dialog.setConfirmButtonText(getString(R.string.need_update_dialog_comfirmbtn));
        dialog.setCancelButtonText(getString(R.string.need_update_dialog_cancelbtn));
        dialog.showConfirmButton();
        dialog.showCancelButton();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
