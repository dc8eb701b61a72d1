/*
 * Three-tab screen that shares one ListView. Tapping a tab calls select, which recolours the tab
 * texts and icons, records the tab as current and fetches that tab's list on a pool thread. The
 * worker tags its Message with the tab's view id, and the main-thread Handler installs the adapter
 * that matches the tag. The Handler drops replies for tabs the user has already left and shows a
 * busy notice when the fetch returned null. Hospital ranking is selected first, from onCreate.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.DactorAllMessageAdapter;
import com.example.horusch.adapter.DoctorAllRankingAdapter;
import com.example.horusch.adapter.HospitalAllRankingAdapter;
import com.example.horusch.bean.DoctorAllMessageBean;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import java.util.List;
import java.util.Map;

/**
 * @Description:院长助手：医院排名、医生排名、医生信息
 */
public class DoctorUtiTabActivity extends Activity {

	private LinearLayout llHospital;   //医院排名
	private LinearLayout llRanking;    //医生排名
	private LinearLayout llMessage;    //医生信息

	private TextView tvHome, tvYun, tvDoctor;
	private ImageView ivHome, ivYun, ivDoctor;
	private ListView lv;
	// 当前选中的标签，旧标签迟到的结果不再显示
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_tab);
		ActionBarUtil ab = new ActionBarUtil(this);
		ab.setActionBar(getActionBar(), "院长助手");

		tvHome = (TextView) findViewById(R.id.tv_home);
		tvYun = (TextView) findViewById(R.id.tv_yun);
		tvDoctor = (TextView) findViewById(R.id.tv_doctor);
		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivYun = (ImageView) findViewById(R.id.iv_yun);
		ivDoctor = (ImageView) findViewById(R.id.iv_doctor);
		lv = (ListView) findViewById(R.id.maincontent);

		llHospital = (LinearLayout) findViewById(R.id.ll_home);
		llRanking = (LinearLayout) findViewById(R.id.ll_yunbingli);
		llMessage = (LinearLayout) findViewById(R.id.ll_doctor);
		// The listener keeps no state and only forwards the clicked view's id, so the same class
		// serves all three tabs.
		llHospital.setOnClickListener(new btnOnclik());
		llRanking.setOnClickListener(new btnOnclik());
		llMessage.setOnClickListener(new btnOnclik());

		// Hospital ranking is the default tab, and selecting it here also starts its first fetch.
		select(R.id.ll_home);
	}

	class btnOnclik implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			select(v.getId());
		}
	}

	/**
	 * 选中标签的文字用主题色、图标换成选中图，然后从服务器取这一页的列表
	 */
	private void select(final int id) {
		current = id;
		// Each tab compares its own id with id to pick the selected or normal colour and icon, so
		// the tapped tab is the only highlighted one.
		int selected = getResources().getColor(R.color.color_theme);
		int normal = getResources().getColor(R.color.text_default);
		tvHome.setTextColor(id == R.id.ll_home ? selected : normal);
		tvYun.setTextColor(id == R.id.ll_yunbingli ? selected : normal);
		tvDoctor.setTextColor(id == R.id.ll_doctor ? selected : normal);
		ivHome.setImageResource(id == R.id.ll_home ? R.drawable.hospital_tab : R.drawable.hospital_tab_up);
		ivYun.setImageResource(id == R.id.ll_yunbingli ? R.drawable.ranking_tab : R.drawable.ranking_tab_up);
		ivDoctor.setImageResource(id == R.id.ll_doctor ? R.drawable.doctor_tab : R.drawable.doctor_tab_up);

		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				Message msg = new Message();
				// The tab id travels with the result so handleMessage can tell which request
				// answered.
				msg.what = id;
				switch (id) {
				case R.id.ll_home:
					msg.obj = util.getHospitalRanking(HttpUtil.getCurrentTime());
					break;
				case R.id.ll_yunbingli:
					msg.obj = util.getDoctorRanking(HttpUtil.getCurrentTime());
					break;
				case R.id.ll_doctor:
					msg.obj = util.getDoctorAllMessage(HttpUtil.getCurrentTime());
					break;
				}
				handler.sendMessage(msg);
			}
		});
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Suppose the user taps doctor ranking, then doctor info before the ranking reply
			// arrives. The ranking Message has what == ll_yunbingli while current is ll_doctor, so
			// it is discarded and cannot overwrite the list.
			if (msg.what != current) {
				return;
			}
			// A null result counts as a failed request, and the previous list stays on screen.
			if (msg.obj == null) {
				Toast.makeText(DoctorUtiTabActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (msg.what) {
			case R.id.ll_home:
				// The two ranking replies are cast to lists of string maps, and doctor info to a
				// list of DoctorAllMessageBean. Each cast must match what the matching HttpUtil
				// call returns.
				lv.setAdapter(new HospitalAllRankingAdapter(DoctorUtiTabActivity.this, (List<Map<String, String>>) msg.obj));
				break;
			case R.id.ll_yunbingli:
				lv.setAdapter(new DoctorAllRankingAdapter(DoctorUtiTabActivity.this, (List<Map<String, String>>) msg.obj));
				break;
			case R.id.ll_doctor:
				lv.setAdapter(new DactorAllMessageAdapter(DoctorUtiTabActivity.this, (List<DoctorAllMessageBean>) msg.obj));
				break;
			}
		}
	};
}
