/*
 * Binds an account-table Cursor to a list and draws each row with one of two layouts: an account
 * row (avatar, formatted account, nickname, selected marker) or an "add account" row for the
 * cursor's last position. CursorAdapter moves the cursor to the row before calling newView and
 * bindView. Both methods read cursor.getPosition() and pass it to getItemViewType, so the layout
 * that was built and the binding that is applied agree. getCount limits how many rows the list
 * sees using Constant.COUNT_TOTAL_ACCOUNT.
 */
package com.lanlera.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.constant.Constant;
import com.lanlera.android.security.R;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.StringUtil;

public class AccountAdapter extends CursorAdapter 
{
	private static final int TYPE_ACCOUNT_VIEW = 0;
	
	private static final int TYPE_ADD_VIEW = 1;
	
	/**
	 * View types must run from 0 to getViewTypeCount() - 1, so the two types and a count of 2 let
	 * ListView recycle account rows and add rows separately.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_ADD_VIEW + 1;
	
	/**
	 * Passed to CursorAdapter as autoRequery, so the cursor is requeried when its content changes.
	 */
	private static final boolean AUTO_REFRESH = true;
	
	/**
	 * The cursor given to the constructor, read by getCount and getItemViewType.
	 */
	private Cursor mCursor;
	
	private final Context mContext;
	
	private LayoutInflater mInflater;
	
	public AccountAdapter(Context context, Cursor c)
	{
		super(context, c, AUTO_REFRESH);
		mCursor = c;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		// Every row is shown while there are fewer than the limit; otherwise the count is one less
		// than the limit. With the limit at 6, a 4-row cursor gives 4 and an 8-row cursor gives 5.
		return mCursor.getCount() < Constant.COUNT_TOTAL_ACCOUNT 
				? mCursor.getCount() : Constant.COUNT_TOTAL_ACCOUNT - 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view = null;
		
		int position = cursor.getPosition();
		
		int itemViewType = getItemViewType(position);

		ViewHolder holder = new ViewHolder();
		
		// The add-row holder only gets mItemBackground, which is the only view bindAddView
		// touches.
		if(itemViewType == TYPE_ACCOUNT_VIEW)
		{
			view = mInflater.inflate(R.layout.account_list_item, null);
			
			holder.mItemBackground = (ImageView) view.findViewById(R.id.item_bg);
			holder.mUserAvatar = (ImageView) view.findViewById(R.id.user_avatar);
			holder.mUserName = (TextView) view.findViewById(R.id.user_name);
			holder.mUserAccount = (TextView) view.findViewById(R.id.user_account);
			holder.mItemSelected = (ImageView) view.findViewById(R.id.item_selected);
		
			view.setTag(holder);
		}
		else if(itemViewType == TYPE_ADD_VIEW)
		{
			view = mInflater.inflate(R.layout.account_list_default_item, null);

			holder.mItemBackground = (ImageView) view.findViewById(R.id.item_bg);
		
			view.setTag(holder);
		}
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		int position = cursor.getPosition();
		
		int itemViewType = getItemViewType(position);
		
		if(itemViewType == TYPE_ACCOUNT_VIEW)
		{
			bindAccountView(view, context, cursor);
		}
		else if(itemViewType == TYPE_ADD_VIEW)
		{
			bindAddView(view, context, cursor);
		}
		
	}
	
	private void bindAccountView(View view, Context context, Cursor cursor)
	{
		// Uses the holder tagged in newView; the avatar is loaded from the file path stored in
		// user_avatar.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.mUserAvatar.setImageDrawable(FileUtil.getDrawableByFile(mContext, 
				cursor.getString(cursor.getColumnIndex("user_avatar"))));
		
		holder.mUserAccount.setText(StringUtil.modifyAccount(cursor.getString(cursor.getColumnIndex("user_account"))));
		
		holder.mUserName.setText(modifyName(cursor.getString(cursor.getColumnIndex("user_name"))));
		
		// A current_account value of 1 marks the active account. The selected flags let
		// state-based drawables and colors highlight that row, and the else branch clears them on
		// a recycled view.
		if(cursor.getInt(cursor.getColumnIndex("current_account")) == 1)
		{
			holder.mItemSelected.setVisibility(View.VISIBLE);
			holder.mUserAccount.setSelected(true);
			holder.mUserName.setSelected(true);
			holder.mItemBackground.setSelected(true);
		}
		else
		{
			holder.mItemSelected.setVisibility(View.GONE);
			holder.mUserAccount.setSelected(false);
			holder.mUserName.setSelected(false);
			holder.mItemBackground.setSelected(false);
		}
							
	}
	
	private void bindAddView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// The add row is highlighted when it is the only counted row, that is, when no accounts
		// are stored yet.
		if(getCount() == 1)
		{
			holder.mItemBackground.setSelected(true);
		}
		else
		{
			holder.mItemBackground.setSelected(false);
		}
	}
	
	/**
	 * A nickname that StringUtil.isNotEmpty rejects is replaced with the no_nickname string
	 * resource.
	 */
	private String modifyName(String nickName)
	{
		if(!StringUtil.isNotEmpty(nickName))
		{
			return mContext.getString(R.string.no_nickname);
		}
		else
		{
			return nickName;
		}
	
	}
	
	/**
	 * Holds the child views found once in newView, so binding skips repeated findViewById calls.
	 */
	private class ViewHolder
	{
		private ImageView mItemBackground;
		private ImageView mUserAvatar;
		private TextView mUserName;
		private TextView mUserAccount;
		private ImageView mItemSelected;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * A null cursor makes every position the add row.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// the last row of the cursor is shown as the "add account" item
		return mCursor == null || (mCursor.getCount() - 1 == position) 
				?  TYPE_ADD_VIEW : TYPE_ACCOUNT_VIEW;
		
	}
}
