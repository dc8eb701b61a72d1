/*
 * Collects a doctor's name, hospital and code, sends them with the stored phone number to
 * HttpUtil.Identify on a ThreadPool worker, and shows the reply text as a toast. On success the
 * user ID taken from the reply is saved with an identified flag. The handler then opens
 * DataBaseActivity on a doctor-management page for that ID and closes this screen. Name and
 * hospital are prefilled from preferences.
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
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class IdentifyActivity extends Activity {

	@ViewById(R.id.et_identify_name)
	EditText et_name;
	@ViewById(R.id.et_identify_hospital)
	EditText et_hospital;
	@ViewById(R.id.et_identify_code)
	EditText et_code;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		ActionBarUtil util = new ActionBarUtil(IdentifyActivity.this);
		util.setActionBar(getActionBar(), "医生认证");
		String hospital = (String) SharedPreferencesUtil.getParam(this, "sweep_hospital", "");
		String name = (String) SharedPreferencesUtil.getParam(this, "name", "");
		// A stored literal "null" string is not copied into the field; an empty default just sets
		// empty text.
		if (!"null".equals(hospital)) {
			et_hospital.setText(hospital);
		}
		if (!"null".equals(name)) {
			et_name.setText(name);
		}
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在认证...");
		// The dialog can be dismissed by the user; the handler dismisses it again once the reply
		// arrives.
		pd.setCancelable(true);
	}

	public void submit(View view) {
		pd.show();
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String name = et_name.getText().toString();
				String hospital = et_hospital.getText().toString();
				String code = et_code.getText().toString();
				Message msg = new Message();
				// All three fields must be non-empty before any request is made; otherwise the
				// worker sends only a prompt message.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(hospital) && !TextUtils.isEmpty(code)) {
					HttpUtil util = new HttpUtil();
					String tel = (String) SharedPreferencesUtil.getParam(IdentifyActivity.this, "userTel", "");
					String content = util.Identify(tel, name,hospital, code,HttpUtil.getCurrentTime());
					String msgStr = "";
					// A reply containing "&" is read as message&userId; for example "认证成功&42"
					// gives the message "认证成功" and the user ID "42". A reply without "&" is passed
					// on whole.
					if (content != null && content.contains("&")) {
						msgStr = content.split("&")[0];
						String userId = content.split("&")[1];
						// The identified flag and user ID are saved only for the exact success
						// message.
						if (msgStr.equals("认证成功")) {
							SharedPreferencesUtil.setParam(IdentifyActivity.this, "isIdentify", true);
							SharedPreferencesUtil.setParam(IdentifyActivity.this, "userId", userId);
						}
					} else {
						msgStr = content;
					}
					msg.obj = msgStr;
					handler.sendMessage(msg);
				} else {
					msg.obj = "请填写完整";
					handler.sendMessage(msg);
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			String result = (String) msg.obj;
			Toast.makeText(IdentifyActivity.this, result, Toast.LENGTH_SHORT).show();
			if ("认证成功".equals(result)) {
				// Reads back the ID saved by the worker, falling back to "100" when none is
				// stored. The ID is appended to the page URL as its userid parameter.
				String userId = (String) SharedPreferencesUtil.getParam(IdentifyActivity.this, "userId", "100");
				Intent intent = new Intent(IdentifyActivity.this, DataBaseActivity.class);
				intent.putExtra("hospital_url", "http://server.example/index.php?m=content&c=doc_rz&a=data_analysis&userid="+userId);
				intent.putExtra("hospital_name", "医生管理");
				startActivity(intent);
				// finish closes this screen after DataBaseActivity starts, so Back does not return
				// to the form.
				finish();
			}
		}
	};
}
