package com.lanlera.android.security;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Process-wide context over the Application, set by MyApplication.attachBaseContext. Until init
 * runs, getInstance() returns null (BaseActivity then restarts through the launcher).
 */
public class AppContext extends ContextWrapper {

    private static AppContext sInstance;

    private AppContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        sInstance = new AppContext(context);
    }

    public static AppContext getInstance() {
        return sInstance;
    }
}
