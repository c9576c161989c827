/*
 * Shows four intro pages in a ViewPager. Only the last page has a button, which opens the main
 * screen and finishes this activity so Back does not return to the guide.
 */
package com.lanlera.android.security;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanlera.android.adapter.GuidePagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager		vpGuide;
	private ArrayList<View>	views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		initView();
		initData();
	}

	private void initView() {
		vpGuide = (ViewPager) findViewById(R.id.vpGuide);
	}

	private void initData() {
		views = new ArrayList<View>();
		addView();
	}

	/**
	 * Pages are inflated without a parent because the pager adapter attaches them. The order in
	 * which they are added is the swipe order.
	 */
	private void addView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.view_guide1, null);
		View view2 = inflater.inflate(R.layout.view_guide2, null);
		View view3 = inflater.inflate(R.layout.view_guide3, null);
		View view4 = inflater.inflate(R.layout.view_guide4, null);
		Button btnGuide = (Button) view4.findViewById(R.id.btnGuide);
		btnGuide.setOnClickListener(this);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		vpGuide.setAdapter(new GuidePagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGuide:
			// The guide is finished after the main screen is opened, so it is shown only once per
			// pass.
			MainActivity.openMainActivity(this, false);
			finish();
			break;

		default:
			break;
		}
	}

}
