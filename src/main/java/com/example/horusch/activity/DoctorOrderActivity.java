/*
 * Lists the alarm records stored through AlarmDao, schedules or cancels their daily broadcasts to
 * AlarmReceiver, and opens the detail or add screens. onCreate runs init, which sets up the action
 * bar, AlarmManager, database and list listeners; onResume then calls update, which rebuilds the
 * list from a fresh cursor. Binding a row stores that row's alarm request codes in requestCodes.
 * The delete dialog later reads those codes back so it can cancel the matching PendingIntents.
 * Each checkbox toggle schedules or cancels one repeating alarm per filled time slot and writes
 * the row's status.
 */
package com.example.horusch.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.horusch.AlarmReceiver;
import com.example.horusch.R;
import com.example.horusch.customview.ListViewForScrollView;
import com.example.horusch.dao.AlarmDao;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.SqliteDatabaseUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoctorOrderActivity extends Activity implements View.OnClickListener{

	@ViewById(R.id.sv_order)ScrollView sv;
	@ViewById(R.id.lv_order)ListViewForScrollView lv_order;
	@ViewById(R.id.iv_banner_order)ImageView iv_banner;
	@ViewById(R.id.ll_order_add)LinearLayout ll_add;
	@ViewById(R.id.add_alarm_rl)Button bt_add_alarm;
	
	AlarmManager manager;
	SQLiteDatabase db;
	AlarmDao dao;
	/**
	 * Maps a row id string to an int[5] of request codes, one per time slot, filled in bindView; a
	 * slot with no time keeps the array default 0.
	 */
	Map requestCodes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order);
		// init touches lv_order and the other injected views, so it has to come after
		// setContentView.
		init();
		sv.smoothScrollTo(0, 0);
		// The map is only read by click and bind callbacks, which run after onCreate returns, so
		// creating it after init still precedes every use.
		requestCodes = new HashMap();
	}
	
	private void init() {
		new ActionBarUtil(this);
		// The custom action bar with its back and add handlers is set up only on API 11 and above;
		// on older devices the in-layout add button is the entry point to the add screen.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ActionBar ab = getActionBar();
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(R.layout.actionbar_my_order);
			View v = ab.getCustomView();
			TextView tv_name = (TextView)v.findViewById(R.id.tv_actionbar_name);
			tv_name.setText("服药管理");
			ImageView iv_back = (ImageView)v.findViewById(R.id.iv_back);
			TextView tv_add = (TextView)v.findViewById(R.id.tv_actionbar_add);
			iv_back.setOnClickListener(this);
			tv_add.setOnClickListener(this);
		}
		manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// The dao shares the single writable database returned by the SqliteDatabaseUtils
		// instance.
		db = SqliteDatabaseUtils.getInstance(getApplicationContext()).getWritableDatabase();
		dao = new AlarmDao(db);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the hidden text view that bindView filled with the row's _id,
				// and it is passed on as a String extra.
				TextView tv_id = (TextView)view.findViewById(R.id.tv_alarm_id);
				Intent it = new Intent(DoctorOrderActivity.this,DoctorOrderDetailActivity_.class);
				it.putExtra("id", tv_id.getText().toString());
				startActivity(it);
			}	
		});
		
		lv_order.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				final TextView tv_id = (TextView)view.findViewById(R.id.tv_alarm_id);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(DoctorOrderActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否删除?");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						String id = tv_id.getText().toString();
						// The row is deleted and the list is rebuilt before alarms are cancelled.
						// The codes come from requestCodes, not the database row, which is already
						// gone. A bare intent is enough to find each PendingIntent because extras
						// play no part in matching; the component and request code do.
						dao.delete(id);
						update();
						Intent intent = new Intent(getApplicationContext(),AlarmReceiver.class);
						int list[] = (int[])requestCodes.get(id);
						for(int i = 0; i < list.length; i++){
							if(list[i] < 1) continue;
							PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), list[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
							manager.cancel(operation);
						}
					}
				});
				builder.show();
				
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});
		
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		update();
		// update sets the adapter synchronously, so getCount already reflects the cursor's rows;
		// an empty list reveals the add prompt.
		if (lv_order.getCount() <= 0){
			ll_add.setVisibility(View.VISIBLE);
		} else {
			ll_add.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Each call builds a new adapter over a new cursor from queryAll. It runs on every resume and
	 * after each delete.
	 */
	private void update() {
		Cursor cr = dao.queryAll();
		CursorAdapter adapter = new CursorAdapter(this,cr) {
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view = LayoutInflater.from(context).inflate(R.layout.item_order, null);
				return view;
			}
			
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				
				TextView tv_drag = (TextView)view.findViewById(R.id.tv_alarm_drag);
				TextView tv_date = (TextView)view.findViewById(R.id.tv_alarm_date);
				TextView tv_time = (TextView)view.findViewById(R.id.tv_alarm_time);
				final CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox_alarm);
				final TextView tv_id = (TextView)view.findViewById(R.id.tv_alarm_id);
				TextView tv_tag = (TextView)view.findViewById(R.id.tv_alarm_tag);
				
				// Columns are looked up by name, so a schema change to any of these names breaks
				// binding.
				final String id = cursor.getInt(cursor.getColumnIndex("_id")) + "";
				final String firstTime = cursor.getString(cursor.getColumnIndex("first"));
				final String secondTime = cursor.getString(cursor.getColumnIndex("second"));
				final String thirdTime = cursor.getString(cursor.getColumnIndex("third"));
				final String fourthTime = cursor.getString(cursor.getColumnIndex("fourth"));
				final String fifthTime = cursor.getString(cursor.getColumnIndex("fifth"));
				
				String requestCode1 = cursor.getString(cursor.getColumnIndex("requestcode1"));
				String requestCode2 = cursor.getString(cursor.getColumnIndex("requestcode2"));
				String requestCode3 = cursor.getString(cursor.getColumnIndex("requestcode3"));
				String requestCode4 = cursor.getString(cursor.getColumnIndex("requestcode4"));
				String requestCode5 = cursor.getString(cursor.getColumnIndex("requestcode5"));
				
				final String drag = cursor.getString(cursor.getColumnIndex("drag"));
				final String content = cursor.getString(cursor.getColumnIndex("content"));
				final String date = cursor.getString(cursor.getColumnIndex("starttime"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				int tag = cursor.getInt(cursor.getColumnIndex("tag"));
				final String bellPath = cursor.getString(cursor.getColumnIndex("type"));
				final String tel = cursor.getString(cursor.getColumnIndex("tel_name"));
				
				tv_tag.setText(tag + "");
				
				tv_id.setText(id);
				tv_drag.setText(drag);
				tv_date.setText(date);
				
				int count = 0;
				String timeText = "";
				final String timeList[] = new String[5];
				final int requestList[] = new int[5];
				
				// Each non-null time adds one to count and fills the same slot in both arrays, and
				// its request code must parse as an int. Example: only first "08:00" and third
				// "12:00" set gives count 2, timeText " 08:00 12:00 " and requestList {code1, 0,
				// code3, 0, 0}.
				if (firstTime != null){
					count++;
					timeText += " " + firstTime + " ";
					timeList[0] = firstTime;
					requestList[0] = Integer.parseInt(requestCode1);
				}
				if (secondTime != null) {
					count++;
					timeText += secondTime + " ";
					timeList[1] = secondTime;
					requestList[1] = Integer.parseInt(requestCode2);
				}
				if (thirdTime != null) {
					count++;
					timeText += thirdTime + " ";
					timeList[2] = thirdTime;
					requestList[2] = Integer.parseInt(requestCode3);
				}
				if (fourthTime != null) {
					count++;
					timeText += fourthTime + " ";
					timeList[3] = fourthTime;
					requestList[3] = Integer.parseInt(requestCode4);
				}
				if (fifthTime != null) {
					count++;
					timeText += fifthTime;
					timeList[4] = fifthTime;
					requestList[4] = Integer.parseInt(requestCode5);
				}
				
				tv_time.setText("每天" + count + "次" + "(" + timeText + ")");
				// Rebinding the same row replaces its earlier entry, so the map holds the codes
				// from the latest bind.
				requestCodes.put(id, requestList);
				
				// A recycled row still has its old row's listener: drop it before setting the state.
				cb.setOnCheckedChangeListener(null);
				if (status.equals("open")) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// One Intent is reused for every slot: putExtras overwrites the same keys
						// on each pass, and FLAG_UPDATE_CURRENT replaces the extras of an existing
						// PendingIntent with that request code.
						Intent intent = new Intent(getApplicationContext(),AlarmReceiver.class);
						for (int i = 0; i < timeList.length; i++){
							if (timeList[i] == null) continue;
							if (isChecked) {
								Bundle bundle = new Bundle();
								bundle.putString("currentTime", timeList[i]);
								bundle.putString("startDate", date);
								bundle.putString("drag", drag);
								bundle.putString("content", content);
								bundle.putString("bellPath", bellPath);
								bundle.putString("tel", tel);
								intent.putExtras(bundle);
								PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), requestList[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
								// The period is one day, so each slot fires once a day from the
								// time computed from the start date and that slot's time.
								manager.setRepeating(AlarmManager.RTC_WAKEUP, DoctorOrderAddActivity.getCurrentTime(date, timeList[i]), AlarmManager.INTERVAL_DAY, operation);
								// The status is written once per filled slot, so after the loop
								// the row reads open or close to match the checkbox.
								dao.update(id, "open");
							}
							else {
								PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), requestList[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
								manager.cancel(operation);
								dao.update(id, "close");
							}
						}
					}
				});
			}
		};
		// 换上新的列表前关掉上一个列表的游标
		if (lv_order.getAdapter() != null) ((CursorAdapter) lv_order.getAdapter()).getCursor().close();
		// Setting the adapter redraws the rows, which also repopulates requestCodes through
		// bindView.
		lv_order.setAdapter(adapter);
	}

	/**
	 * The annotation binds the in-layout add button to this no-argument method, separate from the
	 * View.OnClickListener overload below.
	 */
	@Click(R.id.add_alarm_rl)
	void onClick(){
		Intent intent = new Intent(this,DoctorOrderAddActivity_.class);
		// Request code 101 gets no special handling in onActivityResult; the list refreshes
		// through onResume when this screen returns.
		startActivityForResult(intent, 101);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles only the back and add views from the custom action bar registered in init.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_actionbar_add:
			Intent intent = new Intent(this,DoctorOrderAddActivity_.class);
			startActivityForResult(intent, 101);
			break;
		default:
			break;
		}
	}		

}
