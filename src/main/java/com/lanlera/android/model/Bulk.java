package com.lanlera.android.model;

import android.content.ContentValues;

/**
 * 
 * Base of the models stored through the content provider.
 * 
 */
public abstract class Bulk {

    /**
     * Column values of one row, _id excluded.
     */
    public abstract ContentValues toContentValues();
}
