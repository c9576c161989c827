package com.lanlera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlera.android.security.R;

/**
 * ListView that asks its OnLoadListener for the next page when it comes to rest with its footer
 * on screen. A result shorter than the page size means everything is loaded, which the footer
 * then says. The footer is not selectable and there is no header, so item positions are the
 * adapter's positions.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		public void onLoad();
	}

	private OnLoadListener mOnLoadListener;
	private View mFooter;
	private View mFooterProgress;
	private TextView mFooterText;
	private int mPageSize;
	private boolean mLoading;
	private boolean mLoadFull;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		mFooterProgress = mFooter.findViewById(R.id.footer_progress);
		mFooterText = (TextView) mFooter.findViewById(R.id.footer_text);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
		updateFooter();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/**
	 * Number of items the last load returned: fewer than a page means all are loaded.
	 */
	public void setResultSize(int resultSize) {
		mLoadFull = resultSize < mPageSize;
		updateFooter();
	}

	/**
	 * Ends the load started by onLoad, so reaching the end again loads the next page.
	 */
	public void onLoadComplete() {
		mLoading = false;
		updateFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !mLoading && !mLoadFull && mOnLoadListener != null
				&& getPositionForView(mFooter) != INVALID_POSITION) {
			mLoading = true;
			updateFooter();
			mOnLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void updateFooter() {
		if (mLoadFull) {
			mFooterProgress.setVisibility(GONE);
			mFooterText.setText(R.string.load_full);
		} else if (mLoading) {
			mFooterProgress.setVisibility(VISIBLE);
			mFooterText.setText(R.string.loading);
		} else {
			mFooterProgress.setVisibility(GONE);
			mFooterText.setText(R.string.load_more);
		}
	}
}
