/*
 * Lists the doctors the user has rated. onCreate sets up item clicks and calls getData, which
 * shows a spinner and fetches the list for the stored phone number on a pool thread. The
 * main-thread Handler cancels the spinner and either fills the list or, for a null or empty
 * result, shows the hint layout. Tapping a doctor opens DoctorFamousActivity_ with that doctor's
 * link, point and id.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.horusch.R;
import com.example.horusch.adapter.DoctorAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的医生：用户评价过的医生
 */
@EActivity
public class MyDoctorActivity extends Activity {
	@ViewById(R.id.lv_my_doctor)
	ListView lv;
	@ViewById(R.id.ll_my_doctor)
	LinearLayout ll_my_doctor;
	ProgressDialog pd;
	/**
	 * The Handler is created with the activity, so the list and layout updates here run on the
	 * main thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			pd.cancel();
			// A null reply and an empty list lead to the same hint layout. Only a non-empty list
			// replaces the adapter.
			List<Doctor> mList = (List<Doctor>) msg.obj;
			// 没有评价过医生时显示提示布局
			if (mList == null || mList.size() == 0) {
				ll_my_doctor.setVisibility(View.VISIBLE);
			} else {
				ll_my_doctor.setVisibility(View.GONE);
				lv.setAdapter(new DoctorAdapter(MyDoctorActivity.this, mList));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "我的医生");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's Doctor is read back from the adapter, so the extras always match the
				// row that was tapped.
				Doctor doc = (Doctor) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyDoctorActivity.this,
						DoctorFamousActivity_.class);
				Bundle bundle = new Bundle();
				bundle.putString("docUri", doc.getDocLink());
				bundle.putString("docPoint", doc.getDocPoint());
				bundle.putString("docId", doc.getDocId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// getData creates pd, which onDestroy dismisses, so getData must run in onCreate before
		// the activity can be destroyed.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window when the user
		// leaves before the reply arrives.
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
				String tel = (String) SharedPreferencesUtil.getParam(
						MyDoctorActivity.this, "userTel", "");
				Message msg = new Message();
				// getEstimateList is called with the "userTel" value, or "" if none is stored.
				msg.obj = httpUtil.getEstimateList(tel, HttpUtil.getCurrentTime());
				handler.sendMessage(msg);
			}
		});
	}
}
