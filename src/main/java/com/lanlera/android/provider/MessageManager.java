/*
 * Reads, inserts and deletes message rows through the ContentResolver at Uris.MESSAGE_URI,
 * converting between cursor rows and Message objects. Messages are grouped by the account name
 * stored with each row.
 */
package com.lanlera.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanlera.android.model.Message;
import com.lanlera.android.security.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MessageManager
{
	private Context mContext = AppContext.getInstance();
	
	/**
	 * Column set matching the Message fields; getMessageList passes a null projection instead.
	 */
	private static final String[] MESSAGE_PROJECTION =
		new String[] {
		    MessageTable.MSG_ACCOUNTNAME,
		    MessageTable.MSG_ID,
			MessageTable.MSG_TITLE,
			MessageTable.MSG_CONTENT,
			MessageTable.MSG_TIME,
			MessageTable.MSG_STATUS};
	
	private static final String[] ID_PROJECTION =
		new String[] {
			MessageTable._ID };
	
	/**
	 * 查询某账号的所有消息
	 * @param userAccount
	 * @return
	 */
	public List<Message> getMessageList(String userAccount) {
		List<Message> rtn = new ArrayList<Message>();
		String selection = MessageTable.MSG_ACCOUNTNAME + "=?";
		String[] selectionArgs = new String[] { String.valueOf(userAccount) };
		// A null projection returns all columns, which covers every column read below. A null
		// userAccount becomes the string "null" and matches only rows stored with that text.
		Cursor cursor = mContext.getContentResolver().query(Uris.MESSAGE_URI, null, selection, selectionArgs, null);
		if ( cursor!= null )
		{
			while ( cursor.moveToNext() )
			{
				// The account name comes from the argument, not the row, which is the value the
				// selection matched on.
				Message message = new Message(userAccount,
											  cursor.getString(cursor.getColumnIndex(MessageTable.MSG_ID)),
											  cursor.getString(cursor.getColumnIndex(MessageTable.MSG_TITLE)),
											  cursor.getString(cursor.getColumnIndex(MessageTable.MSG_CONTENT)), 
											  cursor.getString(cursor.getColumnIndex(MessageTable.MSG_TIME)),
											  cursor.getInt(cursor.getColumnIndex(MessageTable.MSG_STATUS)) );
				rtn.add(message);
			}
			cursor.close();
		}
		return rtn;
	}
	
	
	public Uri insert(Message msg)
	{
		Uri uri = null;
		if (msg != null)
		{
			uri = mContext.getContentResolver().insert(Uris.MESSAGE_URI, msg.toContentValues());
		}
		return uri;
	}
	
	
	public void insertList(List<Message> list)
	{
		// Inserts one row per message with no batching; a null list throws, and insert skips null
		// entries.
		for (Message msg : list)
		{
			insert(msg);
		}
	}
	
	
	/**
	 * 删除某账号的所有消息
	 * @param userAccount
	 * @return
	 */
	public int deleteAccountAllMsg(String userAccount)
	{
		String where = MessageTable.MSG_ACCOUNTNAME + "=?";
		String[] whereArgs = new String[] { String.valueOf(userAccount) };
		
		return mContext.getContentResolver().delete(Uris.MESSAGE_URI, where, whereArgs);

	}
	
	/**
	 * 删除某条消息
	 * @param msgid
	 * @return
	 */
	public int deleteMsgByID(String msgid)
	{
		// Matches the msg_id column, not the table's _ID, so every row sharing that msg_id is
		// removed.
		String where = MessageTable.MSG_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(msgid) };
		
		return mContext.getContentResolver().delete(Uris.MESSAGE_URI, where, whereArgs);

	}
}
