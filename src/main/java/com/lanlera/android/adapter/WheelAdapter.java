/*
 * Supplies string items to a wheel picker and styles them by index. The entry whose index equals
 * the current value gets the selected color and a larger size; every other entry gets the normal
 * color and size. getItem records the index being built in mCurrentItem, and configureTextView
 * reads that field while styling, so styling is correct only when getItem has set it for the same
 * item. setCurrentValue changes which index is highlighted.
 */
package com.lanlera.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlera.android.security.R;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelAdapter extends AbstractWheelTextAdapter
{
	private int mTextSelectedColor;
	private int mTextNorColor;
	/**
	 * Index of the item being built; state shared between getItem and configureTextView.
	 */
	private int mCurrentItem;
	/**
	 * An index into mItems to highlight, not a displayed value.
	 */
	private int mCurrentValue;
	private int mItemHeight;
	/**
	 * Sizes in pixels, as returned by getDimension.
	 */
	private float mTextSize;
	private float mTextSelectedSize;
	
	private List<String> mItems;

	public WheelAdapter(Context context, List<String> list, int current) 
	{
		super(context);
		mCurrentValue = current;
		mItemHeight = context.getResources().getDimensionPixelOffset(R.dimen.wheel_view_item_height);
		
		mTextSelectedColor = context.getResources().getColor(R.color.black);
		mTextNorColor = context.getResources().getColor(R.color.wheel_item_text_nor_bg);
		mTextSize = context.getResources().getDimension(R.dimen.wheel_item_text_size);
		mTextSelectedSize = context.getResources().getDimension(R.dimen.wheel_item_text_selected_size);
		mItems = list;
		
		// The cast drops any fractional pixels from the normal text size.
		setTextSize((int)mTextSize);
	}

	/**
	 * Remembers the index being built so that configureTextView can
	 * highlight the current value, then builds the item view again.
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) 
	{
		View view = super.getItem(index, cachedView, parent);
		
		mCurrentItem = index;
		
		// Keeps every wheel row at least the wheel_view_item_height dimension tall.
		view.setMinimumHeight(mItemHeight);
			
		return super.getItem(index, view, parent);
	}
	
	@Override
	protected void configureTextView(TextView view)
	{
		super.configureTextView(view);
		
		// With a current value of 3, index 3 is drawn black at the selected size and index 2 in
		// the normal color and size.
		if(mCurrentItem == mCurrentValue)
		{
			view.setTextColor(mTextSelectedColor);
			// getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without
			// scaling it again.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSelectedSize);
		}
		else
		{
			view.setTextColor(mTextNorColor);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
		
		view.setMinimumHeight(mItemHeight);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public int getItemsCount() 
	{
		return mItems.size();
	}

	@Override
	protected CharSequence getItemText(int index) 
	{
		return mItems.get(index);
	}
	
	/**
	 * Only stores the index; rows already built keep their styling until getItem builds them
	 * again.
	 */
	public void setCurrentValue(int value)
	{
		mCurrentValue = value;
	}

}
