/*
 * Frame that covers its content with one of three panels (loading, error or empty), chosen by an
 * integer state; LOADED hides all three. The shown state combines a local and a network loading
 * state. setLocalLoadingState and setNetworkLoadingState each store their own value, then derive
 * the visible state from both through setLoadingState. All three values survive instance-state
 * save and restore through SavedState.
 */
package com.lanlera.android.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanlera.android.security.R;

public class LoadingStateView extends FrameLayout {

	/**
	 * In setLoadingState, any value other than LOADED, ERROR or EMPTY, LOADING included, shows the
	 * loading panel.
	 */
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int ERROR = 3;
	public static final int EMPTY = 4;

	private LoadingView mLoadingView;
	private ErrorView mErrorView;
	private EmptyView mEmptyView;
	private int mLoadingState;
	private int mLocalLoadingState;
	private int mNetworkLoadingState;

	public LoadingStateView(Context context) {
		super(context);
		init(context);
	}

	public LoadingStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Both sources start as LOADING. mLoadingState starts at 0, so setLoadingState(LOADING) passes
	 * its change check and really shows the loading panel.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.loading_state_view, this);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mErrorView = (ErrorView) findViewById(R.id.error_view);
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.showImage();
		mEmptyView.showTips();
		mLocalLoadingState = LOADING;
		mNetworkLoadingState = LOADING;
		setLoadingState(LOADING);
	}

	public int getLoadingState() {
		return mLoadingState;
	}

	public void setLoadingState(int state) {
		// A repeated call with the same state does nothing, so visibility is not applied again.
		if (mLoadingState != state) {
			mLoadingState = state;
			switch (mLoadingState) {
			case LOADED:
				mLoadingView.setVisibility(GONE);
				mErrorView.setVisibility(GONE);
				mEmptyView.setVisibility(GONE);
				break;
			case ERROR:
				mLoadingView.setVisibility(GONE);
				mErrorView.setVisibility(VISIBLE);
				mEmptyView.setVisibility(GONE);
				break;
			case EMPTY:
				mLoadingView.setVisibility(GONE);
				mErrorView.setVisibility(GONE);
				mEmptyView.setVisibility(VISIBLE);
				break;
			default:
				mLoadingView.setVisibility(VISIBLE);
				mErrorView.setVisibility(GONE);
				mEmptyView.setVisibility(GONE);
				break;
			}
		}
	}

	public int getLocalLoadingState() {
		return mLocalLoadingState;
	}

	/**
	 * A local LOADING or LOADED takes effect directly, while local ERROR or EMPTY defers to the
	 * network state. Example: local EMPTY while the network is LOADING keeps the loading panel.
	 */
	public void setLocalLoadingState(int state) {
		mLocalLoadingState = state;
		if (state == LOADING) {
			setLoadingState(state);
		} else if (state == LOADED) {
			setLoadingState(state);
		} else {
			setLoadingState(mNetworkLoadingState);
		}
	}

	public int getNetworkLoadingState() {
		return mNetworkLoadingState;
	}

	/**
	 * Network LOADING always shows loading. Network ERROR shows the error panel unless local is
	 * still LOADING. Any other network value shows the local state. Example: network ERROR with
	 * local LOADED shows the error panel over the loaded content; network LOADED with local EMPTY
	 * shows the empty panel.
	 */
	public void setNetworkLoadingState(int state) {
		mNetworkLoadingState = state;
		if (state == LOADING) {
			setLoadingState(state);
		} else if (state == ERROR && mLocalLoadingState != LOADING) {
			setLoadingState(state);
		} else {
			setLoadingState(mLocalLoadingState);
		}
	}

	public void setRetryListener(ErrorView.RetryListener listener) {
		mErrorView.setRetryListener(listener);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the parcelable produced by onSaveInstanceState below.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The visible state is applied before the two source states are copied. setLoadingState
		// reads neither of them, so the order does not change the result.
		setLoadingState(ss.mLoadingState);
		mLocalLoadingState = ss.mLocalLoadingState;
		mNetworkLoadingState = ss.mNetworkLoadingState;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.mLoadingState = mLoadingState;
		ss.mLocalLoadingState = mLocalLoadingState;
		ss.mNetworkLoadingState = mNetworkLoadingState;
		return ss;
	}

	public void setEmptyImage(int resId) {
		if (mEmptyView != null) {
			mEmptyView.setImage(resId);
		}
	}

	public void setEmptyTitle(String emptyTitle) {
		// A null or empty title is ignored and the previous tip stays.
		if (mEmptyView != null && !TextUtils.isEmpty(emptyTitle)) {
			mEmptyView.setTips(emptyTitle);
		}
	}

	static class SavedState extends View.BaseSavedState {
		public int mLoadingState;
		public int mLocalLoadingState;
		public int mNetworkLoadingState;

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Fields are read in the order writeToParcel writes them: shown, local, network.
		 */
		public SavedState(Parcel source) {
			super(source);
			mLoadingState = source.readInt();
			mLocalLoadingState = source.readInt();
			mNetworkLoadingState = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(mLoadingState);
			dest.writeInt(mLocalLoadingState);
			dest.writeInt(mNetworkLoadingState);
		}

		/**
		 * Parcelable requires this so the framework can rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		@Override
		public String toString() {
			return "SavedState{" + "mLoadingState=" + mLoadingState
					+ ", mLocalLoadingState=" + mLocalLoadingState
					+ ", mNetworkLoadingState=" + mNetworkLoadingState + "}";
		}
	}
}
