package com.example.horusch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。FragmentPagerAdapter marks the shown page with
 * setUserVisibleHint(true), which BellActivity reads.
 */
public class MyPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MyPageAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
