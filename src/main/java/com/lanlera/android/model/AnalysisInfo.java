/*
 * Plain holder for an id, a data string and a URI string, with no checks or logic.
 */
package com.lanlera.android.model;

/**
 * 
 * Analysis information.
 * 
 */
public class AnalysisInfo {
    private int mID;
    private String mData;
    private String mUri;

    public int getID() {
        return mID;
    }

    public void setID(int iD) {
        this.mID = iD;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }
}
