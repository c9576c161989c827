/*
 * Turns a list of Message objects into rows for BucketListAdapter. newView inflates message_item
 * and stores its four child views in a ViewHolder tag. bindView fills them from one Message: the
 * time is shown relative to now through DateUtil.compareTimeToNow, and the unread marker is shown
 * for any status other than the read value.
 */
package com.lanlera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlera.android.model.Message;
import com.lanlera.android.security.R;
import com.lanlera.android.util.DateUtil;

import java.util.List;

public class MessageAdapter extends BucketListAdapter<Message>
{
	private LayoutInflater mInflater;
	
	public MessageAdapter(Context context, List<Message> messagelist)
	{
		super(context, messagelist);
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	protected View newView(int position, Message element) 
	{
		// With a null root, the layout's own root layout parameters are not applied against a
		// parent.
		View view = mInflater.inflate(R.layout.message_item, null);
		ViewHolder holder = new ViewHolder();
		
		holder.mTitleView = (TextView) view.findViewById(R.id.msg_title);
		holder.mTimeView = (TextView) view.findViewById(R.id.msg_time);
		holder.mContentView = (TextView) view.findViewById(R.id.msg_content);
		holder.mIsReadView = (ImageView) view.findViewById(R.id.msg_read);
	
		view.setTag(holder);
		
		return view;
	}
	
	@Override
	protected void bindView(View view, int position, Message msg) 
	{
		// Depends on the tag set in newView for this view.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		holder.mTitleView.setText(msg.getTitle());
		holder.mTimeView.setText(DateUtil.compareTimeToNow(msg.getTime()));
		holder.mContentView.setText(msg.getContent());
		// status 2 means the message has been read
		if (msg.getStatus() == 2) {
			holder.mIsReadView.setVisibility(View.GONE);
		} else {
			holder.mIsReadView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Caches the four child views so bindView does not look them up again.
	 */
	private class ViewHolder
	{
		private TextView mTitleView;
		private TextView mTimeView;
		private TextView mContentView;
		private ImageView mIsReadView;
	}
}
