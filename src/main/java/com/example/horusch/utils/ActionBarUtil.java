/*
 * Puts one shared custom bar on an activity's action bar: the home icon and default title are
 * turned off, the actionbar layout is inflated, the given title is written into it, and the back
 * image finishes the activity given to the constructor.
 */
package com.example.horusch.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.horusch.R;

/**
 * 统一的自定义标题栏：布局 actionbar，标题在 tv_actionbar_name，iv_back 关闭当前页面。
 */
public class ActionBarUtil {
	private Activity activity;

	/**
	 * The activity kept here is the one the back image finishes, so pass the activity that owns
	 * the action bar.
	 */
	public ActionBarUtil(Activity activity) {
		this.activity = activity;
	}

	public void setActionBar(ActionBar ab, String title) {
		// 设置自定义标题栏
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.actionbar);
		View v = ab.getCustomView();
		TextView tv_bar = (TextView) v.findViewById(R.id.tv_actionbar_name);
		tv_bar.setText(title);
		ImageView ivBack = (ImageView) v.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
	}
}
