/*
 * Collects user feedback text and uploads it off the main thread. submit rejects empty input;
 * otherwise it shows a progress dialog and hands the text to a ThreadPool task. That task calls
 * HttpUtil.upLoadAdvise with the current time and sends the result string to handler. On the main
 * thread, handler closes the dialog and, if the result is non-empty, toasts it and closes the
 * screen.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class UserAdviseActivity extends Activity {

	EditText et_advise;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_advise);
		ActionBarUtil util = new ActionBarUtil(UserAdviseActivity.this);
		util.setActionBar(getActionBar(), "意见反馈");
		et_advise = (EditText) findViewById(R.id.et_advise);

		// Created once and reused, so every submit shows the same dialog, and handler cancels that
		// same dialog.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在上传...");
	}

	public void submit(View view) {
		// Only an exactly empty string is rejected; whitespace-only text is still uploaded.
		if (et_advise.getText().toString().isEmpty()) {
			Toast.makeText(UserAdviseActivity.this, "请输入内容", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 获得内容，上传至服务器
			pd.show();
			uploadAdvise(et_advise.getText().toString());
		}

	}

	private void uploadAdvise(final String comment) {
		// The network call runs on a pool thread, and its result reaches the UI only through
		// handler's message.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				String result = util.upLoadAdvise(comment,
						HttpUtil.getCurrentTime());
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. An
	 * empty or null result only closes the dialog and keeps the screen open so the user can retry.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.cancel();
			String result = (String) msg.obj;
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(UserAdviseActivity.this, result,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

}
