/*
 * Runs the content-provider operations on the analysis table for URIs that the shared Uris matcher
 * maps to the analysis list code or the single-entry code. All SQL goes through the one
 * DatabaseHelper instance against AnalysisTable.TABLE_NAME. For query, update and delete, a
 * single-entry URI first narrows the selection to its row id and then shares the list branch's SQL
 * call. insert returns the new row's URI, built from the request URI.
 */
package com.lanlera.android.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 统计数据表对应的数据库
 *
 */
public class AnalysisDatabase implements IDatabase, IAcceptCode
{
    /**
     * Both are process-wide singletons, so this class uses the same SQLiteOpenHelper and URI
     * matcher as the other table databases.
     */
    private DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance();
    private Uris mUris = Uris.getInstance();

    // 11：统计列表，12：单条统计
    @Override
    public boolean acceptCode(int code)
    {
        // True only for the two analysis codes.
        return code == Uris.ANALYSIS_CODE
                || code == Uris.ANALYSIS_ITEM_CODE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        Cursor cursor = null;
        int code = mUris.match(uri);
        switch (code)
        {
            // Falls through to the list case on purpose: the row id from the URI's last segment is ANDed onto
            // the caller's selection. For .../7 the args become the caller's args followed by "7".
            case Uris.ANALYSIS_ITEM_CODE:
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
            case Uris.ANALYSIS_CODE:
                // No grouping or having clause; a null sortOrder leaves the row order to SQLite,
                // which is why AnalysisManager passes an explicit _id order.
                cursor = mDatabaseHelper.getReadableDatabase().query(
                        AnalysisTable.TABLE_NAME, projection, selection, selectionArgs, null, null,
                        sortOrder);
                
                break;
            default:
                // With a null cursor, SecurityProvider sets no notification URI.
                cursor = null;
                break;
        }
        return cursor;
    }

    /**
     * Directory and item MIME types, following Android's vnd.android.cursor.dir and
     * vnd.android.cursor.item convention; getType picks one by match code.
     */
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.idea.android.security.analysis";
    private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.idea.android.security.analysis";

    @Override
    public String getType(Uri uri)
    {
        String type = null;
        int code = mUris.match(uri);

        switch (code)
        {
            case Uris.ANALYSIS_ITEM_CODE:
                type = CONTENT_ITEM_TYPE;
                break;
            case Uris.ANALYSIS_CODE:
                type = CONTENT_TYPE;
                break;
            default:
                // Unknown URIs throw here, whereas query, update and delete return null or 0
                // instead.
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri result = null;
        // The URI is not matched, so every insert goes to the analysis table. SQLiteDatabase.insert
        // returns -1 on failure, which leaves the result null.
        long rowId = mDatabaseHelper.getWritableDatabase().insert(AnalysisTable.TABLE_NAME, "",
                values);
        // Any id above 0 counts as stored; the result is the request URI with the id appended, so
        // row 8 adds /8, which AnalysisManager can later use to delete that entry.
        if (rowId > 0)
        {
            result = ContentUris.withAppendedId(uri, rowId);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int rtn = 0;
        int code = mUris.match(uri);
        switch (code)
        {
            // Falls through as in query: the id from the URI joins the caller's selection, so at
            // most that row is removed.
            case Uris.ANALYSIS_ITEM_CODE:
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
            case Uris.ANALYSIS_CODE:
                // On the list code with a null selection, SQLiteDatabase.delete removes every
                // analysis row and returns how many it removed.
                rtn = mDatabaseHelper.getWritableDatabase().delete(AnalysisTable.TABLE_NAME,
                        selection, selectionArgs);
                // Keeps the result at 0 or above.
                if (rtn <= 0)
                {
                    rtn = 0;
                }
                break;
            default:
                rtn = 0;
                break;
        }
        return rtn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int rtn = 0;
        int code = mUris.match(uri);
        switch (code)
        {
            // Same fall-through as query, so an update on a single-analysis URI touches at most
            // that row.
            case Uris.ANALYSIS_ITEM_CODE:
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] { Long.toString(ContentUris.parseId(uri)) });
            case Uris.ANALYSIS_CODE:
                // Returns the number of rows SQLite changed, which is 0 when the selection matches
                // none.
                rtn = mDatabaseHelper.getWritableDatabase().update(AnalysisTable.TABLE_NAME, values,
                        selection, selectionArgs);
                // Same clamp as in delete, so SecurityProvider and callers see 0 or a positive
                // count.
                if (rtn <= 0)
                {
                    rtn = 0;
                }
                break;
            default:
            {
                // Unknown URIs change nothing.
                rtn = 0;
                break;
            }
        }
        return rtn;
    }
}
