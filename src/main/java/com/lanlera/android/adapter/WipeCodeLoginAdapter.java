/*
 * Lists stored accounts from a Cursor in the account_list_item layout. Each row shows an avatar,
 * the formatted account, a nickname and an entrance icon on a clickable background. newView caches
 * the child views in a ViewHolder. bindView fills them only for rows whose user_account is
 * non-null. getCount leaves the cursor's last row out of the list.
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

import com.lanlera.android.security.R;
import com.lanlera.android.util.FileUtil;
import com.lanlera.android.util.StringUtil;

public class WipeCodeLoginAdapter extends CursorAdapter
{
	private Cursor mCursor;
	private LayoutInflater mInflater;
	private final Context mContext;

	/**
	 * autoRequery is passed straight to CursorAdapter; if true, the cursor is requeried when its
	 * content changes.
	 */
	public WipeCodeLoginAdapter(Context context, Cursor c, boolean autoRequery)
	{
		super(context, c, autoRequery);
		mContext = context;
		mCursor = c;
		mInflater = LayoutInflater.from(context); 
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.account_list_item, null);

		holder.mItemBackground = (ImageView) view.findViewById(R.id.item_bg);

		holder.mUserAvatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.mUserName = (TextView) view.findViewById(R.id.user_name);
		holder.mUserAccount = (TextView) view.findViewById(R.id.user_account);

		holder.mItemSelected = (ImageView) view.findViewById(R.id.item_selected);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder) view.getTag();
		// A row with a null user_account leaves the view exactly as it was, whether it was just
		// inflated or recycled.
		if (cursor.getString(cursor.getColumnIndex("user_account")) != null) {
			holder.mUserAvatar.setImageDrawable(FileUtil.getDrawableByFile(mContext,
					cursor.getString(cursor.getColumnIndex("user_avatar"))));

			holder.mUserAccount.setText(StringUtil.modifyAccount(cursor.getString(cursor
					.getColumnIndex("user_account"))));

			// A null user_name falls back to a fixed literal; an empty name is shown as it is.
			holder.mUserName.setText(cursor.getString(cursor.getColumnIndex("user_name")) != null ? cursor
					.getString(cursor.getColumnIndex("user_name"))
					: "尚未设置昵称");

			// The selected-marker view is used here as an entrance icon and is shown on every
			// filled row.
			holder.mItemSelected.setVisibility(View.VISIBLE);
			holder.mItemSelected.setImageResource(R.drawable.entrance_icon);
			holder.mItemBackground.setBackgroundResource(R.drawable.click_account);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return mCursor.getPosition();
	}

	@Override
	public int getCount()
	{
		// One less than the cursor's row count: a 3-row cursor lists rows 0 and 1, so the last row
		// is never shown.
		return mCursor.getCount() - 1;
	}

	private class ViewHolder
	{
		private ImageView mItemBackground;
		private ImageView mUserAvatar;
		private TextView mUserName;
		private TextView mUserAccount;
		private ImageView mItemSelected;
	}

}
