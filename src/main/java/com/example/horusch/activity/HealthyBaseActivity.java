/*
 * Loads a hospital list off the main thread and shows it in a list inside a scroll view. getData
 * shows a spinner dialog and runs HttpUtil.getHospitalList on the shared ThreadPool. The result
 * travels as msg.obj to handler, which runs on the main thread. The handler dismisses the dialog,
 * fills the list, and wires item clicks to open DataBaseActivity for the chosen hospital.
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
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.HospitalAdapter;
import com.example.horusch.bean.Hospital;
import com.example.horusch.customview.ListViewForScrollView;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import java.util.List;

/**
 *@Description:健康智库列表
 */
public class HealthyBaseActivity extends Activity {
	ListViewForScrollView lv;
	ScrollView sv;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_base);
		ActionBarUtil abUtil = new ActionBarUtil(this);
		abUtil.setActionBar(getActionBar(), "健康智库");
		sv = (ScrollView) findViewById(R.id.sv_health);
		lv = (ListViewForScrollView) findViewById(R.id.lv_healthy_base);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		pd.setCancelable(true);
		// 获取系统数据
		getData();
	}

	private void getData() {
		pd.show();
		// The network call runs on a pool thread; views are touched only after the result reaches
		// handler.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				List<Hospital> list = util.getHospitalList(HttpUtil
						.getCurrentTime());
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to the main thread's Looper and handleMessage can update views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// 关闭对话框
			pd.dismiss();
			// 滚动到顶端
			sv.smoothScrollTo(0, 0);
			List<Hospital> list = (List<Hospital>) msg.obj;
			// A null list shows nothing, an empty list shows the server-error toast, and only a
			// non-empty list replaces the adapter.
			if (list != null) {
				if (list.size() <= 0) {
					Toast.makeText(HealthyBaseActivity.this, "服务器出了点问题!",
							Toast.LENGTH_SHORT).show();
				} else {
					lv.setAdapter(new HospitalAdapter(HealthyBaseActivity.this,
							list));
				}
			}
			// Set on every message, even when no adapter was set; a click reads the Hospital from
			// whichever adapter is installed and passes its link and name as extras.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Hospital h = (Hospital) parent.getAdapter()
							.getItem(position);
					Intent intent = new Intent(HealthyBaseActivity.this,
							DataBaseActivity.class);
					intent.putExtra("hospital_url", h.getHospitalLink());
					intent.putExtra("hospital_name", h.getHospitalName());
					startActivity(intent);
				}
			});
		};
	};

}
