/*
 * Builds the main bottom tab bar from five parallel arrays and keeps the highlighted tab in step
 * with the shown screen in two ways. One is the TabHost change listener; the other is a local
 * "com.tabhost" broadcast whose "flag" extra names the tab. Both call setTabStyle, which
 * highlights the tab whose flag matches and resets the others. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.example.horusch.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.horusch.R;

/**
 * 主界面：底部选项卡。各选项卡界面显示时发送 "com.tabhost" 广播，flag 即选项卡的标签；切换选项卡时也按标签改样式。
 */
@SuppressWarnings("deprecation")
public class TabHostActivity extends TabActivity {

	// 选项卡的 flag、名称、选中和未选中的图标
	private static final int[] FLAGS = { 5, 1, 2, 3, 4 };
	/**
	 * FLAGS, NAMES, ICONS_SELECTED, ICONS_NORMAL and SCREENS are read with the same index i. An
	 * entry added to one array must be added at the same position in all five.
	 */
	private static final String[] NAMES = { "名医", "资讯", "智库", "病历", "我的" };
	private static final int[] ICONS_SELECTED = { R.drawable.good_selected, R.drawable.rq_selected,
			R.drawable.bg_main_database_pressed, R.drawable.home_selected, R.drawable.user_selected };
	private static final int[] ICONS_NORMAL = { R.drawable.good_normal, R.drawable.rq_normal,
			R.drawable.bg_main_database_normal, R.drawable.home_normal, R.drawable.user_normal };
	private static final Class<?>[] SCREENS = { DoctorGoodActivity_.class, HealthyNewsActivity.class,
			HealthyBaseActivity.class, MedicalRecordActivity_.class, UserActivity_.class };

	/**
	 * The indicator views are kept here so setTabStyle can restyle them after they have been
	 * handed to the TabHost.
	 */
	private View[] tabs = new View[FLAGS.length];
	private LocalBroadcastManager lbm;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "flag" falls back to FLAGS[0], the first tab, whose flag is 5.
			setTabStyle(intent.getIntExtra("flag", FLAGS[0]));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_host);
		TabHost tabHost = getTabHost();
		for (int i = 0; i < FLAGS.length; i++) {
			tabs[i] = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
			((TextView) tabs[i].findViewById(R.id.tv_tab)).setText(NAMES[i]);
			// The tab tag is the flag as text, e.g. "5" for 名医. onTabChanged parses it back into
			// the int that setTabStyle expects.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(FLAGS[i]))
					.setIndicator(tabs[i])
					.setContent(new Intent(this, SCREENS[i])));
		}
		// The first tab is the one the TabHost shows at the start, so it is styled here before any
		// change event arrives.
		setTabStyle(FLAGS[0]);
		// 资讯和智库不发广播：切换选项卡时也按其标签（flag）改样式
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				setTabStyle(Integer.parseInt(tabId));
			}
		});
		lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(receiver, new IntentFilter("com.tabhost"));
	}

	// 选中 flag 对应的选项卡的图标和文字颜色
	private void setTabStyle(int flag) {
		for (int i = 0; i < FLAGS.length; i++) {
			// Example: flag 2 matches only i = 2, so 智库 gets its pressed icon and the theme colour
			// while the other four get normal styles. A flag not in FLAGS leaves all five
			// unselected.
			boolean selected = FLAGS[i] == flag;
			((ImageView) tabs[i].findViewById(R.id.iv_tab))
					.setImageResource(selected ? ICONS_SELECTED[i] : ICONS_NORMAL[i]);
			((TextView) tabs[i].findViewById(R.id.tv_tab)).setTextColor(getResources()
					.getColor(selected ? R.color.color_theme : R.color.text_default));
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops later broadcasts from restyling views of a
		// destroyed activity.
		lbm.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
