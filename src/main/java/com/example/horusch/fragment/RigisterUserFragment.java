/*
 * Collects a phone number, SMS code and password, then registers the account on a background
 * thread. getCode checks the number, asks the SMS SDK for a code and starts the countdown, which
 * reposts itself on the handler each second and keeps the code button disabled. register checks
 * the inputs in order, shows a progress dialog and passes the server's reply to the handler. The
 * handler hides the dialog and shows the reply as a toast.
 */
package com.example.horusch.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.example.horusch.R;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

/**
 * 用户注册页。医生注册页只换布局、控件id和账号类型。
 */
public class RigisterUserFragment extends Fragment {
	/**
	 * Subclass constructors overwrite these three fields, and that happens before onCreateView
	 * reads them.
	 */
	int layout = R.layout.fragmnet_rigister_user;
	// 手机号、验证码、获取验证码、密码、确认密码、注册
	int[] ids = { R.id.et_register_tel, R.id.et_register_code, R.id.bt_getcode,
			R.id.et_register_pwd, R.id.et_register_pwd2, R.id.bt_register };
	/**
	 * The account type is passed unchanged to the server in register.
	 */
	String type = "user";

	EditText et_tel, et_code, et_pwd, et_pwd2;
	Button bt_getCode;
	ProgressDialog pd;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			String result = (String) msg.obj;
			Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			// 注册成功，回到登录页
			if ("注册成功".equals(result)) {
				getActivity().finish();
			}
		}
	};

	// 60秒后才可重发验证码
	int secondsLeft = 60;
	Runnable countdown = new Runnable() {

		@Override
		public void run() {
			// Trace: the first run shows 60 and counts down, so the button displays 60 to 1 over
			// 60 seconds. This branch then re-enables it and resets the counter for the next
			// request.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		et_tel = (EditText) view.findViewById(ids[0]);
		et_code = (EditText) view.findViewById(ids[1]);
		bt_getCode = (Button) view.findViewById(ids[2]);
		et_pwd = (EditText) view.findViewById(ids[3]);
		et_pwd2 = (EditText) view.findViewById(ids[4]);
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在注册...");
		bt_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		view.findViewById(ids[5]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		return view;
	}

	void getCode() {
		String tel = et_tel.getText().toString();
		// Only emptiness and length are checked here, so any 11 characters pass.
		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(getActivity(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
		} else {
			SMSSDK.getVerificationCode("86", tel);
			handler.post(countdown);
		}
	}

	void register() {
		final String tel = et_tel.getText().toString();
		final String code = et_code.getText().toString();
		final String pwd = et_pwd.getText().toString();
		if (TextUtils.isEmpty(tel) || tel.length() != 11) {
			Toast.makeText(getActivity(), "请输入11位手机号！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6) {
			Toast.makeText(getActivity(), "请输入至少6位密码！", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(et_pwd2.getText().toString())) {
			Toast.makeText(getActivity(), "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		} else {
			pd.show();
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Message msg = new Message();
					// The request time and account type go to the server along with the form
					// values. The returned string, whatever it is, becomes the toast text.
					msg.obj = httpUtil.register(tel, pwd, code, type,
							HttpUtil.getCurrentTime());
					handler.sendMessage(msg);
				}
			});
		}
	}
}
