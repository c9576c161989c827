/*
 * Shows the current time corrected by a stored offset and lets the user set that offset from the
 * server or pick a time by hand. The label is always drawn as Settings.getTimeDistance() plus
 * DateUtil.getUnixTime(). sendAutoCheckRequest measures the offset from a server reply and saves
 * it with Settings.saveTimeDistance. A background thread posts to the main-thread handler once a
 * minute to refresh the label, and onDestroy stops that loop by clearing isChange. The static
 * isChangeTime flag is set after either kind of correction.
 */
package com.lanlera.android.security;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lanlera.android.constant.Constant;
import com.lanlera.android.data.BaseData;
import com.lanlera.android.data.CheckTimeCBData;
import com.lanlera.android.dialog.BaseDialog;
import com.lanlera.android.dialog.LoadingDialog;
import com.lanlera.android.dialog.TimePickerDialog;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.request.GsonRequest;
import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.StringUtil;
import com.lanlera.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CheckerTimeActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loading;
    private TextView mManualChecker;
    private boolean isLoading = false;
    /**
     * Refresh period in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int SLEEPTIME = 60 * 1000;
    /**
     * Loop condition for changeThread. It is written by onDestroy and read by the worker thread.
     */
    private boolean isChange;
    private Thread changeThread;
    private static final int WHAT_CHANGETIME = 0;
    /**
     * Created during construction on the UI thread, so handleMessage runs on the thread that owns
     * the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHANGETIME:
                    // Stored offset plus the current Unix time from DateUtil, formatted for the
                    // label.
                    String time = DateUtil.getTimeFromUnixTime(Settings.getTimeDistance() + DateUtil.getUnixTime());
                    mManualChecker.setText(time);
                    break;
            }
        }

    };
    /**
     * Static, so it outlives this instance. It is set to true after an automatic or manual
     * correction and is not cleared anywhere in this class.
     */
    public static boolean isChangeTime = false;
    private static final int KEY_TIME_PICKER_DIALOG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checker_time);
        initHeadBar();
        initDialog();

        // initThread runs before mManualChecker is assigned; the first message arrives only after
        // a full SLEEPTIME, by which point the view is set.
        initThread();
        mManualChecker = (TextView) findViewById(R.id.manual_checker);
        String time = DateUtil.getTimeFromUnixTime(Settings.getTimeDistance() + DateUtil.getUnixTime());
        mManualChecker.setText(time);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loading != null) {
            if (isLoading) {
                loading.show();
                isLoading = false;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
                isLoading = true;
            }
        }
    }

    private void initThread() {
        // Prevents a second worker from starting while one is held in changeThread.
        if (changeThread == null) {
            isChange = true;
            changeThread = new Thread() {

                @Override
                public void run() {
                    // isChange is checked only before each sleep, so after it is cleared the sleep
                    // in progress finishes and one more refresh message is posted before the loop
                    // ends.
                    while (isChange) {
                        // An interrupt only prints a stack trace; the message below is still sent
                        // and the loop continues.
                        try {
                            Thread.sleep(SLEEPTIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(WHAT_CHANGETIME);
                    }
                }

            };
            changeThread.start();
        }

    }

    private void initDialog() {
        loading = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_checker:
                sendAutoCheckRequest();
                break;
            case R.id.manual_checker:
                manualCheck();
                break;
            case R.id.left_menu:
                finish();
                overridePendingTransition(R.anim.freeze, R.anim.slide_out);
                break;
        }
    }


    private void initHeadBar() {
        TextView mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setText(getString(R.string.check_datetime));
        ImageView mLeftMenu = (ImageView) findViewById(R.id.left_menu);
        mLeftMenu.setVisibility(View.VISIBLE);
        mLeftMenu.setOnClickListener(this);
        mLeftMenu.setImageDrawable(getResources().getDrawable(R.drawable.back_icon));
        ImageView mRightMenu = (ImageView) findViewById(R.id.right_menu);
        mRightMenu.setVisibility(View.GONE);
    }

    private void sendAutoCheckRequest() {
        loading.show();
        // Client time before sending; afterTime minus this value is the measured round trip.
        final int preTime = (int) DateUtil.getUnixTime();
        Map<String, String> params = new HashMap<String, String>();
        // A fresh random value is sent as t on each call.
        params.put("t", getRandom());
        BaseData baseData = new BaseData(UserInfo.getInstance().getCurrentAccountName());
        baseData.addToMap(params);
        String url = StringUtil.addParamsToUrl(Constant.BASE_URL + Constant.CHECKTIME_URL, params, false);
        GsonRequest<CheckTimeCBData> request = new GsonRequest<CheckTimeCBData>(url,
                new TypeToken<CheckTimeCBData>() {
                },
                new Response.Listener<CheckTimeCBData>() {
                    @Override
                    public void onResponse(CheckTimeCBData checkTimeCBData) {
                        int ret = Integer.valueOf(checkTimeCBData.getRet());
                        if (ret == 0) {
                            int afterTime = (int) DateUtil.getUnixTime();
                            // server time shifted by half of the round trip
                            int serverTime = (afterTime - preTime) / 2 + Integer.valueOf(checkTimeCBData.serverTime);
                            // This toast formats the raw server value, before the round-trip shift
                            // is applied.
                            ToastUtil.showToast(DateUtil.getDateFromUnixTime(checkTimeCBData.serverTime));
                            // Example: preTime 1000, afterTime 1004 and server value 2000 give
                            // serverTime = 4/2 + 2000 = 2002 and timeDistance = 2002 - 1004 = 998.
                            // That offset is saved and added to the device clock on every later
                            // refresh.
                            final int timeDistance = serverTime - afterTime;
                            Settings.saveTimeDistance(timeDistance);
                            mManualChecker.setText(DateUtil.getTimeFromUnixTime(serverTime));
                            ToastUtil.showToast(getString(R.string.auto_check_finish));
                            isChangeTime = true;
                        } else {
                            ToastUtil.showToast(getString(R.string.auto_check_fail));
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
        // Queued with a null tag.
        RequestManager.addRequest(request, null);
    }

    private String getRandom() {
        // Math.random() is in [0, 1), so the cast yields 0 to 9999 inclusive.
        int t = (int) (Math.random() * 10000);
        return String.valueOf(t);
    }

    private void manualCheck() {
        // The manual path only sets the label from the dialog's "time" extra and sets
        // isChangeTime. It does not save an offset, so the next minute's refresh redraws the label
        // from the stored offset.
        TimePickerDialog dialog = new TimePickerDialog(this, getString(R.string.manual_check_tip), new BaseDialog.Callback() {
            @Override
            public void onConfirm(Intent intent) {
                // A null intent from the dialog leaves the label unchanged.
                if (intent != null) {
                    mManualChecker.setText(intent.getStringExtra("time"));
                    isChangeTime = true;
                }

            }

            @Override
            public void onCancel(boolean isCancelButton) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isChange lets the worker leave its loop once its current sleep ends.
        if (changeThread != null) {
            isChange = false;
            changeThread = null;
        }
    }
}
