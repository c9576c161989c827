/*
 * Holds an account read from JSON through Gson names and saved to or loaded from a database row.
 * toContentValues and setCursor use the same column names, with the two flags stored as integers 1
 * or 0. setCursor also reads the row id, which toContentValues never writes.
 */
package com.lanlera.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * Account model. Tag 'account' is login account number.
 * 
 */
public class Account extends Bulk {
    /**
     * GUARD and SELECTED both equal 1, the integer stored for a true flag.
     */
    public static final int GUARD = 1;
    public static final int SELECTED = 1;
    public static final int UNSELECTED = 0;
    /**
     * Filled only from the "_id" column in setCursor and left out of toContentValues.
     */
    private int mID;
    @SerializedName("header")
    private String mUserAvatar;
    @SerializedName("nickname")
    private String mUserName;
    @SerializedName("account")
    private String mUserAccount;
    private boolean isCurrentAccount = false;
    private boolean isGameGuard = false;

    public int getID() {
        return mID;
    }

    public void setID(int iD) {
        this.mID = iD;
    }

    public String getUserAvatar() {
        return mUserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.mUserAvatar = userAvatar;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getUserAccount() {
        return mUserAccount;
    }

    public void setUserAccount(String userAccount) {
        this.mUserAccount = userAccount;
    }

    public boolean isCurrentAccount() {
        return isCurrentAccount;
    }

    public void setCurrentAccount(boolean isCurrentAccount) {
        this.isCurrentAccount = isCurrentAccount;
    }

    public boolean isGameGuard() {
        return isGameGuard;
    }

    public void setGameGuard(boolean isGameGuard) {
        this.isGameGuard = isGameGuard;
    }

    /**
     * Has no id column, so the database supplies the row identity.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("user_account", mUserAccount);
        cv.put("user_avatar", mUserAvatar);
        cv.put("user_name", mUserName);
        cv.put("current_account", isCurrentAccount ? SELECTED : UNSELECTED);
        cv.put("game_guard", isGameGuard ? GUARD : 0);
        return cv;
    }

    /**
     * The cursor must already sit on a row that has all six columns. A flag is true only when its
     * column holds exactly 1, so any other value reads as false.
     */
    public void setCursor(Cursor cursor) {
        mID = cursor.getInt(cursor
                .getColumnIndex("_id"));
        mUserAvatar = cursor.getString(cursor
                .getColumnIndex("user_avatar"));
        mUserName = cursor.getString(cursor
                .getColumnIndex("user_name"));
        mUserAccount = cursor.getString(cursor
                .getColumnIndex("user_account"));
        isCurrentAccount = cursor.getInt(
                cursor.getColumnIndex("current_account")) == SELECTED;
        isGameGuard = cursor.getInt(
                cursor.getColumnIndex("game_guard")) == GUARD;
    }

    @Override
    public String toString() {
        return "Account [mID=" + mID + ", mUserAvatar=" + mUserAvatar
                + ", mUserName=" + mUserName + ", mUserAccount=" + mUserAccount
                + ", isCurrentAccount=" + isCurrentAccount + ", isGameGuard="
                + isGameGuard + "]";
    }
}
