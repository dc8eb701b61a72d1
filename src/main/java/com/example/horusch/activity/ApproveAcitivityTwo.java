/*
 * Second step of doctor certification. It checks three code fields, then on a pool thread sends
 * them to the server together with the first step's bundle values, the photo file and the stored
 * user phone. A main-thread Handler shows the server's reply, and the screen closes only when that
 * reply equals "提交成功".
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 填写证件编号，连同上一步的信息和照片一起提交认证
 */
@EActivity
public class ApproveAcitivityTwo extends Activity {
	@ViewById(R.id.et_practition_code)
	EditText etPractitionCode;
	@ViewById(R.id.et_qualification_code)
	EditText etQualificationCode;
	@ViewById(R.id.et_id_code)
	EditText etIdCode;
	/** 上一步填写的信息 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appprove_two);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "认证信息");
		// The first step's extras must carry name, sex, city, hospital, departments, jobTitle,
		// departmentPhone and pathImage, because submit reads each of them.
		bundle = getIntent().getExtras();
	}

	@Click(R.id.btn_next)
	void submit() {
		final String practitionCode = etPractitionCode.getText().toString();
		final String qualificationCode = etQualificationCode.getText().toString();
		final String idCode = etIdCode.getText().toString();
		// Fields are checked in screen order and only the first empty one is reported and focused.
		// For example, with both the practice and qualification codes empty, the user sees only
		// "请输入执业证编号".
		if (TextUtils.isEmpty(practitionCode)) {
			Toast.makeText(this, "请输入执业证编号", Toast.LENGTH_SHORT).show();
			etPractitionCode.requestFocus();
		} else if (TextUtils.isEmpty(qualificationCode)) {
			Toast.makeText(this, "请输入资格证编号", Toast.LENGTH_SHORT).show();
			etQualificationCode.requestFocus();
		} else if (TextUtils.isEmpty(idCode)) {
			Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
			etIdCode.requestFocus();
		} else {
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The phone number stored under "userTel" identifies the user. It falls back
					// to "" when nothing is stored.
					String tel = (String) SharedPreferencesUtil.getParam(ApproveAcitivityTwo.this, "userTel", "");
					HttpUtil util = new HttpUtil();
					Message msg = new Message();
					// approve runs the network request here, off the UI thread, and its String
					// result becomes msg.obj for the handler.
					msg.obj = util.approve(tel, bundle.getString("name"), bundle.getString("sex"),
							bundle.getString("city"), bundle.getString("hospital"), bundle.getString("departments"),
							bundle.getString("jobTitle"), bundle.getString("departmentPhone"), practitionCode,
							qualificationCode, idCode, new File(bundle.getString("pathImage")), HttpUtil.getCurrentTime());
					handler.sendMessage(msg);
				}
			});
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply is shown as-is, whether it reports success or failure.
			String result = (String) msg.obj;
			Toast.makeText(ApproveAcitivityTwo.this, result, Toast.LENGTH_SHORT).show();
			// 提交成功才关闭，否则留在本页可以重试
			if ("提交成功".equals(result)) {
				finish();
			}
		}
	};
}
