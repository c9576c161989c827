/*
 * Message that Gson builds from readmsg items, or that the constructor builds directly, and that
 * toContentValues turns into a MessageTable row for the provider. Gson leaves accountName unset,
 * so setAccountName has to be called before the message is stored; status is the only other field
 * that can change after building.
 */
package com.lanlera.android.model;

import android.content.ContentValues;

import com.lanlera.android.provider.MessageTable;

/**
 * 
 * Message model. Gson fills id, title, content, time and status from the
 * readmsg items; accountName is the bound account the message belongs to.
 * 
 */
public class Message extends Bulk {
    private String accountName;
    private String id;
    private String title;
    private String content;
    private String time;
    /**
     * 1 unread, 2 read.
     */
    private int status;

    public Message(String accountName, String id, String title, String content,
            String time, int status) {
        this.accountName = accountName;
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.status = status;
    }

    /**
     * Without this call a Gson-built message writes a null account name column.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only this object changes; the stored row keeps its old status until values are written
     * again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * _id is not written.
     */
    @Override
    public ContentValues toContentValues() {
        // Each of the six fields goes to its own column; null strings are stored as null.
        ContentValues cv = new ContentValues();
        cv.put(MessageTable.MSG_ACCOUNTNAME, accountName);
        cv.put(MessageTable.MSG_ID, id);
        cv.put(MessageTable.MSG_TITLE, title);
        cv.put(MessageTable.MSG_CONTENT, content);
        cv.put(MessageTable.MSG_TIME, time);
        cv.put(MessageTable.MSG_STATUS, status);
        return cv;
    }
}
