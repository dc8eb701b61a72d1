/*
 * Login screen. Once both fields are filled, it shows a spinner, runs HttpUtil.login on a pool
 * thread and passes the server's String reply to a main-thread Handler. The Handler dismisses the
 * spinner and shows the reply; only on "登录成功" does it open the gesture lock screen and close this
 * one. The screen also links to password retrieval and to registration.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 登录
 */
@EActivity
public class LoginActivity extends Activity {
	@ViewById(R.id.et_login_tel)
	EditText et_tel;
	@ViewById(R.id.et_login_pwd)
	EditText et_pwd;
	/**
	 * The dialog is created once in onCreate and reused for every attempt. The handler dismisses
	 * it after every reply, success or not.
	 */
	ProgressDialog pd;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissing first means a failed login leaves the form usable for another try.
			pd.dismiss();
			String result = (String) msg.obj;
			Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
			// 登录成功，进入手势密码
			if ("登录成功".equals(result)) {
				Intent intent = new Intent(LoginActivity.this, GestureLockActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing GestureLockActivity
				// in the task instead of stacking a second copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "登录");
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在登录...");
	}

	@Click(R.id.bt_login)
	void login() {
		final String tel = et_tel.getText().toString();
		final String pwd = et_pwd.getText().toString();
		// If either field is empty, the method stops here before the spinner shows, so no request
		// is sent.
		if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入手机号和密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		pd.show();
		// 服务器核对手机号和密码，成功时写入用户信息
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Message msg = new Message();
				msg.obj = httpUtil.login(LoginActivity.this, tel, pwd,
						HttpUtil.getCurrentTime());
				handler.sendMessage(msg);
			}
		});
	}

	@Click(R.id.tv_retrieve)
	void retrieve() {
		startActivity(new Intent(this, RetrieveActivity_.class));
	}

	public void register(View v) {
		startActivity(new Intent(this, RigisterDoctorWithUser_.class));
	}
}
