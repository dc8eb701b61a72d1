/*
 * Two-tab registration screen: a ViewPager holds the user sign-up fragment at page 0 and the
 * doctor sign-up fragment at page 1. Tapping either tab label moves the pager to that page.
 * Whenever a page is selected, the listener swaps theme and white colours between the two labels,
 * so the selected tab is drawn filled with the theme colour.
 */
package com.example.horusch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.adapter.MyPageAdapter;
import com.example.horusch.fragment.RigisterDoctorFragment;
import com.example.horusch.fragment.RigisterUserFragment;
import com.example.horusch.utils.ActionBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class RigisterDoctorWithUser extends FragmentActivity {
	// 短信验证的 appkey
	public static final String APPKEY = "YOUR_SMSSDK_APP_KEY";

	@ViewById(R.id.tv_user)
	TextView tvUser;
	@ViewById(R.id.tv_doctor)
	TextView tvDoctor;
	private List<Fragment> list;
	@ViewById(R.id.vPager)
	ViewPager vp;
	private RigisterUserFragment userFragment;
	private RigisterDoctorFragment doctorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rigister_with_doctor);
		ActionBarUtil util = new ActionBarUtil(RigisterDoctorWithUser.this);
		util.setActionBar(getActionBar(), "注册");
		list = new ArrayList<Fragment>();

		// Both labels share one listener class, which tells them apart by view id.
		tvDoctor.setOnClickListener(new btnOnclickLister());
		tvUser.setOnClickListener(new btnOnclickLister());
		initViewPager();
	}

	/**
	 * The order in which fragments are added sets the page indices that both the click listener
	 * and onPageSelected depend on: user is 0, doctor is 1.
	 */
	private void initViewPager() {
		list = new ArrayList<Fragment>();
		userFragment = new RigisterUserFragment();
		doctorFragment = new RigisterDoctorFragment();
		list.add(userFragment);
		list.add(doctorFragment);
		vp.setAdapter(new MyPageAdapter(getSupportFragmentManager(), list));
		vp.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the starting tab colours come from
		// the layout, not from onPageSelected.
		vp.setOnPageChangeListener(new MyPageChangeListener());

	}

	class btnOnclickLister implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Clicks on views other than the two labels fall to default and leave the page
			// unchanged.
			switch (view.getId()) {
			case R.id.tv_doctor:
				vp.setCurrentItem(1);
				break;
			case R.id.tv_user:
				vp.setCurrentItem(0);
				break;

			default:
				break;
			}

		}

	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * getColor(int) without a theme is deprecated, hence the suppression; the colours are read
		 * from resources on each selection.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			// Only pages 0 and 1 exist, so no other position changes the colours.
			if (position == 0) {
				tvUser.setBackgroundColor(getResources().getColor(
						R.color.color_theme));
				tvDoctor.setBackgroundColor(getResources().getColor(
						R.color.white));
				tvUser.setTextColor(getResources().getColor(R.color.white));
				tvDoctor.setTextColor(getResources().getColor(
						R.color.color_theme));
			} else if (position == 1) {
				tvUser.setBackgroundColor(getResources().getColor(R.color.white));
				tvDoctor.setBackgroundColor(getResources().getColor(
						R.color.color_theme));
				tvUser.setTextColor(getResources().getColor(R.color.color_theme));
				tvDoctor.setTextColor(getResources().getColor(R.color.white));
			}

		}

	}
}
