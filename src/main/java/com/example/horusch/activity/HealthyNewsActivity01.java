/*
 * Shows health news in a list that loads on pull-down refresh only. Opening the screen starts one
 * automatic refresh, and each refresh fetches page 1 on a ThreadPool worker and passes the result,
 * or null, to the handler. The handler replaces the whole list with whatever the message carries.
 * Tapping a row opens DataBaseActivity with that item's content URL.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.HealthyNewsAdapter;
import com.example.horusch.bean.HealthyNews;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

public class HealthyNewsActivity01 extends Activity {
	private ListView lv_healthyNews;
	private List<HealthyNews> listUlt = new ArrayList<HealthyNews>();
	private HealthyNewsAdapter healthyNewAdapter;
	//页码
	private int pageNum= 1;
	private PtrFrameLayout mPtrFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_news);
		ActionBarUtil util=new ActionBarUtil(HealthyNewsActivity01.this);
		util.setActionBar(getActionBar(), "健康资讯");
		ultListViewInit();
	}
	private void ultListViewInit() {
		lv_healthyNews = (ListView) findViewById(R.id.lv_healthy_news);
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		
		healthyNewAdapter = new HealthyNewsAdapter(HealthyNewsActivity01.this, listUlt);
		lv_healthyNews.setAdapter(healthyNewAdapter);
		// header
		final StoreHouseHeader shh = new StoreHouseHeader(this);
		shh.setPadding(0, 15, 0, 5);
		shh.initWithString("368");
		shh.setTextColor(getResources().getColor(R.color.color_theme));
		mPtrFrame.setHeaderView(shh);
		mPtrFrame.addPtrUIHandler(shh);



		mPtrFrame.setPinContent(false);

		mPtrFrame.setLoadingMinTime(2000);

		// A 0 ms post defers autoRefresh until after this method, so the PtrHandler below is
		// installed first.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 0);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The fetch starts 1500 ms after the pull; the header also stays up for at least
				// the 2000 ms set above.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// here check list view, not content.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_healthyNews, header);
			}
		});
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the refresh and clears the list before anything is added.
			mPtrFrame.refreshComplete();
			listUlt.clear();
			healthyNewAdapter.notifyDataSetChanged();
			// A null result leaves the list empty, which the check below treats the same as an
			// empty page.
			if (msg.obj != null) {
				listUlt.addAll((List<HealthyNews>) msg.obj);
			}
			if (listUlt != null) {
				// Both a failed request and an empty page show the load-failure toast.
				if (listUlt.size() <= 0) {
					Toast.makeText(HealthyNewsActivity01.this, "加载失败", Toast.LENGTH_SHORT).show();
				} else {
					// The listener is set again on each non-empty load.
					// parent.getAdapter().getItem maps the tapped position to its HealthyNews.
					lv_healthyNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							HealthyNews h= (HealthyNews) parent.getAdapter().getItem(position);
							Intent intent=new Intent(HealthyNewsActivity01.this,DataBaseActivity.class);
							intent.putExtra("hospital_url", h.getContentUrl());
							intent.putExtra("hospital_name", "健康头条");
							startActivity(intent);
						}
					});
					healthyNewAdapter.notifyDataSetChanged();
				}

			}
		}
	};
	
	private void getData() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				List<HealthyNews> list = util.getHealthNewsList(HealthyNewsActivity01.this, 1,HttpUtil.getCurrentTime());
				Message msg = new Message();
				// On failure the null list is sent as it is; the handler checks obj before adding.
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Increments pageNum before requesting, then sends the result through the same handler. The
	 * handler clears the list first, so this page replaces the rows shown rather than adding to
	 * them.
	 */
	private void moreData() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				List<HealthyNews> list = util.getHealthNewsList(HealthyNewsActivity01.this, ++pageNum,HttpUtil.getCurrentTime());
				Message msg = new Message();
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
	}
}
