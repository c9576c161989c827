/*
 * Names the columns of the account table and holds the SQL that creates it, with an
 * auto-incrementing _ID key from BaseColumns.
 */
package com.lanlera.android.provider;

import android.provider.BaseColumns;

/**
 * 帐号信息表
 *
 */
public class AccountTable implements BaseColumns
{
    public static final String TABLE_NAME = "account";
    
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_NAME = "user_name";
    public static final String USER_ACCOUNT = "user_account";
    public static final String CURRENT_ACCOUNT = "current_account";
    public static final String GAME_GUARD = "game_guard";
    
    /**
     * The two integer columns are flags that AccountManager compares against Account.SELECTED and
     * Account.GUARD; user_account has no unique constraint.
     */
    public static final String CREATE_ACCOUNT_TABLE = 
        " create table " + TABLE_NAME +
        " (" + _ID + " Integer primary key autoincrement, " +
               USER_AVATAR + " text, " +
               USER_NAME + " text, " +
               USER_ACCOUNT + " text, " +
               CURRENT_ACCOUNT + " integer, " +
               GAME_GUARD + " integer " +
        ")";
}
