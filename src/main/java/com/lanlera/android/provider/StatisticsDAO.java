/*
 * Stores usage statistics in the local SQLite table statistics through the shared DatabaseHelper,
 * and reads them back either as Statistics objects or as a single JSON array string built with
 * Gson. add chooses between a full nine-column insert and a four-column insert, depending on
 * whether the record has a model. deleteAll clears every row. Write failures in add and deleteAll
 * are caught and only logged, so callers get no error back.
 */
package com.lanlera.android.provider;

import static com.lanlera.android.provider.StatisticsTable.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.lanlera.android.model.Statistics;

import java.util.ArrayList;

public class StatisticsDAO {
	private DatabaseHelper helper = DatabaseHelper.getInstance();
	public void add (Statistics stat) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "";
		Object[] args;
		// When model is null, only deviceid, time, type and ch are written, and the other five
		// columns are left null in the row.
		if (stat.getModel() != null) {
			// This insert has no column list, so the nine values must follow the column order of
			// CREATE_STAT_TABLE.
			sql = "insert into statistics values (?,?,?,?,?,?,?,?,?)";
			// String.valueOf turns a null object into the four-character text null, not SQL NULL.
			args = new Object[] {String.valueOf(stat.getDeviceid()), String.valueOf(stat.getTime()), String.valueOf(stat.getType()),
					String.valueOf(stat.getModel()), String.valueOf(stat.getOs()), String.valueOf(stat.getScreen()),
					String.valueOf(stat.getAppid()), String.valueOf(stat.getVersion()), String.valueOf(stat.getCh())};
		} else {
			sql = "insert into statistics (deviceid,time,type,ch) values (?,?,?,?)";
			args = new Object[] {String.valueOf(stat.getDeviceid()), String.valueOf(stat.getTime()), String.valueOf(stat.getType()),
					String.valueOf(stat.getCh())};
		}
		// time is the primary key, so a second record with the same time string fails here and is
		// dropped after the log line.
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
			Log.d("TAG", "数据库操作失败");
		}
	}
	
	public void deleteAll () {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from statistics";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.d("TAG", "数据库操作失败");
		}
	}
	
	public ArrayList<Statistics> selectAll () {
		ArrayList<Statistics> statList = new ArrayList<Statistics>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from statistics";
		Cursor cursor = db.rawQuery(sql, null);
		// Each row becomes one Statistics whose nine columns are read by name, so column order
		// does not matter here; an empty table yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			Statistics stat = new Statistics(cursor.getString(cursor.getColumnIndex(STAT_DEVICEID)),
					cursor.getString(cursor.getColumnIndex(STAT_TIME)),cursor.getString(cursor.getColumnIndex(STAT_TYPE)),
					cursor.getString(cursor.getColumnIndex(STAT_MODEL)),cursor.getString(cursor.getColumnIndex(STAT_OS)),
					cursor.getString(cursor.getColumnIndex(STAT_SCREEN)),cursor.getString(cursor.getColumnIndex(STAT_APPID)),
					cursor.getString(cursor.getColumnIndex(STAT_VERSION)),cursor.getString(cursor.getColumnIndex(STAT_CH)));
			statList.add(stat);
		}
		cursor.close();
		return statList;
	}
	
	public String getAllStatToJson() {
		Gson gson = new Gson();
		// Queries the table again on every call and serializes the whole current list.
		return gson.toJson(selectAll());
	}
	
	/**
	 * Closes only the handle passed in; a null argument is ignored.
	 */
	public void closeDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
