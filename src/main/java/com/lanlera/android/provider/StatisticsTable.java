/*
 * Names the statistics table and its nine text columns, and builds the SQL statement that creates
 * it.
 */
package com.lanlera.android.provider;

public class StatisticsTable {
	public final static String TABLE_NAME = "statistics"; // 表名
	public final static String STAT_DEVICEID = "deviceid";
	public final static String STAT_TIME = "time";
	public final static String STAT_TYPE = "type";
	public final static String STAT_MODEL = "model";
	public final static String STAT_OS = "os";
	public final static String STAT_SCREEN = "screen";
	public final static String STAT_APPID = "appid";
	public final static String STAT_VERSION = "version";
	public final static String STAT_CH = "ch";
	/**
	 * time is the primary key, so records with equal time strings cannot both be stored. The
	 * column order here is the order that the nine-value insert in StatisticsDAO relies on.
	 */
	public final static String CREATE_STAT_TABLE = " create table " + TABLE_NAME + "(" + STAT_DEVICEID + " text, "
			+ STAT_TIME + " text primary key, " + STAT_TYPE + " text, " + STAT_MODEL + " text, " + STAT_OS + " text, "
			+ STAT_SCREEN + " text, " + STAT_APPID + " text, " + STAT_VERSION + " text, " + STAT_CH + " text)";
}
