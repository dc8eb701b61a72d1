/*
 * Shows the user's health archive: a header with avatar, nickname and sex/age from local
 * preferences, plus a two-page ViewPager for basic information and habits under a sliding cursor.
 * onCreate sets up a custom action bar whose save action copies fields from both fragments into hr
 * and uploads it, then runs init, initLine and getData. getData fetches the stored record on
 * ThreadPool, and upLoadData sends the save there too. Both report to handler, which dismisses pd
 * each time; for what 2 it builds the two fragments with the fetched record as their arguments.
 */
package com.example.horusch.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.OnUserInfo;
import com.example.horusch.R;
import com.example.horusch.adapter.MyPageAdapter;
import com.example.horusch.bean.HealthyRecord;
import com.example.horusch.fragment.UserBasicFragment;
import com.example.horusch.fragment.UserHabitFragment;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyArchivesActivity extends FragmentActivity {

	@ViewById(R.id.tv_user_name)
	TextView tv_name;
	@ViewById(R.id.tv_cursor)
	TextView tv_cursor;

	// 下面是fragment和ViewPager
	@ViewById(R.id.vPager)
	ViewPager vp;
	@ViewById(R.id.tv_basic)
	TextView tv_basic;
	@ViewById(R.id.tv_habit)
	TextView tv_habit;
	@ViewById(R.id.tv_user_sex_age)
	TextView tv_sex_age;
	@ViewById(R.id.iv_head)
	ImageView iv_head;

	/**
	 * Page the cursor currently rests on; onPageSelected uses it as the start of the next slide.
	 */
	private int currIndex = 0;
	private ArrayList<Fragment> list;
	// 光标动画移动的距离
	private int mCursorWidth;

	private UserBasicFragment basicFragment;
	private UserHabitFragment habitFragment;

	private ProgressDialog pd;

	/**
	 * Buffer the save action fills from both fragments; it is created once in onCreate and reused
	 * for every save.
	 */
	private HealthyRecord hr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_archives);

		hr = new HealthyRecord();
		// 获取ActionBar
		ActionBar ab;
		// The custom bar, and with it the save and back controls, is set only on Honeycomb and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// 判断版本.
			ab = getActionBar();
			ab.setDisplayShowCustomEnabled(true);// 使自定义的普通View能在title栏显示，即actionBar.setCustomView能起作用
			ab.setDisplayShowHomeEnabled(false);// 不显示图标
			ab.setDisplayShowTitleEnabled(false);// 不显示标题
			ab.setCustomView(R.layout.actionbar_my_order);
			View v = ab.getCustomView();
			// 控件
			TextView tv_title = (TextView) v
					.findViewById(R.id.tv_actionbar_name);
			tv_title.setText("健康档案");
			ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
			TextView tv_add = (TextView) v.findViewById(R.id.tv_actionbar_add);
			tv_add.setText("保存");
			tv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 云端档案取回之前两页还没有建好，没有可保存的
					if (basicFragment == null)
						return;
					// 收集两个fragment中填写的档案信息
					basicFragment.getUserInfo(new OnUserInfo() {

						@Override
						public void getInfo(HealthyRecord healthyRecord) {
							// The basic page supplies height, weight and marital status, and the
							// habit page supplies the rest, so together the two callbacks fill
							// every uploaded field.
							hr.setUserHeight(healthyRecord.getUserHeight());
							hr.setUserWeight(healthyRecord.getUserWeight());
							hr.setUserMarry(healthyRecord.getUserMarry());
						}
					});
					habitFragment.getUserInfo(new OnUserInfo() {

						@Override
						public void getInfo(HealthyRecord healthyRecord) {
							hr.setUserSmoking(healthyRecord.getUserSmoking());
							hr.setUserDrinking(healthyRecord.getUserDrinking());
							hr.setUserEating(healthyRecord.getUserEating());
							hr.setUserSleeping(healthyRecord.getUserSleeping());
							hr.setUserCacation(healthyRecord.getUserCacation());
							hr.setUserTakeMedicine(healthyRecord
									.getUserTakeMedicine());
							hr.setUserScord(healthyRecord.getUserScord());
						}
					});
					// Reuses the dialog created in init with a new message; handler dismisses it
					// when upLoadData reports 1 or 3.
					pd.setMessage("正在保存...");
					pd.show();
					upLoadData(hr);
				}
			});
			// 图片的监听
			iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyArchivesActivity.this.finish();
				}
			});
		}
		// init must run before getData because it creates pd, which handler dismisses on every
		// message and the save action shows again.
		init();
		initLine();
		getData();
	}

	private void init() {
		// With no avatar file, the parent directories of that path are created and the default
		// avatar is shown.
		File cameraFile = new File(FileUtil.USER_HEAD_PATH);
		if (!cameraFile.exists()) {
			cameraFile.getParentFile().mkdirs();
			iv_head.setImageResource(R.drawable.user_head);
		} else {
			iv_head.setImageBitmap(BitmapFactory.decodeFile(cameraFile
					.getAbsolutePath()));
		}
		String name = (String) SharedPreferencesUtil.getParam(this, "nickname",
				"");
		// A stored nickname of the literal string "null" is treated as empty.
		if (!TextUtils.isEmpty(name) && !name.equals("null")) {
			tv_name.setText(name);
		} else {
			tv_name.setText("请填写昵称");
		}
		String sex = (String) SharedPreferencesUtil.getParam(this, "userSex",
				"男");
		// The defaults are "男" and 18 when nothing is stored; the cast needs the stored age to be
		// an Integer, and the sex/age line is set only for a usable sex value.
		int age = (Integer) SharedPreferencesUtil.getParam(this, "userAge", 18);
		if (!TextUtils.isEmpty(sex) && !"null".equals(sex))
			tv_sex_age.setText(sex + " " + age + "岁");
		
		// The basic tab starts highlighted to match page 0, which is shown first.
		tv_basic.setTextColor(getResources().getColor(R.color.color_theme));
		tv_basic.setOnClickListener(new MyOnClickListener(0));
		tv_habit.setOnClickListener(new MyOnClickListener(1));
		
		// Shown before getData runs. The handler dismisses it for every message.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取云端档案...");
		pd.show();
		
	}

	/**
	 * Message 1 is sent when the server keeps the upload, 3 when it fails.
	 */
	private void upLoadData(final HealthyRecord mHealthyRecord) {
		ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						HttpUtil util = new HttpUtil();
						boolean saved = util.upLoadHealthyRecord((String) SharedPreferencesUtil
								.getParam(MyArchivesActivity.this, "userTel",
										""), mHealthyRecord,
								HttpUtil.getCurrentTime());
						handler.sendEmptyMessage(saved ? 1 : 3);
					}
				});
	}

	private void getData() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				// This local hr shadows the field; the fetched record travels in msg.obj, while
				// the field stays the save buffer.
				HealthyRecord hr = util.getHealthyRecord(
						(String) SharedPreferencesUtil.getParam(
								MyArchivesActivity.this, "userTel", ""),
						HttpUtil.getCurrentTime());
				Message msg = new Message();
				msg.obj = hr;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * what 1 means the save finished: toast and close. what 3 means it failed: toast, and the
	 * edits stay. what 2 carries the fetched record: build both pages. pd is dismissed in each case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				Toast.makeText(MyArchivesActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				MyArchivesActivity.this.finish();
			} else if (msg.what == 3) {
				Toast.makeText(MyArchivesActivity.this, "保存失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				list = new ArrayList<Fragment>();
				basicFragment = new UserBasicFragment();
				habitFragment = new UserHabitFragment();
				
				HealthyRecord hr = (HealthyRecord) msg.obj;
			    
				// A null record only adds a toast; the pages are still built, with null stored in
				// their bundle.
				if(hr==null)
				{
					Toast.makeText(getApplicationContext(), "网络故障", Toast.LENGTH_SHORT).show();
				}
				
				Bundle bundle = new Bundle();

				// Both fragments share one bundle holding the same record under "healthyRecord".
				bundle.putSerializable("healthyRecord", hr);

				basicFragment.setArguments(bundle);
				habitFragment.setArguments(bundle);
				
				list.add(basicFragment);
				list.add(habitFragment);
				vp.setAdapter(new MyPageAdapter(getSupportFragmentManager(),
						list));
				vp.setCurrentItem(0);
				vp.setOnPageChangeListener(new MyPageChangeListener());
			}
		};
	};

	private void initLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// The cursor is half the screen wide, one tab; a 1080-pixel screen gives 540.
		mCursorWidth = screenW / 2;
		ViewGroup.LayoutParams params = tv_cursor.getLayoutParams();
		params.width = mCursorWidth;
		tv_cursor.setLayoutParams(params);
	}

	private void initViewPager() {
		list = new ArrayList<Fragment>();
		getLayoutInflater();
		basicFragment = new UserBasicFragment();
		habitFragment = new UserHabitFragment();
		list.add(basicFragment);
		list.add(habitFragment);

		vp.setAdapter(new MyPageAdapter(getSupportFragmentManager(), list));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}

	// 头标点击监听
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page number this tab title selects: 0 for basic, 1 for habits.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vp.setCurrentItem(index);
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With a 540-pixel cursor, moving from page 0 to 1 slides from x 0 to 540 and moving
			// back slides from 540 to 0; setFillAfter keeps the cursor at the end position.
			Animation animation = new TranslateAnimation(currIndex
					* mCursorWidth, position * mCursorWidth, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			tv_cursor.startAnimation(animation);
			// The title of the selected page takes the theme color and the other title takes the
			// normal color.
			if (position == 1) {
				tv_habit.setTextColor(getResources().getColor(
						R.color.color_theme));
				tv_basic.setTextColor(getResources().getColor(
						R.color.textcolor_normal));
			} else {
				tv_habit.setTextColor(getResources().getColor(
						R.color.textcolor_normal));
				tv_basic.setTextColor(getResources().getColor(
						R.color.color_theme));
			}
		}
	}
}
