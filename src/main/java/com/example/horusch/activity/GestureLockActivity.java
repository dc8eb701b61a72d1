/*
 * Draws a gesture lock that either sets up a new pattern or unlocks the app, chosen by the
 * "firstLock" preference, which is true when absent. In setup mode the first gesture becomes the
 * view's key, and the second is judged against it through the success flag GestureLockView
 * reports; a match saves the pattern and clears firstLock. In unlock mode the saved
 * "userGestureLock" key is loaded into the view. Three failed attempts, or the forget link, lead
 * to goLogin, which resets the stored lock so that the next launch starts setup again.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.customview.GestureLockView;
import com.example.horusch.utils.SharedPreferencesUtil;

/**
 *@Description:手势密码
 */
public class GestureLockActivity extends Activity {

	TextView tv_text, tv_forget;
	// 手势密码控件
	GestureLockView gv;
	// 是否为第一次设置手势密码
	boolean isFirstLock;
	// 用户手势密码
	String key;
	// 登录的次数
	int triesLeft = 3;
	// 建立手势密码的次数
	int inputTimes = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		// 初始化
		init();
		// 点击重置手势密码
		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In setup mode the link restarts setup: clearing the key and resetting inputTimes
				// to 1 makes the next gesture a new first entry.
				if (isFirstLock) {
					tv_text.setTextColor(Color.parseColor("#ffffff"));
					tv_text.setText("请输入手势密码");
					gv.setKey("");
					inputTimes = 1;
				} else {
					goLogin();
				}
			}
		});
		
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void OnGestureFinish(boolean success, String currentKey) {
				// 若是第一次设置手势密码
				if (isFirstLock) {
					// 建立手势密码一次
					if (inputTimes == 1) {
						// The first entry is kept only in the view, not in preferences, so leaving
						// the screen at this point saves nothing.
						gv.setKey(currentKey);
						tv_text.setText("请再次输入手势密码");
						inputTimes++;
						// 建立手势密码二次
					} else {
						confirmNewKey(success, currentKey);
					}

					// 不是第一次,直接登录.
				} else {
					unlock(success);
				}
			}
		});
	}

	private void init() {
		isFirstLock = (Boolean) SharedPreferencesUtil.getParam(this,
				"firstLock", true);
		key = (String) SharedPreferencesUtil.getParam(this, "userGestureLock",
				"");
		gv = (GestureLockView) findViewById(R.id.glv);
		// 设置正确的手势密码
		gv.setKey(key);
		tv_text = (TextView) findViewById(R.id.tv_lock_text);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		if (isFirstLock) {
			tv_forget.setText("重新设置");
		}
	}

	// 首次设置手势密码
	private void confirmNewKey(boolean success, String currentKey) {
		// Preferences are written after startActivity but before finish. On a mismatch inputTimes
		// stays at 2, so each retry is compared with the same first entry until the link resets
		// it.
		if (success) {
			tv_text.setText("设置成功");
			tv_text.setTextColor(Color.parseColor("#ffffff"));
			Intent intent = new Intent();
			intent.setClass(this, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// 保存数据
			SharedPreferencesUtil.setParam(this, "userGestureLock", currentKey);
			SharedPreferencesUtil.setParam(this, "firstLock", false);
			finish();
		} else {
			// 两次手势密码输入不一致,重新设置
			tv_text.setText("输入有误,请重试");
			tv_text.setTextColor(Color.parseColor("#ff2a00"));
		}
	}

	// 登录系统
	private void unlock(boolean success) {
		if (success) {
			Intent intent = new Intent();
			intent.setClass(this, TabHostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// triesLeft starts at 3, so the first two failures show 2 and then 1 tries left, and
			// the third failure reaches 0 and calls goLogin.
			triesLeft--;
			if (triesLeft <= 0) {
				goLogin();
			} else {
				tv_text.setText("输入有误,您还可以输入" + triesLeft + "次");
				tv_text.setTextColor(Color.parseColor("#ff2a00"));
			}
		}
	}

	/**
	 * Clears the saved pattern and password and sets firstLock back to true, so the next opening
	 * of this screen runs setup. CLEAR_TOP removes activities above an existing LoginActivity_
	 * instance, and finish closes this screen.
	 */
	private void goLogin() {
		// 清空缓存
		SharedPreferencesUtil.setParam(this, "userGestureLock", "");
		SharedPreferencesUtil.setParam(this, "firstLock", true);
		SharedPreferencesUtil.setParam(this, "userPwd", "");
		// 跳其他界面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(this, LoginActivity_.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
