/*
 * Builds a medication reminder from a form and schedules it as daily repeating alarms. The user
 * enters a drug name, picks a start date and a ringtone, and chooses one to five times of day in a
 * dialog that rebuilds its views each time it opens. Confirming that dialog fills the parallel
 * arrays timeList and requestList and writes a summary into tv_time. Saving then registers one
 * AlarmManager broadcast per non-null time, stores everything as an Alarm row through AlarmDao,
 * and closes the screen.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoctorOrderAddActivity extends Activity implements View.OnClickListener{
	@ViewById(R.id.bt_alarm) Button bt_alarm;
	@ViewById(R.id.et_drag) EditText et_drag;
	@ViewById(R.id.tv_bell_name) TextView tv_bellName;
	@ViewById(R.id.alarm_bell_rl) RelativeLayout rl_add_bell;
	@ViewById(R.id.tv_bell_date) TextView tv_date;
	@ViewById(R.id.rl_alarm_start) RelativeLayout rl_alarm_start;
	@ViewById(R.id.rl_alarm_time) RelativeLayout rl_alarm_time;
	@ViewById(R.id.et_content) EditText et_content;
	@ViewById(R.id.tv_bell_time) TextView tv_time;
	@ViewById(R.id.et_parent_tel) EditText et_tel;
	
	/**
	 * These dialog widgets are assigned by bindView each time the times dialog is inflated, so
	 * they refer to the most recently shown dialog and are unset until it first opens.
	 */
	Button bt_confirm,bt_cancle;
	ImageButton ib_add,ib_sub;
	TextView tv_times,tv_order_first,tv_order_second,
		tv_order_third,tv_order_fourth,tv_order_fifth;
	RelativeLayout rl_first,rl_second,rl_third,rl_fourth,rl_fifth;
	AlarmManager manager;
	SQLiteDatabase db;
	AlarmDao dao;
	Dialog timesDialog;
	/**
	 * Number of dose rows shown in the dialog, kept between 1 and 5 by the add and sub handlers.
	 */
	private int times = 3;
	
	String bellPath;
	/**
	 * Parallel to timeList: slot i holds the PendingIntent request code for the alarm at
	 * timeList[i], with 0 for unused slots.
	 */
	int[] requestList;
	/**
	 * Default schedule of three doses; null slots are skipped by setAlarm and stored as null in
	 * the Alarm row.
	 */
	String[] timeList = {"8:00","12:00","18:00",null,null};
	Random random = new Random();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order_add);
		init();
		// Three random request codes in 1..999999 match the three default times; the +1 keeps used
		// slots distinct from the 0 of unused ones.
		requestList= new int[]{random.nextInt(999999)+1,random.nextInt(999999)+1,random.nextInt(999999)+1,0,0};
	}

	private void init() {
		new ActionBarUtil(this).setActionBar(getActionBar(), "服药管理");
		//获取AlarmManager系统服务
		manager = (AlarmManager)getSystemService(ALARM_SERVICE);
		db = SqliteDatabaseUtils.getInstance(this).getWritableDatabase();
		dao = new AlarmDao(db);
		//获取当前时间
		Calendar c = Calendar.getInstance();
		//获取年月日
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so one is added before display; getCurrentTime later
		// parses this same "year-month-day" text.
		tv_date.setText(year+"-"+(month+1)+"-"+day);
	}

	@Click({R.id.rl_alarm_start,R.id.rl_alarm_time,R.id.alarm_bell_rl,R.id.bt_alarm})
	void onMainClick(View v){
		switch(v.getId()){
		case R.id.rl_alarm_start:
			setDate();
			break;
		case R.id.rl_alarm_time:
			//对话框主体
			timesDialog = new Dialog(this,R.style.dialog_succeed);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_time, null);
			bindView(view);
			initDialog();
			timesDialog.setContentView(view);
			timesDialog.setCancelable(false);//点击dialog之外的部分，dialog不消失
			timesDialog.show();
			break;
		case R.id.alarm_bell_rl:
			//跳转到选择铃声界面
			Intent intent = new Intent();
			intent.setClass(DoctorOrderAddActivity.this, BellActivity.class);
			// Request code 100 pairs with the result handled in onActivityResult, which expects
			// result code 101.
			startActivityForResult(intent, 100);
			break;
		case R.id.bt_alarm:
			//保存新建服药提醒
			saveAlarm();
			break;
		}
	}
	
	//初始化dialog数据
	private void initDialog(){
		// Parses summary text of the form written by the confirm handler, e.g. "3次\n8:00 12:00
		// 18:00 ": splitting on "次" gives "3" and "\n8:00 12:00 18:00 ", and splitting that on
		// spaces gives "\n8:00", "12:00", "18:00", with the trailing empty string dropped by
		// split.
		String[] strs = tv_time.getText().toString().split("次");
		tv_times.setText(strs[0]+"次");
		String[] time = strs[1].split(" ");
		int timeNum = time.length;
		// 取消时改过的次数不算数，以显示的时间为准
		times = timeNum;
		// Sets only the limit icons; a normal icon is not restored here because each open inflates
		// a fresh layout.
		if(timeNum<=1){
			ib_sub.setImageResource(R.drawable.image_time_sub_min);
		}else if(timeNum>=5){
			ib_add.setImageResource(R.drawable.image_time_add_max);
		}
			
		// Rows beyond the parsed count keep whatever visibility the layout gives them; only
		// indexes present in the split are shown or hidden.
		for(int i=0;i<time.length;i++){
			String clock = time[i];
			if(i==0){
				if(!clock.isEmpty()){
					//消除第一次加入闹钟的clock后面的'\n'
					clock = clock.replaceAll("\n", "");
					tv_order_first.setText(clock);
				}
			}else if(i==1){
				if(clock.isEmpty()){
					rl_second.setVisibility(View.GONE);
				}else{
					//消除第一次加入闹钟的clock后面的'\n'
					clock = clock.replaceAll("\n", "");
					rl_second.setVisibility(View.VISIBLE);	
					tv_order_second.setText(clock);
				}
			}else if(i==2){
				if(clock.isEmpty()){
					rl_third.setVisibility(View.GONE);
				}else{
					rl_third.setVisibility(View.VISIBLE);
					tv_order_third.setText(clock);
				}
			}else if(i==3){
				if(clock.isEmpty()){
					rl_fourth.setVisibility(View.GONE);
				}else{
					rl_fourth.setVisibility(View.VISIBLE);
					tv_order_fourth.setText(clock);
				}
			}else if(i==4){
				if(clock.isEmpty()){
					rl_fifth.setVisibility(View.GONE);
				}else{
					rl_fifth.setVisibility(View.VISIBLE);
					tv_order_fifth.setText(clock);
				}
			}
		}
		
	}
	
	//实例化布局控件
	private void bindView(View view){
		ib_add = (ImageButton)view.findViewById(R.id.ib_order_add);
		ib_sub = (ImageButton)view.findViewById(R.id.ib_order_sub);
		tv_times = (TextView)view.findViewById(R.id.tv_order_time);
		tv_order_first = (TextView)view.findViewById(R.id.tv_order_first);
		tv_order_second = (TextView)view.findViewById(R.id.tv_order_second);
		tv_order_third = (TextView)view.findViewById(R.id.tv_order_third);
		tv_order_fourth = (TextView)view.findViewById(R.id.tv_order_fourth);
		tv_order_fifth = (TextView)view.findViewById(R.id.tv_order_fifth);
		rl_first = (RelativeLayout)view.findViewById(R.id.rl_order_first);
		rl_second = (RelativeLayout)view.findViewById(R.id.rl_order_second);
		rl_third = (RelativeLayout)view.findViewById(R.id.rl_order_third);
		rl_fourth = (RelativeLayout)view.findViewById(R.id.rl_order_fourth);
		rl_fifth = (RelativeLayout)view.findViewById(R.id.rl_order_fifth);
		bt_confirm = (Button)view.findViewById(R.id.bt_order_confirm);
		bt_cancle = (Button)view.findViewById(R.id.bt_order_cancle);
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
	
	//设置开始日期
	private void setDate(){
		//获取当前日期
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The picker starts on today, and the chosen date replaces tv_date, which later drives
		// both the alarm trigger times and the stored start date.
		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				tv_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}
		},
				year, month, day);
		dpd.show();
	}

	//接收返回的闹铃信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 101 result with a non-empty bell name changes the ringtone; otherwise the
		// previous name and bellPath stay.
		if(data != null && resultCode==101){
			String name = data.getStringExtra("bellName");
			if(!TextUtils.isEmpty(name)){
				bellPath = data.getStringExtra("bellPath");
				tv_bellName.setText(name);
			}
		}
	}
	
	/**
	 * Validation order: a drug name is required first, then every shown dose row must have a time
	 * chosen, before any alarm is scheduled.
	 */
	private void saveAlarm(){
		String title = tv_bellName.getText().toString();
		String drag = et_drag.getText().toString();
		String tel = et_tel.getText().toString();
		String startTime = tv_date.getText().toString();
		String value = "open";
		if(drag.isEmpty()){
			Toast.makeText(this, "请输入药品名", Toast.LENGTH_SHORT).show();
		}else if(Arrays.asList(timeList).contains("请选择时间")){
			// 次数框里加出的一行还没选时间，读不出时刻的闹钟会立刻响起
			Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
		}else{
			String content;
			if(TextUtils.isEmpty(et_content.getText().toString())){
				// A fixed reminder message is used when the content field is left empty.
				content = "亲！该服药了";
			}else{
				content = et_content.getText().toString();
			}
			// setAlarm runs before the Alarm is built because it may set bellPath to the
			// default-bell marker, which the stored row then picks up.
			setAlarm(content,tel,drag,timeList);
			Alarm a = new Alarm(null,
					content,
					timeList[0],timeList[1],timeList[2],timeList[3],timeList[4],
					requestList[0]+"",requestList[1]+"",requestList[2]+"",requestList[3]+"",requestList[4]+"",
					title,bellPath,value,null,0,"服用"+drag,tel,startTime);
			//放入数据库
			dao.insert(a);
			finish();
		}
	}
	
	//设置闹铃
	private void setAlarm(String content,String tel ,String drag,String[] timeList){
		// Slot i uses requestList[i] as its request code, so each dose gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing broadcast that has the same code
		// instead of creating a second one.
		for(int i=0;i<timeList.length;i++){
			String currentTime = timeList[i];
			if(currentTime!=null){
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putString("currentTime", currentTime);
				bundle.putString("startDate",tv_date.getText().toString());
				bundle.putString("drag", drag);
				bundle.putString("content", content);
				bundle.putString("tel",tel);
				//choose a default bell
				if(tv_bellName.getText().toString().equals("默认铃声")){
					bundle.putString("bellPath", "默认铃声");
					bellPath = "默认铃声";
				}else{
					bundle.putString("bellPath", bellPath);
				}
				intent.putExtras(bundle);
				PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), requestList[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				//闹钟触发时间戳
				long triggerAtMillis = getCurrentTime(tv_date.getText().toString(), currentTime);
				//调用setRepeating方法后未做取消处理事情会变得非常糟糕，注意！！！！
				manager.setRepeating(AlarmManager.RTC_WAKEUP,
						triggerAtMillis,AlarmManager.INTERVAL_DAY,operation);
			}
		}
		
		
	}
	
	/**
	 * 将日期和时间转换成时间戳
	 */
	public static long getCurrentTime(String date,String time){
		// SimpleDateFormat accepts fewer digits than the pattern shows, so unpadded "M", "d" and
		// "H" text parses. If parsing fails, 0 is returned. A time already past moves on a day at a
		// time, so a repeating alarm does not ring at once.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Returns epoch milliseconds; e.g. with a start of today at 8:00 while it is now 9:00, one
		// INTERVAL_DAY is added, giving 8:00 tomorrow.
		Date currentTime = null;
		long returntime = 0;
		try {
			currentTime = format.parse(date+" "+time);
			returntime = currentTime.getTime();
			while(returntime < System.currentTimeMillis()){
				returntime += AlarmManager.INTERVAL_DAY;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returntime;
	}
	
	/**
	 * Opens the picker on the row's current time, split on ":" into hour and minute; an empty row
	 * or the placeholder "请选择时间" falls back to the current clock time.
	 */
	private void showTime(TextView tv){
		String time = tv.getText().toString();
		int hour = 0;
		int minute =0;
		
		//如果闹钟时间为空，则使用当前时间
		if(TextUtils.isEmpty(time)
				|| time.equals("请选择时间")){
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}else{
			String[] hour_minute = time.split(":");
			hour = Integer.parseInt(hour_minute[0]);
			minute = Integer.parseInt(hour_minute[1]);
		}
		showTime(hour,minute,tv);
	}
	
	/**
	 * The TimePicker is used as the dialog's content; its values are read only when the positive
	 * button is pressed, and cancelling leaves the row text unchanged.
	 */
	private void showTime(int hour,int minute,TextView tv){
		final TextView tView = tv;
		final TimePicker tp = new TimePicker(this);
		tp.setIs24HourView(true);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		new AlertDialog.Builder(this).setPositiveButton("确定", 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int hour = tp.getCurrentHour();
						int minute = tp.getCurrentMinute();
						String result;
						// Only the minute is zero-padded, giving text such as "8:05" or "12:30";
						// the hour stays unpadded, which the lenient parse in getCurrentTime still
						// accepts.
						if(minute<10){
							result = hour+":0"+minute;
						}else{
							result = hour+":"+minute;
						}
						tView.setText(result);
					}
				}).setNegativeButton("取消", null).setView(tp)
				.setTitle("设置时间")
				.show();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ib_order_add:
			// Adding shows the row whose number equals the new count, e.g. going from 3 to 4 shows
			// rl_fourth, and the sub icon is reset since the count is now above 1.
			if(times < 5){
				ib_sub.setImageResource(R.drawable.image_time_sub_normal);
				times++;
				switch(times){
				case 2:rl_second.setVisibility(View.VISIBLE);break;
				case 3:rl_third.setVisibility(View.VISIBLE);break;
				case 4:rl_fourth.setVisibility(View.VISIBLE);break;
				case 5:rl_fifth.setVisibility(View.VISIBLE);break;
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
				// Removing hides the row for the current count before decrementing, so rows always
				// disappear from the end, e.g. 4 hides rl_fourth and leaves 3.
				switch(times){
				case 2:rl_second.setVisibility(View.GONE);break;
				case 3:rl_third.setVisibility(View.GONE);break;
				case 4:rl_fourth.setVisibility(View.GONE);break;
				case 5:rl_fifth.setVisibility(View.GONE);break;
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
		// Cancel leaves timeList, requestList and tv_time as they were; the next open resets times
		// from tv_time through initDialog.
		case R.id.bt_order_cancle:
			timesDialog.dismiss();
			break;
		case R.id.bt_order_confirm:
			String result = times+"次\n";
			
			if(rl_first.getVisibility() == View.VISIBLE){
				result += tv_order_first.getText().toString()+" ";
				// Both arrays are replaced here, so rows hidden now end up null in timeList and 0
				// in requestList, and every shown row gets a new request code.
				timeList = new String[5];
				timeList[0] = tv_order_first.getText().toString();
				requestList = new int[5];
				requestList[0] = random.nextInt(999999)+1;
			}
			
			if(rl_second.getVisibility() == View.VISIBLE){
				result += tv_order_second.getText().toString()+" ";
				timeList[1] = tv_order_second.getText().toString();
				requestList[1] = random.nextInt(999999)+1;
			}
			if(rl_third.getVisibility() == View.VISIBLE){
				result += tv_order_third.getText().toString()+" ";
				timeList[2] = tv_order_third.getText().toString();
				requestList[2] = random.nextInt(999999)+1;
			}
			if(rl_fourth.getVisibility() == View.VISIBLE){
				result += tv_order_fourth.getText().toString()+" ";
				timeList[3] = tv_order_fourth.getText().toString();
				requestList[3] = random.nextInt(999999)+1;
			}
			if(rl_fifth.getVisibility() == View.VISIBLE){
				result += tv_order_fifth.getText().toString()+" ";
				timeList[4] = tv_order_fifth.getText().toString();
				requestList[4] = random.nextInt(999999)+1;
			}
			// The summary written here is the text initDialog splits on "次" and spaces when the
			// dialog reopens.
			tv_time.setText(result);
			timesDialog.cancel();
			break;
		}
		
	}
}
