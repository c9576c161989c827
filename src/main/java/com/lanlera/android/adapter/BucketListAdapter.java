package com.lanlera.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a List kept by reference, so changes to the list show after
 * notifyDataSetChanged. Subclasses create a row in newView and fill it in bindView.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter
{
	private List<T> mElements;

	public BucketListAdapter(Context context, List<T> elements)
	{
		mElements = elements;
	}

	@Override
	public int getCount()
	{
		return mElements.size();
	}

	@Override
	public T getItem(int position)
	{
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		T element = getItem(position);
		View view = convertView;
		if (view == null) {
			view = newView(position, element);
		}
		bindView(view, position, element);
		return view;
	}

	protected abstract View newView(int position, T element);

	protected abstract void bindView(View view, int position, T element);
}
