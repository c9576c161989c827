/*
 * Lists the entries of the login_menu string array as rows, each inflated from menu_item_layout
 * and given its entry's text. The list comes from Arrays.asList, so its size is fixed.
 */
package com.lanlera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlera.android.security.R;

import java.util.Arrays;

/**
 * One menu_item_layout row per entry of R.array.login_menu.
 */
public class MenuAdapter extends BucketListAdapter<String>
{
	private LayoutInflater mInflater;

	public MenuAdapter(Context context)
	{
		super(context, Arrays.asList(context.getResources().getStringArray(R.array.login_menu)));
		mInflater = LayoutInflater.from(context);
	}

	@Override
	protected View newView(int position, String element)
	{
		// No parent is passed, so layout_ attributes on the layout's root are ignored; that root
		// must be a TextView because bindView casts it.
		return mInflater.inflate(R.layout.menu_item_layout, null);
	}

	@Override
	protected void bindView(View view, int position, String element)
	{
		((TextView) view).setText(element);
	}
}
