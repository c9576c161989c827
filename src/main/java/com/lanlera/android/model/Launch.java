package com.lanlera.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Launch.
 * 
 */
public class Launch extends BaseInfo {

    private static final String ACTIVATE = "launch_app";

    /**
     * This defaults to "launch_app" and is serialized under the "action" key.
     */
    @SerializedName("action")
    private String mAction = ACTIVATE;

    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

}
