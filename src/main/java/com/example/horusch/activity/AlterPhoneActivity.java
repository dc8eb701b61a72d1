/*
 * Changes the signed-in user's phone number through SMS verification. getCode checks the new
 * number and asks SMSSDK for a code in zone 86, while countdown locks the button for 60 seconds.
 * submit posts the stored old number ("userTel"), the new number and the code; on error 200 it
 * saves the new number and closes. The SMS receiver registered in onCreate, the countdown and the
 * tagged requests are all released in onDestroy.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.example.horusch.utils.SharedPreferencesUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class AlterPhoneActivity extends Activity {
	@ViewById(R.id.bt_retrieve_getCode)
	Button bt_getCode;
	@ViewById(R.id.et_retrieve_tel)
	EditText et_tel;
	@ViewById(R.id.et_retrieve_code)
	EditText et_code;
	 SMSBroadcastReceiver sms;
	private ProgressDialog pd;

	/**
	 * Shows msg.obj as a short toast and also carries the countdown ticks, so removing countdown
	 * from this handler stops the timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(AlterPhoneActivity.this, (String) msg.obj,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * secondsLeft counts down from 60. The button shows "60秒后重发" through "1秒后重发" and is re-enabled
	 * when it hits 0, then it goes back to 60 for the next request.
	 */
	int secondsLeft = 60;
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
				// Disabling the button on every tick keeps it locked for the whole 60 s, so no
				// second code can be requested until the count reaches 0.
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
		setContentView(R.layout.activity_alter_phone);

		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "修改手机号码");

		// Looks up the same ids as the @ViewById fields, so these fields are set as soon as
		// setContentView returns.
		et_tel = (EditText) findViewById(R.id.et_retrieve_tel);
		et_code = (EditText) findViewById(R.id.et_retrieve_code);
		bt_getCode = (Button) findViewById(R.id.bt_retrieve_getCode);

		/** 短信监听 */
		sms = new SMSBroadcastReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired. The
		// listener ignores the message, so the code is read only from et_code.
		registerReceiver(sms, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		sms.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

			@Override
			public void onReceived(String message) {
			}
		});
	}

	/** 获取验证码 */
	@Click(R.id.bt_retrieve_getCode)
	void getCode(View v) {
		String tel = et_tel.getText().toString();
		// Needs exactly 11 characters: a 10-digit entry is rejected with a toast, and neither the
		// SMS request nor the countdown starts.
		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
		} else {
			// Posting countdown runs its first tick at once, which disables the button before the
			// user can tap again.
			SMSSDK.getVerificationCode("86", tel);

			/** 倒计时 */
			handler.post(countdown);
		}

	}

	/**
	 * 提交
	 * */
	@Click(R.id.bt_retrieve_submit)
	void submit() {
		String tel = et_tel.getText().toString();
		String code = et_code.getText().toString();

		// The phone rule is the same as in getCode; the code itself only has to be non-empty, with
		// no length check.
		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(this, "请输入11位手机号！", Toast.LENGTH_SHORT).show();
		} else {

			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
			} else {
				pd = new ProgressDialog(this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("正在修改");
				// Cancelable: backing out of the spinner cancels the requests tagged with this
				// activity, including the save below.
				pd.setCancelable(true);
				pd.show();
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						OkHttpUtils.getInstance().cancelTag(AlterPhoneActivity.this);
					}
				});

				// 修改并保存
				OkHttpUtils
						.post("https://data.abc.example/index.php/Login/save_mobile")
						.tag(this)
						.params(
								"mobile",
								SharedPreferencesUtil.getParam(this,
										"userTel", "") + "")
						.params("zone", "86")
						.params("appkey",
								"YOUR_SMSSDK_APP_KEY")
						.params("sign", Config.SIGN)
						.params("phone", tel).params("code", code)
						.connTimeOut(2000)
						.cacheKey("cacheKey")
						.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
						.execute(new StringCallback() {
							@Override
							public void onResponse(boolean isFromCache, String s,
									Request request, Response response) {
								// With FIRST_CACHE_THEN_REQUEST the callback can arrive first with
								// cached content; returning on isFromCache means only the network
								// reply dismisses the dialog and is acted on. The request sends
								// the stored "userTel" as mobile (turned into a String by + "")
								// and the new number as phone, with a 2000 ms connect timeout.
								if (isFromCache)
									return;
								pd.dismiss();

								try {
									// Expects an object whose "error" is a numeric string and
									// whose "msg" is text: error 200 means success, and any other
									// number shows msg. Input that is not JSON shows the busy
									// toast instead.
									JSONObject jsonO = new JSONObject(s);
									int error = Integer.valueOf(jsonO
											.getString("error"));
									String msg = jsonO.getString("msg");

									/**
									 * 修改成功,关闭当前页面
									 */
									if (error == 200) {
										// Saving the new number makes it the "mobile" sent by any
										// later change.
										SharedPreferencesUtil.setParam(AlterPhoneActivity.this, "userTel", tel);
										Toast.makeText(AlterPhoneActivity.this, "修改成功",
												Toast.LENGTH_SHORT).show();
										finish();
										finish();
									} else {
										Toast.makeText(AlterPhoneActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(AlterPhoneActivity.this, "网络繁忙，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}

							}
						});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering, cancelling tagged requests and removing countdown stop callbacks that
		// would otherwise reach this destroyed activity.
		unregisterReceiver(sms);
		OkHttpUtils.getInstance().cancelTag(this);
		handler.removeCallbacks(countdown);
	}

}
