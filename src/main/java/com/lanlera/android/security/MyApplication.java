/*
 * Does process-wide setup: AppContext is initialized and the base context kept at attach time,
 * then onCreate gives that context to the crash handler and records an app launch.
 */
package com.lanlera.android.security;

import android.app.Application;
import android.content.Context;

import com.lanlera.android.track.Tracker;
import com.lanlera.android.util.CrashHandler;

public class MyApplication extends Application {
    
    private Context baseContext;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        
        AppContext.init(this);
        // attachBaseContext runs before onCreate, so this field is set before the crash handler
        // uses it.
        baseContext = base;
    }
   
    @Override
    public void onCreate() {
        super.onCreate();
        
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(baseContext);
		Tracker.getInstance().trackLaunchApp();
    }
}
