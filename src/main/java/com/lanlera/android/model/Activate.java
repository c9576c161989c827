/*
 * Request model whose serialized "action" field defaults to "activate"; the other fields come from
 * BaseInfo.
 */
package com.lanlera.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Activate.
 * 
 */
public class Activate extends BaseInfo {

    private static final String ACTIVATE = "activate";

    @SerializedName("action")
    private String mAction = ACTIVATE;

    public String getAction() {
        return mAction;
    }

    public void setAction(String mAction) {
        this.mAction = mAction;
    }

}
