/*
 * Shows a paged list of health news with pull-down refresh at the top and a hand-built pull-up
 * footer for loading the next page. Both loads run on ThreadPool workers that call
 * HttpUtil.getHealthNewsList and report to the UI thread through the shared handler, which uses
 * arg1 to tell a page-1 refresh from an appended page. Refresh resets pageNum to 1 and load-more
 * advances it. onScroll keeps isScrollToBottom current, and the touch listener drives the footer
 * only while that flag is set. Tapping a row opens DataBaseActivity with that item's content URL.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.HealthyNewsAdapter;
import com.example.horusch.bean.HealthyNews;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

public class HealthyNewsActivity extends Activity implements AbsListView.OnScrollListener {

	private ListView lv_healthyNews;
	/**
	 * The adapter is built on this same list object, so the handler changes it in place and then
	 * calls notifyDataSetChanged instead of handing the adapter a new list.
	 */
	private List<HealthyNews> listUlt = new ArrayList<HealthyNews>();
	private HealthyNewsAdapter healthyNewAdapter;
	//页码
	private int pageNum= 1;
	private TextView tv_content;
	private View footerView;
	/**
	 * Measured once in listViewPullRefresh; it serves both as the negative padding that hides the
	 * footer and as the pull distance needed to trigger a load.
	 */
	private int footerViewHeight;
	private ProgressBar pb;
	/**
	 * Recorded only on an ACTION_DOWN that arrives while isScrollToBottom is set; each MOVE
	 * measures its pull distance from this value.
	 */
	private int downY;
	//底部一开始需要隐藏的长度
	private int paddingBottom;
	//判断listview是否滑动到了底部
	private boolean isScrollToBottom = false;
	private PtrFrameLayout mPtrFrame;
	private LinearLayout llEnty;//空数据显示界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_news);
		ActionBarUtil util=new ActionBarUtil(HealthyNewsActivity.this);
		util.setActionBar(getActionBar(), "健康资讯");
		ultListViewInit();
		listViewPullRefresh();
	}
	private void ultListViewInit() {
		
		lv_healthyNews = (ListView) findViewById(R.id.lv_healthy_news);
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		// Empty-state layout, shown when a page-1 refresh returns a list with no items.
		llEnty=(LinearLayout) findViewById(R.id.ll_my_doctor);
		healthyNewAdapter = new HealthyNewsAdapter(HealthyNewsActivity.this, listUlt);
		lv_healthyNews.setAdapter(healthyNewAdapter);
		// header
		final StoreHouseHeader shh = new StoreHouseHeader(this);
		shh.setPadding(0, 15, 0, 5);
		shh.initWithString("368");
		shh.setTextColor(getResources().getColor(R.color.color_theme));
		mPtrFrame.setHeaderView(shh);
		mPtrFrame.addPtrUIHandler(shh);



		// With pinning off, the list moves down together with the header instead of staying in
		// place while the header is pulled out.
		mPtrFrame.setPinContent(false);

		// Keeps the header in its refreshing state for at least 2000 ms, even when data arrive
		// sooner.
		mPtrFrame.setLoadingMinTime(2000);

		// Posting with a 0 delay defers autoRefresh until after this method returns, so the
		// PtrHandler set just below is already in place when the refresh starts.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 0);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// getData starts 1500 ms after the refresh begins; refreshComplete in the handler
				// then ends the header animation.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks the list view rather than the content argument, so a pull only starts a
				// refresh when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,lv_healthyNews, header);
			}
		});
	}
	/**
	 * Message codes: arg1 1 marks a load-more reply, which is appended; any other reply is a page-1
	 * refresh and replaces the list. In refresh mode only obj matters, and null means the
	 * request failed. In load-more mode, what 1 means no further page, what 3 shows the busy toast,
	 * and anything else appends obj.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// getData never sets arg1, and a new Message defaults it to 0, so every getData reply
			// takes this branch.
			if(msg.arg1 == 0){
				mPtrFrame.refreshComplete();
				// The list is cleared before obj is checked, so a failed refresh also empties
				// whatever was on screen.
				listUlt.clear();
				healthyNewAdapter.notifyDataSetChanged();
				if (msg.obj != null) {
					listUlt.addAll((List<HealthyNews>) msg.obj);
					if (listUlt != null) {
						// Tests the size of the received page, not of listUlt; an empty page 1
						// shows llEnty instead of rows.
						if(((List<HealthyNews>)msg.obj).size()<=0){
							llEnty.setVisibility(View.VISIBLE);
						}else{
							llEnty.setVisibility(View.GONE);
							lv_healthyNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// After addFooterView, parent.getAdapter() is the wrapper
									// ListView creates, so getItem still returns the HealthyNews
									// for a data row. The footer was added as not selectable, so
									// it fires no clicks.
									HealthyNews h= (HealthyNews) parent.getAdapter().getItem(position);
									Intent intent=new Intent(HealthyNewsActivity.this,DataBaseActivity.class);
									intent.putExtra("hospital_url", h.getContentUrl());
									intent.putExtra("hospital_name", "健康头条");
									startActivity(intent);
								}
							});
							healthyNewAdapter.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(HealthyNewsActivity.this, "", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(HealthyNewsActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				// Every load-more reply hides the spinner, whatever its outcome.
				pb.setVisibility(View.GONE);
				if (msg.what == 1) {
					// Either an empty page or a failed request collapses the footer back to
					// hidden.
					footerView.setPadding(0, 0, 0, -footerViewHeight);
				}else if(msg.what==3){
					Toast.makeText(getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}else{
					if (msg.obj != null) {
						// New rows are appended after the existing ones, so earlier pages stay on
						// screen.
						listUlt.addAll((List<HealthyNews>) msg.obj);
						healthyNewAdapter.notifyDataSetChanged();
						}
				}
			}
		}
	};
	
	private void listViewPullRefresh() {
		lv_healthyNews.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		//加载更多的布局文件---上拉加载
		footerView = View.inflate(this, R.layout.item_foot, null);
		//不会显示在屏幕当中，需要手动测量
		footerView.measure(0, 0);
		//获取刚刚测量完后的布局文件高度
		footerViewHeight = footerView.getMeasuredHeight();
		//需要直接设置一开始隐藏
		footerView.setPadding(0, 0, 0, -footerViewHeight);

		pb = (ProgressBar) footerView.findViewById(R.id.pb1);
		tv_content = (TextView) footerView.findViewById(R.id.tv_content);

		//给listview添加底部的view --- 加载更多的布局文件
		lv_healthyNews.addFooterView(footerView, null, false);

		lv_healthyNews.setOnScrollListener(this);

		//设置触摸事件
		lv_healthyNews.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				//当滚动到listview最后一个条目的时候，才去处理这个触摸事件
				if (isScrollToBottom) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN://按下去

						//按下去的时候记录下坐标
						downY = (int) event.getY();

						break;
					case MotionEvent.ACTION_MOVE://移动

						//得到手指移动的距离
						int moveY = (int) (downY - event.getY());
						// Worked example: with a footer height of 60, a 130 px upward drag gives
						// paddingBottom = 60 - 130 = -70. That is below -60, so the load is armed.
						// A drag must exceed twice the footer height to trigger.
						paddingBottom = footerViewHeight - moveY;

						//上拉距离足够时，提示释放加载
						if (paddingBottom < -footerViewHeight) {
							tv_content.setText("释放立即加载");
						}
						// The negated value becomes the real padding. In the example above it is
						// 70, so the footer grows as the finger moves up. A small drag leaves it
						// negative, and the footer stays partly hidden.
						footerView.setPadding(0, 0, 0, -paddingBottom);
						break;
					case MotionEvent.ACTION_UP://放开

						//应该加载更多数据
						if (paddingBottom < -footerViewHeight) {
							//到底了，上拉刷新
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									//请求下一页的数据
									loadMoreData();
								}
							}, 500);
							footerView.setPadding(0, 0, 0, 0);
							pb.setVisibility(View.VISIBLE);
							tv_content.setText("正在加载...");
						}else{
							//不够高度，隐藏
							footerView.setPadding(0, 0, 0, -footerViewHeight);
							pb.setVisibility(View.GONE);
							tv_content.setText("上拉加载");
						}

						break;

					default:
						break;
					}
				}
				// Returning false leaves every event to the ListView, so normal scrolling
				// continues alongside the footer handling.
				return false;
			}

		});
	}
	private void getData() {
		//刷新从第一页重新开始
		pageNum = 1;
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				// A refresh always requests page 1 and passes the current time from
				// HttpUtil.getCurrentTime.
				List<HealthyNews> list = util.getHealthNewsList(HealthyNewsActivity.this, 1,HttpUtil.getCurrentTime());
				if (list != null) {
					Message msg = new Message();
					msg.obj = list;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// obj stays null and arg1 stays 0, so the handler treats this as a failed
					// refresh and shows the network error toast. The value in what is not read on
					// that branch.
					msg.what=2;
					handler.sendMessage(msg);
				}
			}
		});
	}
	private void loadMoreData() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				// pageNum is incremented before the request, so it advances even when the page
				// comes back empty; a failed request (null) steps it back.
				List<HealthyNews> list = util.getHealthNewsList(HealthyNewsActivity.this, ++pageNum,HttpUtil.getCurrentTime());
				Message msg = new Message();
				// arg1 1 sends the reply down the handler's append branch.
				msg.arg1 = 1;
				if (list != null) {
					if(list.size()>0){
						msg.obj = list;
						handler.sendMessage(msg);
					}else{
						// An empty page collapses the footer; pageNum keeps the advanced value.
						msg.what = 1;
						handler.sendMessage(msg);
					}
					
				} else {
					pageNum--;
					// A failed request uses the same what code as an empty page, so the footer
					// collapses without a separate error message.
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
	}
	//滚动状态改变的时候调用的方法
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//listview滚动的时候调用的方法
	/**
	 * firstVisibleItem 表示在当前屏幕显示的第一个listitem在整个listview中的位置（下标）
	 * visibleItemCount 表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
	 * totalItemCount表示ListView的ListItem总数
	 *
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//最后一个条目的位置 = 第一个条目的位置 + 当前一个屏幕显示的条目个数 - 1
		int lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;
		// getCount excludes the footer, so the flag is set once the last data row is visible.
		// Example: with 10 rows, first visible 4 and 7 visible, the last position is 10 (the
		// footer), which is ≥ 9. With no rows the right side is -1, so the flag is always true.
		if (lastVisibleItemPosition >= healthyNewAdapter.getCount() - 1) {
			//走了这个方法，代表着已经滚动到了底部，显示了最后一个条目
			isScrollToBottom = true;
		}else {
			isScrollToBottom = false;
		}
	}
}
