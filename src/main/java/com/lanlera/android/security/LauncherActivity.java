/*
 * Splash screen that fades the launcher view in, full screen, from alpha 0.2 to 1.0 over 382 ms
 * with a decelerating curve. When the fade ends it routes to the guide if Settings reports a first
 * launch, otherwise to the main screen, then finishes so Back cannot return to it.
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.util.ActivityHelper;

public class LauncherActivity extends BaseActivity {

    /**
     * Starting at 0.2 rather than 0 keeps the splash faintly visible from the first frame.
     */
    private static final float      FROM_ALPHA = 0.2f;
    private static final float      TO_ALPHA = 1.0f;

    private static final int        DURATION_TIME = 382;
    private View                    mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.launcher);
        mView = findViewById(R.id.launcher);

        showAnimation();
    }

    private void showAnimation() {
        AlphaAnimation anim = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        anim.setDuration(DURATION_TIME);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // initData runs when the fade starts, so any setup it does overlaps the 382 ms
                // animation; its body is currently empty.
                initData();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Routing happens only after the fade completes, so the splash always shows for
                // the full duration.
                if (Settings.getFirstLaunch()) {
                    // 第一次启动app显示引导页面
                    ActivityHelper.toAct(LauncherActivity.this, GuideActivity.class, null);
                } else {
                    MainActivity.openMainActivity(LauncherActivity.this, false);
                }
                finish();
            }
        });
        mView.startAnimation(anim);
    }

    private void initData() {

    }
}
