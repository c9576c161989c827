package com.lanlera.android.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lanlera.android.preference.Settings;
import com.lanlera.android.util.DateUtil;
import com.lanlera.android.util.DeviceUtil;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.uuid.UUIDManager;

/**
 * 
 * One statistics record (a row of StatisticsTable). Gson writes the fields
 * under the column names when the records are posted.
 * 
 */
public class Statistics {
    private static final String TYPE_LAUNCH = "launch_app";
    private static final String TYPE_ACTIVATE = "activate";
    private static final String KEY_CH = "ch";

    private String deviceid;
    private String time;
    private String type;
    private String model;
    private String os;
    private String screen;
    private String appid;
    private String version;
    private String ch;

    /**
     * A launch: only device id, time, type and channel, model stays null.
     */
    public Statistics() {
        deviceid = new UUIDManager().getUUID();
        // corrected clock, in seconds
        time = String.valueOf(DateUtil.getUnixTime() + Settings.getTimeDistance());
        type = TYPE_LAUNCH;
        ch = FileUtil.getInfoMap().get(KEY_CH);
    }

    /**
     * An activation: a launch record plus the device and app details.
     */
    public Statistics(Context context) {
        this();
        type = TYPE_ACTIVATE;
        model = DeviceUtil.getModel();
        os = DeviceUtil.getOsVersion();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen = dm.widthPixels + "x" + dm.heightPixels;
        appid = context.getPackageName();
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A record read back from the table.
     */
    public Statistics(String deviceid, String time, String type, String model,
            String os, String screen, String appid, String version, String ch) {
        this.deviceid = deviceid;
        this.time = time;
        this.type = type;
        this.model = model;
        this.os = os;
        this.screen = screen;
        this.appid = appid;
        this.version = version;
        this.ch = ch;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getScreen() {
        return screen;
    }

    public String getAppid() {
        return appid;
    }

    public String getVersion() {
        return version;
    }

    public String getCh() {
        return ch;
    }
}
