/*
 * Per-table counterpart of the content provider operations; Databases picks an implementation by
 * URI, and each method receives the arguments a provider call would.
 */
package com.lanlera.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 数据库访问接口
 *
 */
public interface IDatabase
{
   Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
   int delete(Uri uri, String selection, String[] selectionArgs);
   Uri insert(Uri uri, ContentValues values);
   int update(Uri uri, ContentValues values, String where, String[] selectionArgs);
   String getType(Uri uri);
}
