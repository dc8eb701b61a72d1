/*
 * Edits one saved medication reminder. It loads the record named by the "id" extra and shows its
 * bell, start date, drug, message, phone and up to five daily times. On save it reschedules the
 * alarms and rewrites the record. Two five-slot arrays, timeList and requestList, are indexed in
 * parallel and carry each time and the request code of its broadcast from loading, through the
 * times dialog, to setAlarm and the update. The times dialog is rebuilt on every open and seeded
 * by parsing the summary text in tv_time, and its confirm button writes that summary back, so that
 * text is the state carried from one dialog session to the next.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.horusch.AlarmReceiver;
import com.example.horusch.R;
import com.example.horusch.bean.Alarm;
import com.example.horusch.dao.AlarmDao;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.SqliteDatabaseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.androidannotations.annotations.EActivity;

@EActivity
public class DoctorOrderDetailActivity extends Activity implements View.OnClickListener{

	RelativeLayout rl_add_bell,rl_alarm_time,rl_alarm_start;
	TextView tv_bellName,tv_time,tv_date;
	Button bt_alarm;
	EditText et_content,et_drag,et_tel;
	
	/**
	 * Slot i of timeList holds a time and slot i of requestList holds the request code for that
	 * time's broadcast; setAlarm skips a slot whose code is "0".
	 */
	String[] requestList,timeList; 
	/**
	 * Set from the record, replaced by a bell picker result, and reset to the default bell name by
	 * setAlarm when that name is shown.
	 */
	String bellPath;
	
	AlarmManager manager;
	SQLiteDatabase db;
	AlarmDao dao;
	
	/**
	 * Row key from the launching intent, used both for the query in getInfo and for the update in
	 * saveAlarm.
	 */
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order_detail);
		init();
	}
	
	private void init(){
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "修改闹钟");
		manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The DAO uses this writable handle for both reading and rewriting the record.
		db = SqliteDatabaseUtils.getInstance(this).getWritableDatabase();
		dao = new AlarmDao(db);
		//获取各个组件
		rl_add_bell = (RelativeLayout) this.findViewById(R.id.alarm_bell_rl);
		rl_alarm_time = (RelativeLayout) this.findViewById(R.id.rl_alarm_time);
		rl_alarm_start = (RelativeLayout) this.findViewById(R.id.rl_alarm_start);
		tv_time = (TextView) this.findViewById(R.id.tv_bell_time);
		tv_date = (TextView) this.findViewById(R.id.tv_bell_date);
		tv_bellName = (TextView) this.findViewById(R.id.tv_bell_name);
		bt_alarm = (Button) this.findViewById(R.id.bt_alarm);
		et_content = (EditText) this.findViewById(R.id.et_content);
		et_drag = (EditText) this.findViewById(R.id.et_drag);
		et_tel = (EditText) this.findViewById(R.id.et_parent_tel);
		//设置监听
		rl_alarm_time.setOnClickListener(this);
		rl_alarm_start.setOnClickListener(this);
		rl_add_bell.setOnClickListener(this);
		bt_alarm.setOnClickListener(this);
		// getInfo runs last because it writes into the views looked up above.
		getInfo();
	}
	
	private void getInfo(){
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// The result is used without a null check, so the "id" extra must name an existing row.
		Alarm alarm = dao.queryById(id);
		String name = alarm.getBellName();
		String date = alarm.getStartTime();
		String firstTime = alarm.getFirstTime();
		String secondTime = alarm.getSecondTime();
		String thirdTime = alarm.getThirdTime();
		String fourthTime = alarm.getFourthTime();
		String fifthTime = alarm.getFifthTime();
		String requestCode1 = alarm.getRequestCode1();
		String requestCode2 = alarm.getRequestCode2();
		String requestCode3 = alarm.getRequestCode3();
		String requestCode4 = alarm.getRequestCode4();
		String requestCode5 = alarm.getRequestCode5();
		// Both arrays keep all five slots, empty ones included, so index i stays aligned with the
		// i-th time row of the dialog.
		timeList = new String[]{firstTime,secondTime,thirdTime,fourthTime,fifthTime};
		requestList = new String[]{requestCode1,requestCode2,requestCode3,requestCode4,requestCode5};
		String drag = alarm.getDrag();
		String content = alarm.getContent();
		String tel = alarm.getTel();
		bellPath = alarm.getBellPath();
		// A view keeps its layout default when the stored value is null or empty.
		if(!TextUtils.isEmpty(name)){ 
			tv_bellName.setText(name);
		}
		if(!TextUtils.isEmpty(date)){
			tv_date.setText(date);
		}
		if(!TextUtils.isEmpty(drag)){
			et_drag.setText(drag);
		}
		if(!TextUtils.isEmpty(content)){
			et_content.setText(content);
		}
		if(!TextUtils.isEmpty(tel)){
			et_tel.setText(tel);
		}
		String strTime = "";
		// Only non-empty times are counted and joined. For example, slots 8:00 and 12:30 plus
		// three empty ones give times 2 and the text "2次\n8:00 12:30 ", the shape initDialog
		// parses back.
		for(int i = 0; i < timeList.length; i++){
			if(!TextUtils.isEmpty(timeList[i])){
				times++;
				strTime = strTime+timeList[i]+" ";
			}
		}
		// Slots below this index already own request codes from the record, and adding rows past
		// it allocates new codes.
		firstTimes = times;
		tv_time.setText(times+"次\n"+strTime);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_alarm_start:
			setDate();
			break;
		case R.id.rl_alarm_time:
			// A new dialog and a new view set are built on each open, so the row fields always
			// point at the current dialog.
			timesDialog = new Dialog(this,R.style.dialog_succeed);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.layout_time, null);
			bindView(view);
			initDialog();
			timesDialog.setContentView(view);
			timesDialog.setCancelable(false);
			timesDialog.show();
			break;
		case R.id.alarm_bell_rl:
			Intent intent = new Intent();
			intent.setClass(this, BellActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.bt_alarm:
			saveAlarm();
			break;
		case R.id.ib_order_add:
			if(times < 5){
				ib_sub.setImageResource(R.drawable.image_time_sub_normal);
				times++;
				// A row past every slot that owns a code gets a fresh code from 1 to 999999; the
				// +1 is added before the string concatenation. Removing and re-adding a row keeps
				// its old code, because firstTimes never decreases.
				if(times > firstTimes){ 
					requestList[firstTimes] = random.nextInt(999999)+1+"";
					firstTimes++;
				}
				switch(times){
				case 2:
					rl_second.setVisibility(View.VISIBLE);
					break;
				case 3:
					rl_third.setVisibility(View.VISIBLE);
					break;
				case 4:
					rl_fourth.setVisibility(View.VISIBLE);
					break;
				case 5:
					rl_fifth.setVisibility(View.VISIBLE);
					break;
				}
				tv_times.setText(times+"次");
				if(times >= 5){
					ib_add.setImageResource(R.drawable.image_time_add_max);
				}
			}
			break;
		case R.id.ib_order_sub:
			if(times > 1){
				ib_add.setImageResource(R.drawable.image_time_add_normal);
				// The row matching the current count is hidden before decrementing, so rows
				// disappear from the last one up; the hidden slot keeps its request code in
				// requestList.
				switch(times){
				case 2:
					rl_second.setVisibility(View.GONE);
					break;
				case 3:
					rl_third.setVisibility(View.GONE);
					break;
				case 4:
					rl_fourth.setVisibility(View.GONE);
					break;
				case 5:
					rl_fifth.setVisibility(View.GONE);
					break;
				}
				times--;
				tv_times.setText(times+"次");
				if(times <= 1){
					ib_sub.setImageResource(R.drawable.image_time_sub_min);
				}
			}
			break;
		case R.id.rl_order_first:
			showTime(tv_order_first);
			break;
		case R.id.rl_order_second:
			showTime(tv_order_second);
			break;
		case R.id.rl_order_third:
			showTime(tv_order_third);
			break;
		case R.id.rl_order_fourth:
			showTime(tv_order_fourth);
			break;
		case R.id.rl_order_fifth:
			showTime(tv_order_fifth);
			break;
		case R.id.bt_order_cancle:
			timesDialog.dismiss();
			break;
		case R.id.bt_order_confirm:
			// Rebuilds the summary in the same "N次\nT1 T2 " shape that getInfo produces.
			String result = times+"次\n";
			// When the first row is shown, timeList becomes a fresh array, so every hidden row
			// leaves its slot null and setAlarm cancels that slot. An unset row copies its
			// placeholder text, which saveAlarm rejects.
			if(rl_first.getVisibility() == View.VISIBLE){
				result = result + tv_order_first.getText().toString()+" ";
				timeList = new String[5];
				timeList[0] = tv_order_first.getText().toString();
			}
			if(rl_second.getVisibility() == View.VISIBLE){
				result = result + tv_order_second.getText().toString()+" ";
				timeList[1] = tv_order_second.getText().toString();
			}
			if(rl_third.getVisibility() == View.VISIBLE){
				result = result + tv_order_third.getText().toString()+" ";
				timeList[2] = tv_order_third.getText().toString();
			}
			if(rl_fourth.getVisibility() == View.VISIBLE){
				result = result + tv_order_fourth.getText().toString()+" ";
				timeList[3] = tv_order_fourth.getText().toString();
			}
			if(rl_fifth.getVisibility() == View.VISIBLE){
				result = result + tv_order_fifth.getText().toString()+" ";
				timeList[4] = tv_order_fifth.getText().toString();
			}
			tv_time.setText(result);
			timesDialog.cancel();
			break;
		}
	}
	
	/**
	 * 闹铃时间选择的弹出的Dialog
	 */
	Dialog timesDialog;
	/**
	 * These fields are rebound by bindView on each dialog open and are null before the first one.
	 */
	ImageButton ib_add,ib_sub;
	TextView tv_times,tv_order_first,tv_order_second,tv_order_third,tv_order_fourth,tv_order_fifth;
	RelativeLayout rl_first,rl_second,rl_third,rl_fourth,rl_fifth;
	Button bt_confirm,bt_cancle;
	/**
	 * Routes every dialog control to onClick, so one switch handles both screen and dialog clicks.
	 */
	private void bindView(View view){
		ib_add = (ImageButton) view.findViewById(R.id.ib_order_add);
		ib_sub = (ImageButton) view.findViewById(R.id.ib_order_sub);
		tv_times = (TextView) view.findViewById(R.id.tv_order_time);
		tv_order_first = (TextView) view.findViewById(R.id.tv_order_first);
		tv_order_second = (TextView) view.findViewById(R.id.tv_order_second);
		tv_order_third = (TextView) view.findViewById(R.id.tv_order_third);
		tv_order_fourth = (TextView) view.findViewById(R.id.tv_order_fourth);
		tv_order_fifth = (TextView) view.findViewById(R.id.tv_order_fifth);
		rl_first = (RelativeLayout) view.findViewById(R.id.rl_order_first);
		rl_second = (RelativeLayout) view.findViewById(R.id.rl_order_second);
		rl_third = (RelativeLayout) view.findViewById(R.id.rl_order_third);
		rl_fourth = (RelativeLayout) view.findViewById(R.id.rl_order_fourth);
		rl_fifth = (RelativeLayout) view.findViewById(R.id.rl_order_fifth);
		bt_confirm = (Button) view.findViewById(R.id.bt_order_confirm);
		bt_cancle = (Button) view.findViewById(R.id.bt_order_cancle);
		
		ib_add.setOnClickListener(this);
		ib_sub.setOnClickListener(this);
		rl_first.setOnClickListener(this);
		rl_second.setOnClickListener(this);
		rl_third.setOnClickListener(this);
		rl_fourth.setOnClickListener(this);
		rl_fifth.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		bt_cancle.setOnClickListener(this);
	}
	
	/**
	 * Seeds the dialog from the tv_time text, not from timeList, so changes dropped with Cancel
	 * are lost. For example, "2次\n8:00 12:30 " splits on 次 into "2" and "\n8:00 12:30 ", then on
	 * spaces into "\n8:00" and "12:30" because split drops the trailing empty string. That gives
	 * length 2 and a first row of 8:00 once the newline is removed.
	 */
	private void initDialog(){
		String str = tv_time.getText().toString();
		String[] strs = str.split("次");
		tv_times.setText(strs[0]+"次");
		String[] times = strs[1].split(" ");
		int length = times.length;
		// 取消时改过的次数不算数，以显示的时间为准
		this.times = length;
		// Only the button at a reached limit gets its limit image; the other keeps the image from
		// the layout.
		if(length <= 1){
			ib_sub.setImageResource(R.drawable.image_time_sub_min);
		}else if(length >= 5){
			ib_add.setImageResource(R.drawable.image_time_add_max);
		}
		// Rows at or past length are not touched here and stay as the layout set them.
		for(int i = 0; i < length; i++){
			String time = times[i];
			if(i == 0){
				if(!time.isEmpty()){
					time = time.replaceAll("\n", "");
					tv_order_first.setText(time);
				}
			}else if(i == 1){
				if(time.isEmpty()){
					rl_second.setVisibility(View.GONE);
				}else{
					time = time.replaceAll("\n", "");
					rl_second.setVisibility(View.VISIBLE);
					tv_order_second.setText(time);
				}
			}else if(i == 2){
				if(time.isEmpty()){
					rl_third.setVisibility(View.GONE);
				}else{
					rl_third.setVisibility(View.VISIBLE);
					tv_order_third.setText(time);
				}
			}else if(i == 3){
				if(time.isEmpty()){
					rl_fourth.setVisibility(View.GONE);
				}else{
					rl_fourth.setVisibility(View.VISIBLE);
					tv_order_fourth.setText(time);
				}
			}else if(i == 4){
				if(time.isEmpty()){
					rl_fifth.setVisibility(View.GONE);
				}else{
					rl_fifth.setVisibility(View.VISIBLE);
					tv_order_fifth.setText(time);
				}
				
			}
		}
	}
	
	/**
	 * 保存当前所设置的闹钟，同时将所有信息存入数据库
	 */
	private void saveAlarm(){
		String bellName = tv_bellName.getText().toString();
		String drag = et_drag.getText().toString();
		String tel = et_tel.getText().toString();
		String startTime = tv_date.getText().toString();
		// A drug name is required; without one nothing is scheduled or saved.
		if(drag.isEmpty()){
			Toast.makeText(this, "请输入药品名", Toast.LENGTH_SHORT).show();
			return;
		}
		// 没有开始日期或加出的一行还没选时间，读不出时刻的闹钟会立刻响起
		if(TextUtils.isEmpty(startTime) || Arrays.asList(timeList).contains("请选择时间")){
			Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String content;
		if(TextUtils.isEmpty(et_content.getText().toString())){
			content = "亲！该服药了";
		}else{
			content = et_content.getText().toString();
		}
		// Scheduling happens before the record is built, so a bellPath reset by setAlarm is the
		// value that gets stored.
		setAlarm(content,tel,drag,requestList);
		// Request codes are stored as strings in the same slot order, and the record is saved with
		// the "open" state.
		Alarm alarm = new Alarm(null, content, timeList[0], timeList[1], timeList[2], timeList[3], 
				timeList[4], requestList[0]+"", requestList[1]+"", requestList[2]+"", requestList[3]+"", 
				requestList[4]+"", bellName, bellPath, "open", null, 0, drag, tel, startTime);
		// Rewrites the row under the original id, then closes the screen.
		dao.update(id, alarm);
		this.finish();
	}
	
	private void setAlarm(String content,String tel,String drag,String[] requests){
		// A slot with code "0" is left alone. A slot with a time repeats daily, and a coded slot
		// whose time is null has its broadcast cancelled.
		for(int i = 0; i < requests.length; i++){
			String requestCode = requests[i];
			String currentTime = timeList[i];
			if(!requestCode.equals("0")){
				Intent intent = new Intent(getApplicationContext(),AlarmReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putString("currentTime", timeList[i]);
				bundle.putString("startDate",tv_date.getText().toString());
				bundle.putString("drag",drag);
				bundle.putString("content",content);
				bundle.putString("tel", tel);
				if(tv_bellName.getText().toString().equals("默认铃声")){
					bundle.putString("bellPath", "默认铃声");
					bellPath = "默认铃声";
				}else{
					bundle.putString("bellPath", bellPath);
				}
				intent.putExtras(bundle);
				// FLAG_UPDATE_CURRENT with the stored code matches any broadcast already made for
				// this receiver and code. The new extras then replace the old ones, and
				// setRepeating replaces the earlier schedule instead of adding a second one.
				PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), 
						Integer.parseInt(requestList[i]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Computed before the null check; for a null time the value goes unused because
				// the slot is cancelled.
				long triggerAtMillis = getCurrentTime(tv_date.getText().toString(),currentTime);
				if(currentTime != null){
					// Repeats every 24 hours.
					manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, operation);
				}else{
					// cancel matches by request code and intent, which removes an alarm set
					// earlier for a row that was since taken out in the dialog.
					manager.cancel(operation);
				}
			}
			
		}
	}
	
	/**
	 * The add screen's conversion, which the list's switch uses too: 0 when the text does not
	 * parse, and a time already past moves on a day at a time.
	 */
	public static long getCurrentTime(String date,String time){
		return DoctorOrderAddActivity.getCurrentTime(date, time);
	}
	
	/**
	 * 闹铃开始时间的弹出对话框实现
	 */
	private void setDate(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);//数字从0开始
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(this, 
		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Month is stored 1-based and unpadded, so picking the 5th of March writes the
				// year followed by "-3-5".
				tv_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth); 
			}
		}, year, month, day);
		dpd.show();
	}
	/**
	 * 铃声选择的成功回调，返回铃声名、铃声路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// Only result code 101 with a non-empty name is applied, and the request code is not
			// checked; any other result leaves the bell unchanged.
			if(resultCode == 101){
				String name = data.getStringExtra("bellName");
				if(!TextUtils.isEmpty(name)){
					bellPath = data.getStringExtra("bellPath");
					tv_bellName.setText(name);
				}
			}
		} 
	}
	
	/**
	 * Source of request codes for rows added in the times dialog.
	 */
	Random random = new Random();

	/**
	 * times is the number of dialog rows shown. firstTimes is the number of slots holding a
	 * request code: set from the record in getInfo and raised only by the add button.
	 */
	private int times = 0, firstTimes = 0;

	/**
	 * Parses an H:mm time on today's date and returns 0 if parsing fails; unlike the two-argument
	 * form, it does not move a past time forward. For example, "7:05" is joined to today's
	 * year-month-day and read as that local time.
	 */
	public static long getCurrentTime(String time) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;// 数字从0开始
		int day = c.get(Calendar.DAY_OF_MONTH);
		String date = year + "-" + month + "-" + day;
		String str;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long timeReturn = 0;
		str = date + " " + time;
		try {
			Date mdate = format.parse(str);
			timeReturn = mdate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeReturn;
	}
	
	/**
	 * Opens the picker at the row's current time, or at the clock time when the row is empty or
	 * shows its placeholder; a set row must hold H:mm for the split and parse to succeed.
	 */
	private void showTime(TextView tv){
		int currentMinute = 0;
		int currentHour = 0;
		String time = tv.getText().toString();
		if(!TextUtils.isEmpty(time) && !time.equals("请选择时间")){
			String[] times = time.split(":");
			currentHour = Integer.parseInt(times[0]);
			currentMinute = Integer.parseInt(times[1]);
		}else{
			Calendar calendar = Calendar.getInstance();
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentMinute = calendar.get(Calendar.MINUTE);
		}
		showTime(currentHour,currentMinute,tv);
	}

	/**
	 * The picked time is written back only on confirm, with the minute padded and the hour not, so
	 * 7 and 5 give "7:05". That is the text the confirm button copies into timeList.
	 */
	private void showTime(final int hourOfDay, final int minute, final TextView tv) {
		final TimePicker tp = new TimePicker(this);
		tp.setIs24HourView(true);
		tp.setCurrentHour(hourOfDay);
		tp.setCurrentMinute(minute);
		new AlertDialog.Builder(this).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int hourOfDay = tp.getCurrentHour();
						int minute = tp.getCurrentMinute();
						String result;
						if(minute < 10){
							result = hourOfDay+":0"+minute;
						}else{
							result = hourOfDay+":"+minute;
						}
						tv.setText(result);
					}
				}).setNegativeButton("取消", null).setView(tp).setTitle("设置时间")
				.show();
	}
}
