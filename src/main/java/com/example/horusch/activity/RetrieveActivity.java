/*
 * Lets a user confirm a phone number by SMS code before changing a password. getCode checks for an
 * 11-digit number, asks SMSSDK to send a code for zone 86 and starts a 60-second countdown on the
 * button, which is driven through handler. A receiver registered in onCreate copies text from
 * incoming SMS into the code field. submit posts the phone and code to a verify endpoint and, when
 * the reply's error value is 200, opens UserAlterPasswordActivity_ with both values. onDestroy
 * unregisters the receiver and stops the countdown.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.example.horusch.R;
import com.example.horusch.SMSBroadcastReceiver;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.Config;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class RetrieveActivity extends Activity {

	@ViewById(R.id.et_retrieve_tel)
	EditText et_tel;
	@ViewById(R.id.et_retrieve_code)
	EditText et_code;
	@ViewById(R.id.bt_retrieve_getCode)
	Button bt_getCode;
	SMSBroadcastReceiver sms;
	private ProgressDialog pd;
	/**
	 * Main-thread handler: a message whose obj is a String is shown as a short toast, and the
	 * countdown is also scheduled on it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			Toast.makeText(RetrieveActivity.this, s, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Counts down from 60 and is set back to 60 when the countdown ends, so each new countdown
	 * starts full.
	 */
	int secondsLeft = 60;
	/**
	 * Each run shows the current value, then decrements it and reposts itself one second later, so
	 * the button reads 60 down to 1 over about 59 seconds; the run after that sees 0, restores the
	 * label and look and makes the button clickable again.
	 */
	Runnable countdown = new Runnable() {

		@Override
		public void run() {
			if (secondsLeft <= 0) {
				bt_getCode.setText("获取验证码");
				bt_getCode.setBackgroundResource(R.drawable.bg_bt_login);
				bt_getCode.setClickable(true);
				secondsLeft = 60;
				handler.removeCallbacks(countdown);
			} else {
				// The button stays unclickable during the countdown, so getCode cannot start a
				// second countdown or request another code until it ends.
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
		setContentView(R.layout.activity_retrieve);
		ActionBarUtil util = new ActionBarUtil(RetrieveActivity.this);
		util.setActionBar(getActionBar(), "修改密码");
		et_tel = (EditText) findViewById(R.id.et_retrieve_tel);
		et_code = (EditText) findViewById(R.id.et_retrieve_code);
		bt_getCode = (Button) findViewById(R.id.bt_retrieve_getCode);
		// The receiver is registered before its listener is set, so an SMS that arrives in between
		// has no listener yet.
		sms = new SMSBroadcastReceiver();

		this.registerReceiver(sms, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		sms.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
				et_code.setText(message);
			}
		});
	}

	@Click(R.id.bt_retrieve_getCode)
	void getCode(View view) {

		String tel = et_tel.getText().toString();
		// Numbers that are empty or not exactly 11 characters get a toast and trigger no SMS
		// request and no countdown.
		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
		} else {
			SMSSDK.getVerificationCode("86", tel);
			// post runs the first tick right away, which shows 60 and disables the button.
			handler.post(countdown);
		}
	}

	@Click(R.id.bt_retrieve_submit)
	void submit() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		// Both values are final because the HTTP callback captures them and forwards them to the
		// next screen.
		final String tel = et_tel.getText().toString();
		final String code = et_code.getText().toString();

		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(this, "请输入11位手机号！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "https://data.app.example/index.php/Login/verify";

		OkHttpUtils.post(url)
				.params("appkey", "YOUR_APP_KEY")
				.params("sign", Config.SIGN)
				.params("phone", tel)
				.params("code", code)
				.params("zone", "86")
				.execute(new StringCallback() {

					@Override
					public void onResponse(boolean isFromCache, final String s,
							Request request, Response response) {

						try {
							JSONObject jsonO = new JSONObject(s);
							// The "error" field arrives as a string and is parsed to an int; 200
							// is success, and any other value shows the server's msg.
							int error = Integer.valueOf(jsonO.getString("error"));
							String msg = jsonO.getString("msg");
							if (200 == error) {
								Intent intent = new Intent();
								intent.setClass(RetrieveActivity.this,
										UserAlterPasswordActivity_.class);
								intent.putExtra("userTel", tel);
								intent.putExtra("userCode", code);
								startActivity(intent);
								// finish removes this screen, so Back from the password screen
								// does not return here.
								finish();

							} else {
								Toast.makeText(RetrieveActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// Replies that are not JSON, or lack "error" or "msg", end here with a
							// generic busy-network toast.
							e.printStackTrace();
							Toast.makeText(RetrieveActivity.this, "网络繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here and the pending tick is removed, so the countdown does
		// not keep touching the button after the activity is destroyed.
		this.unregisterReceiver(sms);
		handler.removeCallbacks(countdown);
	}
}
