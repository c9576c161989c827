package com.lanlera.android.security;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lanlera.android.request.RequestManager;
import com.lanlera.android.util.ActivityHelper;

/**
 * Base of the app's fragments: forceRestart sends the user back through the launcher, like
 * BaseActivity.forceRestart does for activities.
 */
public class BaseFragment extends Fragment {

    /**
     * Finishes the host activity first so it does not stay under the relaunched launcher.
     */
    public void forceRestart() {
        Activity activity = getActivity();
        activity.finish();
        ActivityHelper.toAct(activity, LauncherActivity.class, null);
    }

    /**
     * Cancels the requests tagged with this fragment: an answer that comes after the screen is gone
     * has no activity to open or show on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.cancelAll(this);
    }
}
