/*
 * Lists the user's own evaluations. onCreate sets the title and calls getData, which shows a
 * progress dialog and fetches on a pool thread a list of Doctor items for the phone number stored
 * under "userTel". The handler closes the dialog, then either shows the empty-state layout when
 * the list is null or empty, or hides that layout and binds the list to a UserEstimateAdapter.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.horusch.R;
import com.example.horusch.adapter.UserEstimateAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户评价界面
 */
@EActivity
public class UserEstimateActivity extends Activity {
	@ViewById(R.id.lv_user_estimate)
	ListView lv;
	@ViewById(R.id.ll_user_estimate)
	LinearLayout ll_user_estimate;
	ProgressDialog pd;
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			pd.cancel();
			List<Doctor> mList = (List<Doctor>) msg.obj;
			// 如果用户没有评价，那么显示提示布局
			if (mList == null || mList.size() == 0) {
				if (mList == null || mList.size() <= 0) {
					ll_user_estimate.setVisibility(View.VISIBLE);
				}
			} else {
				ll_user_estimate.setVisibility(View.GONE);
				lv.setAdapter(new UserEstimateAdapter(UserEstimateActivity.this,
						mList));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_estimate);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "我的评价");
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pd is created by getData, which onCreate always calls, so it exists here; dismissing
		// keeps the dialog from staying attached if the page closes while the request is pending.
		pd.dismiss();
	}

	private void getData() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		pd.show();
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				// The phone number stored under "userTel" is what identifies the user to the
				// evaluation query.
				String userName = (String) SharedPreferencesUtil.getParam(
						UserEstimateActivity.this, "userTel", "");
				List<Doctor> list = httpUtil.getEstimateList(userName,
						HttpUtil.getCurrentTime());
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}
}
