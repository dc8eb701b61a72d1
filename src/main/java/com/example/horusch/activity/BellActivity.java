/*
 * A two-page ringtone picker whose pages are a system-bell fragment and a custom-bell fragment in
 * a ViewPager. Two header tabs switch pages, and a cursor view half the screen wide slides under
 * the selected tab. Leaving through the action-bar back icon or any key press calls sendRingtone.
 * sendRingtone reads the bell name and path from whichever fragment is user-visible and sets them
 * as the result with code 101.
 */
package com.example.horusch.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.adapter.MyPageAdapter;
import com.example.horusch.fragment.CustomBellFragment;
import com.example.horusch.fragment.SystemBellFragment;
import com.example.horusch.utils.ActionBarUtil;

import java.util.ArrayList;

/**
 * Both fragment listener interfaces are implemented, but their only shown callback, getAction,
 * does nothing.
 */
public class BellActivity extends FragmentActivity implements SystemBellFragment.SystemBellFragmentListener,CustomBellFragment.CustomBellFragmentListener {

	private ViewPager vp;//页卡内容
	private TextView tv_system;//系统铃声
	private TextView tv_custom;//自定义铃声
	private TextView tv_cursor;//动画图片
	private ArrayList<Fragment> list;//Fragment集合
	SystemBellFragment systemFrag;
	CustomBellFragment customFrag;
	/**
	 * The cursor is half the screen wide, so page index times this width gives the cursor's x
	 * offset.
	 */
	private int mCursorWidth;//游标宽度
	/**
	 * Holds the start position of the next cursor animation, so it must always match the page last
	 * selected.
	 */
	private int currIndex = 0;//当前页面的编号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bell);
		new ActionBarUtil(this);
		ActionBar ab = getActionBar();
		// 设置自定义标题栏
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.actionbar);
		View v = ab.getCustomView();
		TextView tv_bar = (TextView) v.findViewById(R.id.tv_actionbar_name);
		tv_bar.setText("选择铃声");
		ImageView ivBack = (ImageView) v.findViewById(R.id.iv_back);
		// The result is set before finish() so that the calling activity receives the current
		// choice.
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendRingtone();
				finish();
				
			}
		});
		// vp must be assigned here because initTextView's click listeners and initViewPager both
		// use it.
		vp = (ViewPager) this.findViewById(R.id.vPager);
		tv_cursor = (TextView) this.findViewById(R.id.iv_cursor);
		
		
		initTextView();
		initViewPager();
		initImageView();
		
		
	}
	
	/**
	 * 初始化文本视图
	 */
	private void initTextView() {
		tv_system = (TextView) this.findViewById(R.id.tv_system);
		tv_custom = (TextView) this.findViewById(R.id.tv_custom);
		
		// Indexes 0 and 1 match the order in which initViewPager adds the fragments to list.
		tv_system.setOnClickListener(new MyOnClickListener(0));
		tv_custom.setOnClickListener(new MyOnClickListener(1));
	}
	/**
	* 初始化ViewPager内容
	 */
	private void initViewPager() {
		list = new ArrayList<>();
		// 将需要更换的内容都添加到Fragment中、
		systemFrag = new SystemBellFragment();
		customFrag = new CustomBellFragment();
		// The add order fixes the pages: index 0 is system and index 1 is custom, which
		// onPageSelected relies on.
		list.add(systemFrag);
		list.add(customFrag);
		// 初始化适配器
		vp.setAdapter(new MyPageAdapter(getSupportFragmentManager(), list));
		vp.setCurrentItem(0);
		// 设置监听
		vp.setOnPageChangeListener(new MyPageChangeListener());

	}
	/**
	* 设置动画
	 */
	private void initImageView() {
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For example, a 1080-pixel-wide screen gives a 540-pixel cursor, so page 1 sits at x=540.
		mCursorWidth = screenW / 2;// 屏幕宽度的一半即为游标宽度
		ViewGroup.LayoutParams params = tv_cursor.getLayoutParams();
		params.width = mCursorWidth;
		tv_cursor.setLayoutParams(params);
	}

	/**
	 * 头标点击监听
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			vp.setCurrentItem(index);
		}
	};

	/**
	 * 页卡切换监听
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Moving from page 0 to page 1 with a 540-pixel cursor animates from x=0 to x=540.
		 * currIndex is updated only after the animation is built because the old value is the
		 * start point.
		 */
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(currIndex
					* mCursorWidth, position * mCursorWidth, 0, 0);
			currIndex = position;
			// A TranslateAnimation does not move the view's layout position, so without fill-after
			// the cursor would snap back to x=0.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			tv_cursor.startAnimation(animation);
			
			// The page being left has onPause called on it directly, and the tab colors swap to
			// highlight the new page.
			if (position == 1) {
				Fragment f = list.get(0);
				f.onPause();
				tv_custom.setTextColor(getResources().getColor(R.color.color_theme));
				tv_system.setTextColor(getResources().getColor(R.color.textcolor_bell_normal));
			}else {
				Fragment f = list.get(1);
				f.onPause();
				tv_custom.setTextColor(getResources().getColor(R.color.textcolor_bell_normal));
				tv_system.setTextColor(getResources().getColor(R.color.color_theme));
			}
		

		}

	}
	@Override
	public void getAction() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, stores the current choice as the result before the default
		// handling runs.
		sendRingtone();
		return super.onKeyDown(keyCode, event);
	}

	private void sendRingtone() {
		Intent intent = new Intent();
		// Only the user-visible fragment is read. If neither is visible, the intent has no extras
		// but the result code is still 101.
		if (systemFrag.getUserVisibleHint()) {
			String sysName = systemFrag.getBellName();
			String sysPath = systemFrag.getBellPath();
			intent.putExtra("bellName", sysName);
			intent.putExtra("bellPath", sysPath);
		}else if (customFrag.getUserVisibleHint()) {
			String cusName = customFrag.getBellName();
			String cusPath = customFrag.getBellPath();
			intent.putExtra("bellName", cusName);
			intent.putExtra("bellPath", cusPath);
		}
		setResult(101, intent);
	}

}
