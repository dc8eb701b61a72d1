/*
 * Shows doctors in a grid under a pull-down header on the outer frame, which reloads page one.
 * Loads run on the shared thread pool and post back to a handler created in onCreate. The
 * isPullToRefresh flag, set by whichever load started last, decides whether a reply replaces the
 * list or is appended to it. The adapter is attached once, and every change goes through the list
 * it shares.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.DoctorAdapter01;
import com.example.horusch.bean.Doctor;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DoctorGoodActivity01 extends Activity {
	
	private int currentPage = 1;
	/**
	 * True while a reload is in flight: loadFirstPage sets it and loadData clears it, and the
	 * handler reads it when the reply arrives.
	 */
	boolean isPullToRefresh = true;
	private PullToRefreshGridView ptrGridView;
	DoctorAdapter01 mAdapter=null;
	
	PtrFrameLayout mPtrFrame;
	private LinearLayout llViewNote;
	
	ProgressBar pb;
	TextView tv_content;
	
	List<Doctor> list;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_doctor_good01);
		getWindowManager().getDefaultDisplay().getWidth();
		
		llViewNote = (LinearLayout) findViewById(R.id.ll_my_doctor);
		ptrGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		
		list = new ArrayList<Doctor>();
		mAdapter = new DoctorAdapter01(this,list);
		ptrGridView.setAdapter(mAdapter);
		
		// header
		final StoreHouseHeader shh = new StoreHouseHeader(this);
        shh.setPadding(0, 15, 0, 5);
        shh.initWithString("368");
        shh.setTextColor(getResources().getColor(R.color.color_theme));
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		mPtrFrame.setHeaderView(shh);
        mPtrFrame.addPtrUIHandler(shh);
		mPtrFrame.setPinContent(false);
		mPtrFrame.setLoadingMinTime(2000);
		// Posted so the automatic refresh starts after layout; its page-one load is queued 1500 ms
		// after the refresh begins.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 0);
		
		ptrGridView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}
		});
		
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				loadFirstPage();
			}
			
		};
		
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				llViewNote.setVisibility(View.GONE);
				//页面数据加载
				frame.postDelayed(run, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull-down starts only while the grid cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						ptrGridView, header);
			}
		});
		
		// Assigned at the end of onCreate. Posted work can only run after onCreate returns, so the
		// handler exists before any load sends to it.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// In reload mode, any reply ends the header animation and clears the list. what 2,
				// a failed load, shows the empty note instead of rows.
				if (isPullToRefresh) {
					mPtrFrame.refreshComplete();
					list.clear();
					currentPage = 1;
					if (msg.what == 2) {
						llViewNote.setVisibility(View.VISIBLE);
					} else {
						llViewNote.setVisibility(View.GONE);
						list.addAll((List<Doctor>) msg.obj);
					}
				} else {
					pb.setVisibility(View.GONE);
					// what 1 is an empty or failed next page and what 3 a busy message. Both
					// return before notifying the adapter, since the list is unchanged.
					if (msg.what == 1) {
						Toast.makeText(getApplicationContext(), "没有更多医生了", Toast.LENGTH_SHORT).show();
						return;
					} else if (msg.what == 3) {
						 Toast.makeText(getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						 return;
					}
					else{
						list.addAll((List<Doctor>) msg.obj);
					}
				}

				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private void loadFirstPage() {
		isPullToRefresh = true;
		// 加载数据
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String phone = (String) SharedPreferencesUtil.getParam(
						DoctorGoodActivity01.this, "userTel", "");
				HttpUtil httputil = new HttpUtil();
				List<Doctor> list = httputil.getDoctorList(null, "1",
						HttpUtil.getCurrentTime(), "");
				if (list != null) {
					Message msg = new Message();
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	
	private void loadData() {
		isPullToRefresh = false;
		Log.i("currentpage", currentPage + "");
		// 加载下一页数据
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				HttpUtil httputil = new HttpUtil();
				// Pre-incremented, so after a reload at page 1 the next request is for page 2.
				String pageNo = String.valueOf(++currentPage);
				List<Doctor> list = httputil.getDoctorList(null, pageNo,
						HttpUtil.getCurrentTime(), "");
				Message msg = new Message();
				if (list != null) {
					if (list.size() > 0) {
						msg.obj = list;
					} else {
						msg.what = 1;
					}
				} else {
					msg.what = 1;
				}
				// One message for every outcome: the doctors with what 0, or what 1 when the reply
				// is null or empty.
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// A local broadcast within the app, carrying flag 5 for the com.tabhost action, sent each
		// time the screen comes to the front.
		Intent intent = new Intent("com.tabhost");
		intent.putExtra("flag", 5);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 101 from a started screen closes this one too.
		if (resultCode == 101) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
