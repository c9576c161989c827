/*
 * Single shared SQLiteOpenHelper for security.db, built lazily over AppContext. onCreate creates
 * the account, analysis, message and statistics tables the first time the file is opened.
 */
package com.lanlera.android.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlera.android.security.AppContext;

/**
 * 数据库帮助类，创建帐号、统计数据、消息、统计记录四张表
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "security.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;

    /**
     * Synchronized, so concurrent first calls cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DatabaseHelper();
        }
        return sInstance;
    }

    private DatabaseHelper()
    {
        super(AppContext.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when security.db does not exist yet; on an existing install, schema changes
        // arrive only through onUpgrade after DATABASE_VERSION is raised.
        db.execSQL(AccountTable.CREATE_ACCOUNT_TABLE);
        db.execSQL(AnalysisTable.CREATE_ANALYSIS_TABLE);
        db.execSQL(MessageTable.CREATE_MESSAGE_TABLE);
        db.execSQL(StatisticsTable.CREATE_STAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // 只有第一版数据库，没有需要升级的表
    }
}
