/*
 * Shows a list of doctors fetched page by page from the server, with a pull-down header that
 * reloads page one and a pull-up footer that appends the next page. Both loads run on a shared
 * thread pool and post their result to the main-thread handler, which tells them apart by arg1: 0
 * for a reload, which clears the list and resets currentPage to 1, and 1 for a next page, which is
 * appended. The touch listener drives the footer, and it only acts while onScroll has flagged the
 * list as scrolled to its end. Tapping a doctor opens its detail screen for a result.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.example.horusch.adapter.DoctorAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DoctorGoodActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Last page fetched; loadData pre-increments it before each request, and a reload puts it back
	 * to 1.
	 */
	private int currentPage = 1;
	
	ListView lv;
	DoctorAdapter mAdapter=null;
	
	PtrFrameLayout mPtrFrame;
	private LinearLayout llViewNote;
	/**
	 * Current drag offset of the footer in pixels: footerViewHeight at the start of a touch,
	 * falling as the finger moves up, and read on ACTION_UP to decide whether to load.
	 */
	int paddingBottom;
	
	View footerView;
    private int footerViewHeight;
    private boolean isScrollToBottom=false;//是否拉到底部
    private int downY;//手指落下的高度
    ProgressBar pb;
    TextView tv_content;
    private boolean isLoadMore = false;//是否允许自动加载更多
    
    /**
     * Backing list shared with mAdapter; only the handler changes it, on the main thread.
     */
    List<Doctor> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doctor_good);
		getWindowManager().getDefaultDisplay().getWidth();
		
		llViewNote = (LinearLayout) findViewById(R.id.ll_my_doctor);
		lv = (ListView) findViewById(R.id.lv_my_doctor);
		
		list = new ArrayList<Doctor>();
		mAdapter = new DoctorAdapter(this,list);
		
		// header
		final StoreHouseHeader shh = new StoreHouseHeader(this);
        shh.setPadding(0, 15, 0, 5);
        shh.initWithString("368");
        shh.setTextColor(getResources().getColor(R.color.color_theme));
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
		mPtrFrame.setHeaderView(shh);
        mPtrFrame.addPtrUIHandler(shh);
		mPtrFrame.setPinContent(false);
		// Keeps the header showing for at least 2 seconds per refresh, even when the data comes
		// back sooner.
		mPtrFrame.setLoadingMinTime(2000);
		// Posted rather than called, so the refresh starts after the frame is laid out and page
		// one loads when the screen opens.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 0);
		
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				loadFirstPage();
			}
			
		};
		
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Hides the empty-list note during the reload. The load of page one is queued 1500
				// ms later on the frame, and the handler shows the note again if that load fails.
				llViewNote.setVisibility(View.GONE);
				//页面数据加载
				frame.postDelayed(run, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a pull-down refresh only while the list itself is at its top, so a
				// downward swipe in the middle of the list scrolls instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv, header);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's adapter is the ListView's wrapper, which includes the footer, so
				// positions cover the doctors plus the footer row.
				Doctor doc = (Doctor) parent.getAdapter().getItem(position);
				// The footer row holds no doctor.
				if (doc == null) {
					return;
				}
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(DoctorGoodActivity.this,
                        DoctorFamousActivity_.class);
                bundle.putString("docUri", doc.getDocLink());
                bundle.putString("docPoint", doc.getDocPoint());
                bundle.putString("docId", doc.getDocId());
                intent.putExtras(bundle);
                // Request code 100; onActivityResult closes this screen as well when the detail
                // screen returns result code 101.
                startActivityForResult(intent, 100);
			}
		});
		
		lv.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true));
		footerView = View.inflate(this, R.layout.item_foot, null);
		//从系统中测量view的大小:通知view帮我测量高度
		footerView.measure(0, 0);//在计算绘制的过程中,通子找父亲要提供位置，如果找不到，那么控件就不知道在什么位置绘制;不要测量宽度，且没有宽度依赖的父亲
		// measure(0, 0) passes UNSPECIFIED specs, so the footer reports its natural height. A 120
		// px footer then gets bottom padding -120, which collapses it out of sight while it stays
		// attached to the list.
		footerViewHeight = footerView.getMeasuredHeight();
		//把布局隐藏
		footerView.setPadding(0, 0, 0, -footerViewHeight);
		pb=(ProgressBar) footerView.findViewById(R.id.pb1);
		tv_content = (TextView) footerView.findViewById(R.id.tv_content);
		//在界面最后面添加一个脚布局
		lv.addFooterView(footerView);
		lv.setOnScrollListener(this);
		
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs only while the last doctor row is visible. The listener returns false, so
				// the ListView still handles every touch and scrolls as usual.
				if(isScrollToBottom){//自动加载更多
		    	//判断用户在屏幕上做得是不是上提加载更多动作;：如果初始化hight高度，向上移动变到小于0的值了，那么就允许加载下一页
		    	int moveY=0;
		    	switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://手指按下
					//记录手指落下的位置
						downY=(int) event.getY();
						// A new touch starts with no drag, whatever the last one left.
						paddingBottom=footerViewHeight;
					break;
				case MotionEvent.ACTION_MOVE://手指移动
					// Positive when the finger moves up. With footerViewHeight 100, a drag of 50
					// gives paddingBottom 50 and padding -50, which half reveals the footer. A
					// drag of 250 gives -150, which is below -100, so the label changes and the
					// footer gains 150 px of space beneath it.
					moveY=(int) (downY-event.getY());
					paddingBottom=footerViewHeight-moveY;
					if(paddingBottom<-footerViewHeight){
						tv_content.setText("释放立即加载");
					}
					//脚布局滚动值滚动到显示出布局为止，最多滚动footerViewHeight的值
					footerView.setPadding(0, 0, 0, -paddingBottom);
					break;
				case MotionEvent.ACTION_UP://手指放开
					// The threshold is a drag of more than twice the footer height. Past it, the
					// next page loads after 500 ms with the footer fully shown and its spinner on;
					// otherwise the footer snaps back out of sight.
					if(paddingBottom<-footerViewHeight){
						//加载下一页
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loadData();
							}
						}, 500);
						//显示加载视图
						footerView.setPadding(0, 0, 0, 0);
						
						pb.setVisibility(View.VISIBLE);

						tv_content.setText("正在加载...");
					}else{
						footerView.setPadding(0, 0, 0, -footerViewHeight);

						
						pb.setVisibility(View.GONE);
						tv_content.setText("上拉加载");

					}
					break;

				default:
					break;
				}
		    	}
				return false;
			}
		});
	}

	private void loadFirstPage() {
		// 加载数据
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String phone = (String) SharedPreferencesUtil.getParam(
						DoctorGoodActivity.this, "userTel", "");
				HttpUtil httputil = new HttpUtil();
				// Always asks for page 1. A null reply is sent as what 2 so the handler shows the
				// empty note, while any list, even an empty one, goes out with what 0 and arg1 0
				// as a fresh page.
				List<Doctor> list = httputil.getDoctorList(null, "1",
						HttpUtil.getCurrentTime(), "重庆市铜梁区人民医院");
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
	
	
	/**
	 * Fetches the next page on a pool thread. A null or empty reply is sent as what 1, meaning no
	 * more doctors. Its replies carry arg1 1, so the handler appends them even if a refresh has
	 * started since.
	 */
	private void loadData() {
		Log.i("currentpage", currentPage + "");
		// 加载下一页数据
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				HttpUtil httputil = new HttpUtil();
				// Pre-increment: after a reload currentPage is 1, so the first pull-up requests
				// page 2 and each later one the page after.
				String pageNo = String.valueOf(++currentPage);//得到下一页数据
				List<Doctor> list = httputil.getDoctorList(null, pageNo,
						HttpUtil.getCurrentTime(), "重庆市铜梁区人民医院");
				Message msg = new Message();
				msg.arg1 = 1;
				if (list != null) {
					if (list.size() > 0) {
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so it runs on the main looper;
	 * it is where the list and views change after a load.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// arg1 0 comes only from loadFirstPage. It ends the header animation, clears the list
			// and resets the page count before refilling.
			if (msg.arg1 == 0) {
				mPtrFrame.refreshComplete();
				list.clear();
				currentPage = 1;
				// Setting the adapter again also returns the list to its first row.
				lv.setAdapter(mAdapter);
				if (msg.what == 2) {
					llViewNote.setVisibility(View.VISIBLE);
				} else {
					llViewNote.setVisibility(View.GONE);
					list.addAll((List<Doctor>) msg.obj);
				}
			} else {//上提加载更多的
				pb.setVisibility(View.GONE);
				// what 1 is an empty or failed next page: the footer hides and the list stays
				// unchanged. what 3 leaves the footer as it is and only shows the busy message.
				if (msg.what == 1) {
					footerView.setPadding(0, 0, 0, -footerViewHeight);
					Toast.makeText(getApplicationContext(), "没有更多医生了", Toast.LENGTH_SHORT).show();
					return;
				} else if (msg.what == 3) {
					 Toast.makeText(getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
					 return;
				}
				else{
					footerView.setPadding(0, 0, 0, -footerViewHeight);
					list.addAll((List<Doctor>) msg.obj);
				}
			}

			// Reached after a reload or an appended page; the early returns above skip it because
			// the list did not change.
			mAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();

		// A local broadcast, delivered only within this app, carrying flag 5 for a receiver
		// registered for the com.tabhost action.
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
		if (resultCode == 101) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//判断是否是最后的ITEM
		int lastVisiblePosition = firstVisibleItem+visibleItemCount-1;
		int mycount = mAdapter.getCount()-1;
		if (lastVisiblePosition >= mycount) {
			isScrollToBottom = true;
		}else {
			isScrollToBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
