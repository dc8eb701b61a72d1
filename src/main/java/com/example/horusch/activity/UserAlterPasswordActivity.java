/*
 * Lets a user set a new password after verification, using the phone number and verification code
 * that onCreate reads from the launching intent. onStart wires two checkboxes that switch each
 * password field between hidden and plain text. submit checks the two entries and then sends them
 * with the code to the server on a pool thread. The worker hands the server's reply text to the
 * main-thread handler, which closes the progress dialog and shows the reply. Only on the exact
 * reply "修改成功" does it also schedule, one second later, the move to the login screen, the
 * broadcast and finishing this page.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserAlterPasswordActivity extends Activity {
	@ViewById(R.id.cb_new)
	CheckBox cb_new;
	@ViewById(R.id.cb_new2)
	CheckBox cb_new2;
	@ViewById(R.id.et_new_pwd)
	EditText et_newPwd;
	@ViewById(R.id.et_new_pwd2)
	EditText et_newPwd2;
	/**
	 * Filled from the "userTel" and "userCode" extras in onCreate; if an extra is absent the field
	 * stays null and goes into the request unchanged.
	 */
	String tel;
	String code;

	/**
	 * Built while the activity is constructed, so messages are handled on the main thread; a
	 * message whose obj is null is ignored and leaves the progress dialog showing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				pd.cancel();
				Toast.makeText(UserAlterPasswordActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_alter_password);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "修改密码");
		pd = new ProgressDialog(this);
		//获取传过来的手机号和验证码
		Intent intent = getIntent();
		tel = intent.getStringExtra("userTel");
		code = intent.getStringExtra("userCode");
	}

	@Override
	protected void onStart() {
		super.onStart();
		//cb_new监听事件
		cb_new.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//当cb_new选择的时候执行以下代码
				if (isChecked) {
					// The visible-password variation shows the characters; changing the input type
					// can move the cursor, so the step after the if puts it back at the end of the
					// text.
					et_newPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et_newPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				et_newPwd.setSelection(et_newPwd.getText().length());
			}
		});
		cb_new2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					et_newPwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et_newPwd2.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				et_newPwd2.setSelection(et_newPwd2.getText().length());
			}
		});
	}

	public void submit(View v) {
		final String newPwd = et_newPwd.getText().toString();
		final String newPwd2 = et_newPwd2.getText().toString();

		// Length counts characters, so "12345" is rejected and "123456" passes on to the match
		// check against the confirmation field.
		if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
			Toast.makeText(this, "请输入至少6位新密码！", Toast.LENGTH_SHORT).show();
		} else if (!newPwd.equals(newPwd2)) {//输入的两次密码不一样时
			Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		} else {//两次输入的密码一致，向服务器发送请求
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("请稍后...");
			pd.setCancelable(true);
			pd.show();
			ThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					HttpUtil httpUtil = new HttpUtil();
					// The request carries the app key, phone number, new password, verification
					// code and current time; the returned text becomes the toast message either
					// way.
					String result = httpUtil.retrieve(RigisterDoctorWithUser.APPKEY,
							tel, newPwd, code, HttpUtil.getCurrentTime());
					if (result.equals("修改成功")) {
						msg.obj = result;
						// Posted before the toast message is sent but run 1000 ms later, so the
						// success toast appears first; REORDER_TO_FRONT brings an existing login
						// screen forward rather than stacking a new one.
						handler.postDelayed(new Runnable() {
							public void run() {
								// 密码修改成功后，跳到LoginActivity
								Intent intent = new Intent();
								intent.putExtras(new Bundle());// 设置参数
								intent.setClass(UserAlterPasswordActivity.this,
										LoginActivity_.class);// 设置源活动和目标活动
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								sendBroadcast(new Intent("com.tabhost"));
								finish();
							};
						}, 1000);
					} else {
						msg.obj = result;
					}
					handler.sendMessage(msg);
				}
			});
		}
	}
}
