/*
 * Request model whose serialized "action" field defaults to "launch_app"; the other fields come
 * from BaseInfo.
 */
package com.lanlera.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Launch.
 * 
 */
public class Launch extends BaseInfo {

    private static final String LAUNCH_APP = "launch_app";

    @SerializedName("action")
    private String mAction = LAUNCH_APP;

    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

}
