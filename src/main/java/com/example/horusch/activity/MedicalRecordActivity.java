/*
 * Shows the signed-in user's name, age and sex, above a pull-to-refresh list of medical records
 * fetched from the server. A refresh waits 1500 ms, loads the list on a pool thread, and hands it
 * to the main-thread handler, which binds an adapter or shows a retry toast. A long press deletes
 * a record on its own thread and then starts a refresh. A local broadcast also starts a refresh.
 * The scroll position is saved in onPause and restored in onResume.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.adapter.MedicalRecordAdapter;
import com.example.horusch.bean.MedicalRecord;
import com.example.horusch.customview.ListViewForScrollView;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.example.horusch.utils.UtilUsual;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MedicalRecordActivity extends Activity {

	@ViewById(R.id.iv_sex)
	ImageView iv_sex;
	@ViewById(R.id.ll_record_book)
	LinearLayout ll_record_book;
	@ViewById(R.id.tv_age)
	TextView tv_age;
	@ViewById(R.id.tv_name)
	TextView tv_name;
	@ViewById(R.id.ll_record_sex)
	LinearLayout ll_record_sex;
	@ViewById(R.id.lv_record)
	ListViewForScrollView lv_record;
	@ViewById(R.id.healthy_record)
	RelativeLayout rl_myAchives;
	@ViewById(R.id.rl_sensor)
	RelativeLayout rlSensor;
	@ViewById(R.id.add_record_rl)
	RelativeLayout rl_addRecord;
	@ViewById(R.id.sv_record)
	ScrollView sv;
	HttpUtil util;

	DisplayImageOptions options;
	LocalBroadcastManager lbm;
	RecordBoradcast rb;
	private int sv_x = 0;
	private int sv_y = 0;

	/**
	 * Created on the main thread, so the handler runs there and can touch views. refreshComplete
	 * comes first so the header stops animating on both success and failure. A what of 1 means the
	 * fetch returned a non-null list; 0 means it returned null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPtrFrame.refreshComplete();
			if (msg.what == 1) {
				List<MedicalRecord> list = (List<MedicalRecord>) msg.obj;
				MedicalRecordAdapter mra = new MedicalRecordAdapter(
						MedicalRecordActivity.this, list);
				lv_record.setAdapter(mra);
			} else {
				Toast.makeText(MedicalRecordActivity.this, "网络连接失败，请下拉重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Assigned in init from the layout; the handler, the receiver and the delete thread all
	 * dereference it.
	 */
	PtrFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		boolean hasActionBar = intent.getBooleanExtra("hasActionBar", false);
		if (hasActionBar) {
			ActionBarUtil util = new ActionBarUtil(this);
			util.setActionBar(getActionBar(), "我的病历");
		}
		// This sets the HttpUtil field; the ActionBarUtil above is a local that only reuses the
		// name inside the if block.
		util = new HttpUtil();
		getIntent().getIntExtra("tag_start", 0);
		rb = new RecordBoradcast();
		lbm = LocalBroadcastManager.getInstance(this);
		// The receiver registered here is removed in onDestroy.
		lbm.registerReceiver(rb, new IntentFilter("com.horusch.RecordBoradcast"));

		sv.smoothScrollTo(0, 0);

		// 监听单击查看病历详情
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The record is put into the intent as an extra, so MedicalRecord must be
				// Serializable or Parcelable for this putExtra overload to compile.
				MedicalRecord mr = (MedicalRecord) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent();
				intent.setClass(MedicalRecordActivity.this,
						MedicalRecordDetailActivity_.class);
				intent.putExtra("mr", mr);
				startActivity(intent);
			}
		});

		// 长按删除病历
		lv_record.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id to delete is read from the row's text view rather than the adapter item.
				// It is final so the worker thread below can read it.
				final TextView tv_id = (TextView) view
						.findViewById(R.id.tv_record_id);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MedicalRecordActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否删除?");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Keeps the deleteRecord call off the main thread; only the
								// refresh is posted back to the UI.
								new Thread() {
									public void run() {
										String date = HttpUtil.getCurrentTime();
										util.deleteRecord(tv_id.getText()
												.toString(), date);
										// The refresh starts once the delete has returned.
										mPtrFrame.post(new Runnable() {
											@Override
											public void run() {
												mPtrFrame.autoRefresh();
											}
										});
									}
								}.start();
							}
						});
				builder.show();
				return true;
			}
		});

		StoreHouseHeader shh = new StoreHouseHeader(this);
		shh.setPadding(0, 15, 0, 5);
		// The header draws this string as its animation.
		shh.initWithString("368");
		shh.setTextColor(getResources().getColor(R.color.color_theme));
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);

		mPtrFrame.setHeaderView(shh);
		mPtrFrame.addPtrUIHandler(shh);
		mPtrFrame.setPinContent(false);
		// With the 1500 ms delay in onRefreshBegin, the header stays visible for at least 2000 ms,
		// even when getData returns quickly.
		mPtrFrame.setLoadingMinTime(2000);
		// Posting, even with zero delay, runs the first refresh after init returns, so the
		// PtrHandler set below is already attached.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 0);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// getData starts 1500 ms after the pull. The handler later ends the refresh with
				// refreshComplete.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						getData();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// The check uses the ScrollView, not the content argument, so a pull starts a
				// refresh only when sv is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, sv,
						header);
			}
		});

	}

	@Click({ R.id.ll_record_book, R.id.healthy_record, R.id.rl_sensor,
			R.id.add_record_rl })
	void clicked(View v) {
		switch (v.getId()) {
		case R.id.ll_record_book:
			Intent intent3 = new Intent();
			if (UtilUsual.isLogin(this)) {
				intent3.setClass(MedicalRecordActivity.this,
						UserDetailActivity_.class);
				// Brings an existing UserDetailActivity_ to the front instead of stacking a new
				// one.
				intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				intent3.setClass(MedicalRecordActivity.this,
						LoginActivity_.class);
			}
			startActivity(intent3);
			break;
		case R.id.healthy_record:
			Intent intent2 = new Intent();
			if (UtilUsual.isLogin(this)) {
				intent2.setClass(MedicalRecordActivity.this,
						MyArchivesActivity_.class);
			} else {
				intent2.setClass(MedicalRecordActivity.this,
						LoginActivity_.class);
			}
			startActivity(intent2);
			break;
		case R.id.rl_sensor:
			Toast.makeText(MedicalRecordActivity.this, "敬请期待",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.add_record_rl:
			Intent intent1 = new Intent();
			if (UtilUsual.isLogin(this)) {
				intent1.setClass(MedicalRecordActivity.this,
						MedicalRecordAddActivity_.class);
				// Request code 100, but onActivityResult below only calls super, so the returned
				// result is not used here.
				startActivityForResult(intent1, 100);
			} else {
				intent1.setClass(MedicalRecordActivity.this,
						LoginActivity_.class);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	private void getData() {
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// If no phone number is stored, an empty string is sent to getMedicalRecord.
				String tel = (String) SharedPreferencesUtil.getParam(
						MedicalRecordActivity.this, "userTel", "");
				String date = HttpUtil.getCurrentTime();
				// A null result leads to the failure toast. An empty list still binds an adapter
				// with no rows.
				List<MedicalRecord> list = util.getMedicalRecord(tel, date);
				if (list != null) {
					Message msg = new Message();
					msg.obj = list;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发送广播重置底部选项卡标签风格
		Intent intent = new Intent("com.tabhost");
		intent.putExtra("flag", 3);
		lbm.sendBroadcast(intent);

		// 页面执行跳转重新获取位置
		sv.smoothScrollTo(sv_x, sv_y);

		String name = (String) SharedPreferencesUtil.getParam(this, "nickname",
				"昵称");
		// The stored value is cast to Integer, so userAge must have been saved as an int.
		int age = (Integer) SharedPreferencesUtil.getParam(this, "userAge", 0);
		String sex = (String) SharedPreferencesUtil.getParam(this, "userSex",
				"男");

		// The literal text "null" is treated like an empty name and shows the placeholder.
		if (!TextUtils.isEmpty(name) && !name.equals("null")) {
			tv_name.setText(name);
		} else {
			tv_name.setText("昵称");
		}
		tv_age.setText(age + "");
		// Any stored value other than the default string, including an unexpected one, shows the
		// female icon and background.
		if (sex.equals("男")) {
			iv_sex.setImageResource(R.drawable.man);
			ll_record_sex.setBackgroundResource(R.drawable.bg_record_sex_man);
		} else {
			iv_sex.setImageResource(R.drawable.female);
			ll_record_sex.setBackgroundResource(R.drawable.bg_record_sex_female);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved so that onResume can return the user to the same place after another screen.
		sv_x = sv.getScrollX();
		sv_y = sv.getScrollY();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(rb);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On any intent with the registered action, it refreshes the list and scrolls back to the top;
	 * the intent's extras are ignored.
	 */
	class RecordBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			mPtrFrame.autoRefresh();
			sv.smoothScrollTo(0, 0);
		}
	}
}
