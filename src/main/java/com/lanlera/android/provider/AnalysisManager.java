/*
 * Keeps pending log entries in the analysis table through the content resolver, so every change
 * passes SecurityProvider and its change notifications. insert stores an entry's data and URI,
 * queryAll reads every entry back with its row id, and delete removes one entry by that id.
 */
package com.lanlera.android.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanlera.android.model.AnalysisInfo;
import com.lanlera.android.security.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计数据管理类，缓存待上报的日志
 *
 */
public class AnalysisManager
{
	/**
	 * Taken once, when the manager is built, so AppContext must be initialised before that.
	 */
	private Context mContext = AppContext.getInstance();
	
	private static final String[] ANALYSIS_PROJECTION =
		new String[] {
			AnalysisTable._ID,
			AnalysisTable.DATA,
			AnalysisTable.URI };
	
	/**
	 * 查询所有待上报的日志，按存入顺序
	 * @return
	 */
	public List<AnalysisInfo> queryAll()
	{
		List<AnalysisInfo> rtn = new ArrayList<AnalysisInfo>();
		String orderBy = AnalysisTable._ID + " asc";
		Cursor cursor = mContext.getContentResolver().query(Uris.ANALYSIS_URI, ANALYSIS_PROJECTION, null, null, orderBy);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					AnalysisInfo info = new AnalysisInfo();
					// The row id is kept so that delete can address this entry later.
					info.setID(cursor.getInt(cursor.getColumnIndex(AnalysisTable._ID)));
					info.setData(cursor.getString(cursor.getColumnIndex(AnalysisTable.DATA)));
					info.setUri(cursor.getString(cursor.getColumnIndex(AnalysisTable.URI)));
					rtn.add(info);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return rtn;
	}
	
	public Uri insert(AnalysisInfo info)
	{
		ContentValues values = new ContentValues();
		values.put(AnalysisTable.DATA, info.getData());
		values.put(AnalysisTable.URI, info.getUri());
		return mContext.getContentResolver().insert(Uris.ANALYSIS_URI, values);
	}
	
	/**
	 * 删除已上报的日志
	 * @param info
	 * @return
	 */
	public int delete(AnalysisInfo info)
	{
		// An entry read with id 5 becomes the analysis URI followed by /5, which takes the
		// single-row branch and removes at most that row.
		Uri uri = ContentUris.withAppendedId(Uris.ANALYSIS_URI, info.getID());
		return mContext.getContentResolver().delete(uri, null, null);
	}
}
