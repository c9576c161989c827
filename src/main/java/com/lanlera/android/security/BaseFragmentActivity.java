package com.lanlera.android.security;

import android.support.v4.app.FragmentActivity;

import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;

/**
 * FragmentActivity with BaseActivity's lifecycle: on stop, pending requests registered under this
 * activity are cancelled; on resume, a missing AppContext instance sends the user back through
 * the launcher.
 */
public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        System.gc();
        if (AppContext.getInstance() == null) {
            //重启activity，相关资源初始化
            forceRestart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestManager.cancelAll(this);
    }

    /**
     * Finishes first so this screen does not stay under the relaunched launcher.
     */
    public void forceRestart() {
        finish();
        ActivityHelper.toAct(this, LauncherActivity.class, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.freeze, R.anim.slide_out);
    }
}
