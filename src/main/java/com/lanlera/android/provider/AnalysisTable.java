/*
 * Names the analysis table and its two text columns, data and uri, and holds the SQL that creates
 * it with an auto-incrementing _ID key.
 */
package com.lanlera.android.provider;

import android.provider.BaseColumns;

/**
 * 统计数据信息表
 *
 */
public class AnalysisTable implements BaseColumns
{
    public static final String TABLE_NAME = "analysis";
    
    public static final String DATA = "data";
    public static final String URI = "uri";
    
    public static final String CREATE_ANALYSIS_TABLE = 
        " create table " + TABLE_NAME +
        " (" + _ID + " Integer primary key autoincrement, " +
               DATA + " text, " +
               URI + " text " +
        ")";
}
