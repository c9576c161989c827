/*
 * Helpers that narrow a caller's selection with an extra condition and its matching arguments,
 * used when a URI addresses a single row.
 */
package com.lanlera.android.provider;

import android.text.TextUtils;

/**
 * 数据操作工具类
 *
 */
public class DatabaseUtils
{
    /**
     * Example: a="status=1" and b="_id=?" give "(status=1) AND (_id=?)"; an empty or null a
     * returns b unchanged.
     */
    public static String concatenateWhere(String a, String b)
    {
        if (!TextUtils.isEmpty(a))
        {
            if (TextUtils.isEmpty(b))
            {
                b = a;
            }
            else
            {
                b = "(" + a + ") AND (" + b + ")";
            }
        }
        return b;
    }

    public static String[] appendSelectionArgs(String[] originalValues, String[] newValues)
    {
        if (originalValues == null || originalValues.length == 0)
        {
            return newValues;
        }

        // The caller's arguments come first so they line up with the placeholders of the first
        // clause; newValues must not be null here.
        String[] result = new String[originalValues.length + newValues.length];
        System.arraycopy(originalValues, 0, result, 0, originalValues.length);
        System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);
        return result;
    }
}
