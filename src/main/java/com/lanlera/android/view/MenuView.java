/*
 * Popup menu tied to an anchor view: a list backed by MenuAdapter inside a PopupWindow. The
 * constructor builds the popup, and show() places it just below the anchor, lined up near its
 * right edge. hide() dismisses it. Item clicks go to the listener passed to
 * setOnItemClickListener.
 */
package com.lanlera.android.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lanlera.android.adapter.MenuAdapter;
import com.lanlera.android.security.R;
import com.lanlera.android.util.UIUtil;

public class MenuView {
	/**
	 * Converted from dip to pixels in static initializers, so this runs once when the class loads,
	 * before any instance exists.
	 */
	private static final int MARGIN_RIGHT = UIUtil.dipToPixel(12);
	private static final int MARGIN_BOTTOM = UIUtil.dipToPixel(13);
	private ExpansionListView mListView;
	private PopupWindow mPopupWindow;
	private View mView;
	private Context mContext;
	
	/**
	 * The anchor is stored after initView, which does not use it. show() needs it to be non-null.
	 */
	public MenuView(Context context, View view) {
		 mContext = context;
		 initView(context);
		 mView = view;
	}
	
	private void initView(Context context) {
		mPopupWindow = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.menu_layout, null);
		mListView = (ExpansionListView)view.findViewById(R.id.menu_view);
		MenuAdapter mMenuAdapter = new MenuAdapter(context);
		mListView.setAdapter(mMenuAdapter);
		mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 指定一个后台，内容为空	  
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// Together with focus and a non-null background drawable, a touch outside the window
		// dismisses the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
	
	public void show() {
		// The constructor creates mPopupWindow and nothing here clears it, so as written this
		// branch is never taken.
		if (mPopupWindow == null) {
			initView(mContext);
		}
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		// With RIGHT gravity, x counts inward from the screen's right edge, so the popup ends 12 dip
		// inside the anchor's right edge; y puts the popup 13 dip below the anchor's bottom.
		mPopupWindow.showAtLocation(mView, Gravity.TOP | Gravity.RIGHT,
				mView.getRootView().getWidth() - location[0] - mView.getWidth() + MARGIN_RIGHT, 
				location[1] + mView.getHeight() + MARGIN_BOTTOM);
	}
	
	/**
	 * Any exception from dismiss is caught and ignored, so a call to hide() never throws from
	 * here.
	 */
	public void hide() {
		if (mPopupWindow != null) {
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
