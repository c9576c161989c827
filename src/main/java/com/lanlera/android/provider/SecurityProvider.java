/*
 * Routes each provider call to the table database that Databases picks for the URI, then tells
 * observers about changes. getDatabase throws for a URI that has no database, so no table sees
 * such a URI. Writes notify only when something changed: insert notifies on the new row's URI,
 * while update and delete notify on the request URI.
 */
package com.lanlera.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 应用的内容提供者（authority com.lanlera.android.security），按Uri把操作交给对应表的数据库，
 * 并通知观察者数据变化
 *
 */
public class SecurityProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // No setup here; the database opens on first use through DatabaseHelper.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        Cursor cursor = getDatabase(uri).query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null)
        {
            // 数据变化时，游标的观察者（如自动刷新的CursorAdapter）会收到通知
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        return getDatabase(uri).getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result = getDatabase(uri).insert(uri, values);
        if (result != null)
        {
            // The item URI is a descendant of the list URI that query cursors watch, so those
            // cursors also see the insert.
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int count = getDatabase(uri).delete(uri, selection, selectionArgs);
        // A count of 0 sends no notification, so observers are not woken for deletes that removed
        // nothing.
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count = getDatabase(uri).update(uri, values, selection, selectionArgs);
        if (count > 0)
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private IDatabase getDatabase(Uri uri)
    {
        IDatabase database = Databases.getDatabase(uri);
        if (database == null)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return database;
    }
}
