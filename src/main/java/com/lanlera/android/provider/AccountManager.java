/*
 * Reads and writes account rows through the ContentResolver at Uris.ACCOUNT_URI, turning cursor
 * rows into Account objects and keeping the current account held in UserInfo in line with the
 * current_account column. Most multi-row operations reuse query(), which returns every account
 * newest first by _ID, and then issue one update per row by ID through update(). Switching
 * accounts follows a fixed sequence: clear the flag on the rows, set it on the chosen account,
 * then publish that account to UserInfo. Cursors opened here are closed before return, except the
 * one query() hands out.
 */
package com.lanlera.android.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanlera.android.model.Account;
import com.lanlera.android.model.UserInfo;
import com.lanlera.android.security.AppContext;
import com.lanlera.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountManager
{
	/**
	 * Context from the AppContext singleton, captured when the manager is constructed and used for
	 * every resolver call.
	 */
	private Context mContext = AppContext.getInstance();
	
	/**
	 * Columns each full Account is built from; the row readers below look up _ID, the name columns
	 * and both flags by name.
	 */
	private static final String[] ACCOUNT_PROJECTION =
		new String[] {
			AccountTable._ID,
			AccountTable.USER_ACCOUNT,
			AccountTable.USER_AVATAR,
			AccountTable.USER_NAME, 
			AccountTable.CURRENT_ACCOUNT, 
			AccountTable.GAME_GUARD };
	
	private static final String[] ID_PROJECTION =
		new String[] {
			AccountTable._ID };
	
	
	/**
	 * Returns the open cursor to the caller, who must close it; null when the resolver returns no
	 * cursor.
	 */
	public Cursor query()
	{
		Cursor cursor = null;
		Uri uri = Uris.ACCOUNT_URI;
		String[] projection = ACCOUNT_PROJECTION;
		String orderBy = AccountTable._ID + " desc";
		cursor = mContext.getContentResolver().query(uri, projection, null, null, orderBy);
		if (cursor != null)
		{
		    return cursor;
		}
		return null;
	}
	
	/**
	 * 通过账户名称获取账户
	 * @param userAccount
	 * @return
	 */
	public Account queryByAccountName(String userAccount) 
	{
		Account result = null;
		Uri uri = Uris.ACCOUNT_URI;
		String[] projection = ACCOUNT_PROJECTION;
		String selection = AccountTable.USER_ACCOUNT + "=?";
		String[] selectionArgs = new String[] { String.valueOf(userAccount) };
		Cursor dataCursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		// Only the first matching row is read, so with duplicate names the others are ignored.
		// Returns null when no row matches.
		if (dataCursor != null && dataCursor.moveToNext())
		{
			result = new Account();
			result.setID(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable._ID)));
			result.setUserAvatar(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_AVATAR)));
			result.setUserName(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_NAME)));
			result.setUserAccount(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_ACCOUNT)));
			result.setCurrentAccount(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable.CURRENT_ACCOUNT)) == Account.SELECTED);
			result.setGameGuard(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable.GAME_GUARD)) == Account.GUARD);
		}
		if (dataCursor != null)
		{
			dataCursor.close();
		}
		return result;
	}
	
	/**
	 * 查询当前登录账户
	 */
	public void queryCurrentAccount()
	{
		Uri uri = Uris.ACCOUNT_URI;
		String[] projection = ACCOUNT_PROJECTION;
		// The SELECTED value is concatenated into the SQL text rather than bound as an argument.
		String selection = AccountTable.CURRENT_ACCOUNT + "=" + Account.SELECTED;
		Cursor dataCursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
		
		if (dataCursor != null)
		{
		    try
		    {
		        // An empty result clears the current account in UserInfo; a null cursor leaves
		        // UserInfo as it was.
		        if (dataCursor.getCount() > 0)
		        {
		            dataCursor.moveToFirst();
		            Account account = new Account();
		            account.setID(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable._ID)));
		            account.setUserAvatar(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_AVATAR)));
		            account.setUserName(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_NAME)));
		            account.setUserAccount(dataCursor.getString(dataCursor.getColumnIndex(AccountTable.USER_ACCOUNT)));
		            account.setCurrentAccount(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable.CURRENT_ACCOUNT)) == Account.SELECTED);
		            account.setGameGuard(dataCursor.getInt(dataCursor.getColumnIndex(AccountTable.GAME_GUARD)) == Account.GUARD);
		            
		            UserInfo.getInstance().setCurrentAccount(account);
		        }
		        else
		        {
		            UserInfo.getInstance().setCurrentAccount(null);
		        }
		    }
		    finally
		    {
		        dataCursor.close();
		    }
		}
	}
	
	public int getSize()
	{
		int size = 0;
		Uri uri = Uris.ACCOUNT_URI;
		// Only _ID is projected because just the row count is needed.
		String[] projection = ID_PROJECTION;
		String selection = null;
		Cursor dataCursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
		
		if (dataCursor != null)
		{
		    try
		    {
		        size = dataCursor.getCount();
		    }
		    finally
		    {
		        dataCursor.close();
		    }
		}
		return size;
	}
	
	public Uri insert(Account account)
	{
		Uri uri = null;
		if (account != null)
		{
			// 先删除相同账号的记录
			deleteByAccountName(account.getUserAccount());
			// Because of the preceding delete, the new row gets a fresh _ID, so an ID held from
			// before no longer addresses this account. A null account name skips the delete.
			uri = mContext.getContentResolver().insert(Uris.ACCOUNT_URI, account.toContentValues());
		}
		return uri;
	}
	
	public int update(Account account)
	{
		int rtn = 0;
		if (account != null)
		{
			// Targets one row by appending the Account's ID to the URI, so the ID must already
			// come from the database; the number of updated rows is returned.
			Uri uri = ContentUris.withAppendedId(Uris.ACCOUNT_URI, account.getID());
			ContentValues values = account.toContentValues();
			rtn = mContext.getContentResolver().update(uri,  values, null,  null);
		}
		return rtn;
	}
	
	/**
	 * 通过账户名称删除账户
	 * @param userAccount
	 * @return
	 */
	public int deleteByAccountName(String userAccount) 
	{
		int rtn = 0;
		Uri uri = Uris.ACCOUNT_URI;
		String where = AccountTable.USER_ACCOUNT + "=?";
		String[] whereArgs = new String[] { String.valueOf(userAccount) };
		// A null name returns 0 without calling the resolver.
		if(userAccount != null)
		{
			rtn = mContext.getContentResolver().delete(uri, where, whereArgs);
		}
		return rtn;
	}
	
	/**
	 * 删除所有账户
	 * @return
	 */
	public int deleteAll()
	{
		return mContext.getContentResolver().delete(Uris.ACCOUNT_URI, null, null);
	}
	
	/**
	 * 是否已存在相应名称
	 * @param userAccount
	 * @return
	 */
	public boolean isHasSame(String userAccount)
	{
		Cursor cursor = query();
		boolean rtn = false;
		if (cursor != null)
		{
			// Linear scan over all rows using exact, case-sensitive equals; rows with a null name
			// are skipped.
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor.getColumnIndex(AccountTable.USER_ACCOUNT));
				if ( name != null)
				{
					if(name.equals(userAccount))
					{
						rtn = true;
						break;
					}
				}
			}
			cursor.close();
		}
		return rtn;
	}
	
	
	/**
	 * 从数据库得到组合的账户名称
	 */
	public String getAllAccountName()
	{
		StringBuilder rtn = new StringBuilder();
		Cursor cursor = query();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String userAccount = cursor.getString(cursor.getColumnIndex(AccountTable.USER_ACCOUNT));
				if ( userAccount != null)
				{
					rtn.append(userAccount).append(",");
				}
			}
			// Drops the trailing comma: rows "bob" then "amy" (newest first) give "bob,amy", and
			// no rows give an empty string.
			if (rtn.length() > 0)
			{
				rtn.delete(rtn.length() - 1, rtn.length());
			}
			cursor.close();
		}
		return rtn.toString();
	}
	
	
	/**
	 * 插入新账户并设为当前账户
	 * 
	 * @param account
	 */
	public void insertAndCurrentAccount(Account account)
	{
		Cursor cursor = query();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				Account updateAccount = new Account();
				updateAccount.setID(cursor.getInt(cursor.getColumnIndex(AccountTable._ID)));
				updateAccount.setUserAvatar(cursor.getString(cursor.getColumnIndex(AccountTable.USER_AVATAR)));
				updateAccount.setUserName(cursor.getString(cursor.getColumnIndex(AccountTable.USER_NAME)));
				updateAccount.setUserAccount(cursor.getString(cursor.getColumnIndex(AccountTable.USER_ACCOUNT)));
				updateAccount.setCurrentAccount(cursor.getInt(cursor.getColumnIndex(AccountTable.CURRENT_ACCOUNT)) == Account.SELECTED);
				updateAccount.setGameGuard(cursor.getInt(cursor.getColumnIndex(AccountTable.GAME_GUARD)) == Account.GUARD);
				
				// The flag read from the row is overwritten so that every existing row ends up not
				// current.
				updateAccount.setCurrentAccount(false);
				
				update(updateAccount);
			}
			cursor.close();
			
			// Runs only when query() returned a cursor; with a null cursor the new account is
			// neither inserted nor made current.
			account.setCurrentAccount(true);
			insert(account);
			
			// insert returns a URI rather than the ID, so the ID is read back by name to give the
			// Account a usable ID for later updates.
			int id = getIdByAccountName(account.getUserAccount());
			account.setID(id);

			UserInfo.getInstance().setCurrentAccount(account);
		}
	}
	
	/**
	 * 将第一个账号名非空的账号设为当前账号
	 */
	public void resetCurrentAccount()
	{
		Cursor cursor = query();
		if (cursor != null)
		{
			// Walks rows newest first and picks the first with a non-empty name. Each empty-named
			// row met along the way clears UserInfo's current account, so when no row qualifies it
			// ends up null, unless the table was empty.
			while (cursor.moveToNext())
			{
			    String userAccount = cursor.getString(cursor.getColumnIndex(AccountTable.USER_ACCOUNT));
                if (StringUtil.isNotEmpty(userAccount))
                {
                    Account account = new Account();
                    account.setID(cursor.getInt(cursor.getColumnIndex(AccountTable._ID)));
                    account.setUserAvatar(cursor.getString(cursor
                            .getColumnIndex(AccountTable.USER_AVATAR)));
                    account.setUserName(cursor.getString(cursor.getColumnIndex(AccountTable.USER_NAME)));
                    account.setUserAccount(userAccount);
                    account.setCurrentAccount(cursor.getInt(cursor
                            .getColumnIndex(AccountTable.CURRENT_ACCOUNT)) == Account.SELECTED);
                    account.setGameGuard(cursor.getInt(cursor
                            .getColumnIndex(AccountTable.GAME_GUARD)) == Account.GUARD);

                    account.setCurrentAccount(true);

                    // Only the chosen row is updated here; flags on the other rows stay as stored.
                    update(account);
                    UserInfo.getInstance().setCurrentAccount(account);
                    cursor.close();
                    return; // 找到第一个有效账号后退出
                }
                else
                {
                    UserInfo.getInstance().setCurrentAccount(null);
                }
			}
			cursor.close();
		}

	}
	
	/**
	 * 得到某账号的数据库ID
	 * @param userAccount
	 * @return
	 */
	public int getIdByAccountName(String userAccount)
	{
	    // -1 means no row has this account name.
	    int result = -1;
		String selection = AccountTable.USER_ACCOUNT + "=?";
		String[] selectionArgs = new String[] { String.valueOf(userAccount) };
		Cursor cursor = mContext.getContentResolver().query(Uris.ACCOUNT_URI, ACCOUNT_PROJECTION, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToNext())
		{
			result = cursor.getInt(cursor.getColumnIndex(AccountTable._ID));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return result;
	}
	
	
	/**
	 * 得到所有账户用户名
	 * @return
	 */
	public List<String> getAllUserAccount()
	{
	    List<String> allUserAccount = new ArrayList<String>();
	    Cursor cursor = query();
	    if (cursor != null)
	    {
	        while (cursor.moveToNext())
	        {
	            String userAccount = cursor.getString(cursor.getColumnIndex(AccountTable.USER_ACCOUNT));
	            // Null and empty names are skipped, so the list can be shorter than getSize().
	            if (StringUtil.isNotEmpty(userAccount))
	            {
	                allUserAccount.add(userAccount);
	            }
	        }
	        cursor.close();
	    }
	    
	    return allUserAccount;
	}
	
	/**
	 * 设置指定账户为当前账户，其余账户为非当前账户
	 * @param currentAccount
	 */
	public void setCurrentAccount(Account currentAccount)
	{
	    Cursor cursor = query();
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String userAccount = cursor.getString(cursor
                        .getColumnIndex(AccountTable.USER_ACCOUNT));
                // Rows with empty names are skipped and keep whatever flag they had.
                if (StringUtil.isNotEmpty(userAccount))
                {
                    Account account = new Account();
                    account.setCursor(cursor);
                    account.setCurrentAccount(false); //所有账号取消当前标志

                    update(account);
                }
            }
            cursor.close();
            // currentAccount must carry its database ID, since update() addresses the row by ID;
            // nothing is written or published when query() returns null.
            currentAccount.setCurrentAccount(true); //当前账号加入当前标志
            
            update(currentAccount);
            UserInfo.getInstance().setCurrentAccount(currentAccount);
            
        }
	}

}
