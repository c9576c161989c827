/*
 * Names the message table's columns and holds the SQL that creates it.
 */
package com.lanlera.android.provider;

import android.provider.BaseColumns;

/* 消息记录 */
public class MessageTable implements BaseColumns
{ 
    public static final String TABLE_NAME = "message";
    
    public static final String MSG_ACCOUNTNAME = "msg_accountName"; //关联的账号
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TITLE = "msg_title";
    public static final String MSG_CONTENT = "msg_content";
    public static final String MSG_TIME = "msg_time"; //时间
    public static final String MSG_STATUS = "msg_status";
    
    /**
     * msg_id is a text column separate from the auto-incrementing _ID and has no unique
     * constraint; msg_time is stored as text, so sorting on it compares strings.
     */
    public static final String CREATE_MESSAGE_TABLE = 
        " create table " + TABLE_NAME +
        " (" + _ID + " Integer primary key autoincrement, " +
               MSG_ACCOUNTNAME + " text, " +
               MSG_ID + " text, " +
               MSG_TITLE + " text, " +
               MSG_CONTENT + " text, " +
               MSG_TIME + " text, " +
               MSG_STATUS + " integer" +
        ")";
}
