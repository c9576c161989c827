/*
 * Placeholder for empty content. It inflates an image and a tip text from a layout and offers
 * setters to change the image resource and the text and to make either one visible.
 */
package com.lanlera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlera.android.security.R;

public class EmptyView extends LinearLayout {
    private ImageView mImageView;
	private TextView mTextView;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent and then added as the only child, so the layout's root gets this
		// LinearLayout's default layout params instead of those in its XML.
		View mView = LayoutInflater.from(context).inflate(R.layout.empty_layout, null);
        this.mImageView = (ImageView)mView.findViewById(R.id.empty_img);
		this.mTextView = (TextView)mView.findViewById(R.id.empty_tips);
		addView(mView);
	}
	
	public void setImage(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setTips(String tips) {
		mTextView.setText(tips);
	}

    /**
     * These methods only ever set VISIBLE; nothing in this class hides the image or tips again.
     */
    public void showImage() {
        mImageView.setVisibility(VISIBLE);
    }

	public void showTips() {
		mTextView.setVisibility(VISIBLE);
	}
}
