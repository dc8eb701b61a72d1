/*
 * Binds a phone number by requesting a verification code from a background thread through
 * HttpUtil, which returns a sessionId. A 60-second countdown runnable on the handler disables the
 * code button and relabels it every second. The same handler shows Toast messages whose obj is a
 * String.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.HttpUtil;

/**
 * 电话绑定
 */
public class BindTelActivity extends Activity {

	EditText et_tel;// 手机号输入框
	EditText et_code;// 验证码输入框
	Button bt_getCode;// 获取验证码按钮
	/**
	 * This field is written from the request thread, not the main thread.
	 */
	String sessionId;//请求验证码后获取的sessionId
	ProgressDialog pd;

	/**
	 * Messages sent here must carry a String in obj because handleMessage casts it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(BindTelActivity.this, (String) msg.obj,
					Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * The count is reset to 60 when it reaches zero so that the next request starts a full
	 * countdown.
	 */
	int secondsLeft = 60;
	Runnable countdown = new Runnable() {

		@Override
		public void run() {
			// The first run shows "60秒后重发" and moves to 59. After 60 runs the count is 0, and the
			// next run restores the button.
			if (secondsLeft <= 0) {
				bt_getCode.setText("获取验证码");
				bt_getCode.setBackgroundResource(R.drawable.bg_bt_login);
				bt_getCode.setClickable(true);
				secondsLeft = 60;
				handler.removeCallbacks(countdown);
			} else {
				bt_getCode.setClickable(false);
				bt_getCode.setBackgroundResource(R.drawable.bg_btn_gray);
				bt_getCode.setText(secondsLeft + "秒后重发");
				secondsLeft--;
				handler.postDelayed(countdown, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_tel);

		et_tel = (EditText) findViewById(R.id.et_register_tel);
		et_code = (EditText) findViewById(R.id.et_register_code);
		bt_getCode = (Button) findViewById(R.id.bt_getcode);
		pd = new ProgressDialog(this);

	}

	public void getCode(View v) {

		final String tel = et_tel.getText().toString();
		// 启动子线程向服务器请求验证码
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The empty-number message goes through the handler because this code runs off the
				// main thread.
				if (TextUtils.isEmpty(tel)) {
					msg.obj = "请输入手机号！";
					handler.sendMessage(msg);
				} else {
					// 启动定时器，按钮60秒后才可重发
					handler.post(countdown);
					HttpUtil httpUtil = new HttpUtil();
					// 发送验证码
					sessionId = httpUtil.getCode(tel,HttpUtil.getCurrentTime());

				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown posts are dropped so they do not touch the button after destruction.
		handler.removeCallbacks(countdown);
	}
}
