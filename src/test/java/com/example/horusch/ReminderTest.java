/*
 * Drives the medicine-reminder screens (add, list and detail) under Robolectric and checks two
 * things: the rows they write through AlarmDao into the alarm table, and the repeating alarms they
 * register with the shadowed AlarmManager. setUp empties the table before each test, so counts and
 * firstRow see only rows that test made. Helpers read view and cursor text, collect the request
 * codes of scheduled alarms, and drive the time picker and the times dialog. After a click whose
 * dialog callback is posted, a test idles the main looper before it asserts. The requestcode1..3
 * columns tie each time slot of a row to its PendingIntent, which is what codes() compares.
 */
package com.example.horusch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.horusch.activity.BellActivity;
import com.example.horusch.activity.DoctorOrderActivity_;
import com.example.horusch.activity.DoctorOrderAddActivity;
import com.example.horusch.activity.DoctorOrderAddActivity_;
import com.example.horusch.activity.DoctorOrderDetailActivity_;
import com.example.horusch.bean.Alarm;
import com.example.horusch.dao.AlarmDao;
import com.example.horusch.utils.SqliteDatabaseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 服药提醒：新建、列表、修改，经 SQLite 表与 AlarmManager。 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	Application app;
	AlarmManager am;
	/**
	 * Built on the same SqliteDatabaseUtils.getInstance(app) helper the test uses, so tests can
	 * insert rows for the screens to list and read back the rows the screens saved.
	 */
	AlarmDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		SQLiteDatabase db = SqliteDatabaseUtils.getInstance(app).getWritableDatabase();
		// Deleting every alarm row here keeps getCount checks and firstRow independent of earlier
		// tests.
		db.delete("alarm", null, null);
		dao = new AlarmDao(db);
	}

	/**
	 * Overloads for View and Dialog because each has its own findViewById. A missing id or a
	 * non-TextView fails with an exception rather than an assertion.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 已排的闹钟的请求码，升序 */
	List<Integer> codes() {
		// Holds one entry per scheduled alarm, so a code registered twice would appear twice.
		List<Integer> list = new ArrayList<Integer>();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			list.add(shadowOf(a.operation).getRequestCode());
		}
		// Sorting makes the result independent of registration order: alarms registered as 12 then
		// 11 still print "[11, 12]".
		Collections.sort(list);
		return list;
	}

	/**
	 * Fails the test on an empty table and otherwise leaves the cursor on the first row in
	 * queryAll's order.
	 */
	Cursor firstRow() {
		Cursor c = dao.queryAll();
		assertTrue(c.moveToFirst());
		return c;
	}

	static String col(Cursor c, String name) {
		// getString on a NULL column returns null, which is what the assertNull checks on unused
		// time slots rely on.
		return c.getString(c.getColumnIndex(name));
	}

	/**
	 * Assumes the newest AlertDialog is the time picker just opened from a times-dialog row and
	 * that its custom view is the TimePicker.
	 */
	static void pickTime(int hour, int minute) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker tp = (TimePicker) shadowOf(picker).getView();
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker's posted callback write the time into the times dialog before the
		// caller presses confirm.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addReminder() {
		DoctorOrderAddActivity_ a = Robolectric.buildActivity(DoctorOrderAddActivity_.class).setup().get();
		// With an empty drug name, saving only toasts: nothing is stored and the activity stays
		// open.
		a.findViewById(R.id.bt_alarm).performClick();
		assertEquals("请输入药品名", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao.queryAll().getCount());
		assertFalse(a.isFinishing());

		// 次数对话框读 tv_bell_time 的起始文字：3 次
		a.findViewById(R.id.rl_alarm_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("3次", text(d, R.id.tv_order_time));
		assertEquals("18:00", text(d, R.id.tv_order_third));
		assertEquals(View.GONE, d.findViewById(R.id.rl_order_fourth).getVisibility());
		ImageButton add = (ImageButton) d.findViewById(R.id.ib_order_add);
		ImageButton sub = (ImageButton) d.findViewById(R.id.ib_order_sub);
		// Three adds take the count from 3 to 5, the maximum, which swaps the add icon to its max
		// drawable.
		for (int i = 0; i < 3; i++) add.performClick();
		assertEquals("5次", text(d, R.id.tv_order_time));
		assertEquals(R.drawable.image_time_add_max, shadowOf(add.getDrawable()).getCreatedFromResId());
		// Five subtractions from 5 stop at the minimum of 1 (5, 4, 3, 2, 1, 1); the sub icon turns
		// to its min drawable and the add icon returns to normal.
		for (int i = 0; i < 5; i++) sub.performClick();
		assertEquals("1次", text(d, R.id.tv_order_time));
		assertEquals(R.drawable.image_time_sub_min, shadowOf(sub.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.image_time_add_normal, shadowOf(add.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, d.findViewById(R.id.rl_order_second).getVisibility());
		// One add gives 2 times. Only the first slot is changed to 7:05, so the second keeps its
		// default of 12:00.
		add.performClick();
		d.findViewById(R.id.rl_order_first).performClick();
		pickTime(7, 5);
		d.findViewById(R.id.bt_order_confirm).performClick();
		// The summary is the count plus a line break, then each time followed by a space.
		assertEquals("2次\n7:05 12:00 ", text(a.getWindow().getDecorView(), R.id.tv_bell_time));

		// 铃声由 BellActivity 返回
		a.findViewById(R.id.alarm_bell_rl).performClick();
		Intent bell = shadowOf(a).getNextStartedActivity();
		assertEquals(BellActivity.class.getName(), bell.getComponent().getClassName());
		String uri = "uri&content://media/internal/audio/media/7";
		// Feeds BellActivity's result back under request code 101; the name is shown and bellPath
		// is later stored in the type column.
		shadowOf(a).receiveResult(bell, 101, new Intent().putExtra("bellName", "铃声A").putExtra("bellPath", uri));
		assertEquals("铃声A", text(a.getWindow().getDecorView(), R.id.tv_bell_name));

		((EditText) a.findViewById(R.id.et_drag)).setText("阿司匹林");
		((EditText) a.findViewById(R.id.et_parent_tel)).setText("13800000000");
		a.findViewById(R.id.bt_alarm).performClick();
		assertTrue(a.isFinishing());
		Cursor c = firstRow();
		// On save the drug name gets a fixed prefix, an empty content gets the default reminder
		// text, unused slots stay NULL, and the request code of an unused slot is stored as "0".
		assertEquals("服用阿司匹林", col(c, "drag"));
		assertEquals("亲！该服药了", col(c, "content"));
		assertEquals("7:05", col(c, "first"));
		assertEquals("12:00", col(c, "second"));
		assertNull(col(c, "third"));
		assertEquals("0", col(c, "requestcode3"));
		assertEquals(uri, col(c, "type"));
		assertEquals("open", col(c, "status"));
		String date = col(c, "starttime");

		// 每个时间一个每天重复的闹钟
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		// Expects one alarm per chosen time, each repeating daily and firing at the time
		// DoctorOrderAddActivity.getCurrentTime derives from the saved start date and that slot's
		// time.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm s : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY, s.interval);
			Intent it = shadowOf(s.operation).getSavedIntent();
			String time = it.getStringExtra("currentTime");
			assertEquals(DoctorOrderAddActivity.getCurrentTime(date, time), s.triggerAtTime);
			// The currentTime extra tells which slot an alarm belongs to, so its request code must
			// equal that slot's stored column.
			String slot = time.equals("7:05") ? "requestcode1" : "requestcode2";
			assertEquals(col(c, slot), "" + shadowOf(s.operation).getRequestCode());
			assertEquals(uri, it.getStringExtra("bellPath"));
			assertEquals("13800000000", it.getStringExtra("tel"));
		}
	}

	@Test
	public void reminderList() {
		ActivityController<DoctorOrderActivity_> ctl = Robolectric.buildActivity(DoctorOrderActivity_.class).setup();
		DoctorOrderActivity_ a = ctl.get();
		// The empty-state view is shown while the table has no rows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_order_add).getVisibility());
		a.findViewById(R.id.add_alarm_rl).performClick();
		assertEquals(DoctorOrderAddActivity_.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		dao.insert(new Alarm(null, "按时吃药", "8:00", "12:30", null, null, null, "11", "12", "0", "0", "0",
				"默认铃声", "默认铃声", "close", null, 0, "服用甲", "", "2024-1-2"));
		// Cycling pause and resume makes the screen reload from the table; idling lets the
		// reloaded list lay out its rows.
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.ll_order_add).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.lv_order);
		View row = lv.getChildAt(0);
		assertEquals("服用甲", text(row, R.id.tv_alarm_drag));
		// The row summary is the count followed by the times inside brackets, each time preceded
		// by a space.
		assertEquals("每天2次( 8:00 12:30 )", text(row, R.id.tv_alarm_time));
		String id = text(row, R.id.tv_alarm_id);

		CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox_alarm);
		assertFalse(cb.isChecked());
		// Checking registers one alarm per stored request code (11 and 12), carries the row's
		// content, and flips the status to open. Unchecking cancels both alarms and writes close.
		cb.setChecked(true);
		assertEquals("[11, 12]", codes().toString());
		assertEquals("按时吃药", shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()
				.getStringExtra("content"));
		assertEquals("open", dao.queryById(id).getStatus());
		cb.setChecked(false);
		assertTrue(codes().isEmpty());
		assertEquals("close", dao.queryById(id).getStatus());

		// 回到列表时各行的开关不互换
		dao.insert(new Alarm(null, "按时吃药", "9:00", null, null, null, null, "13", "0", "0", "0", "0",
				"默认铃声", "默认铃声", "open", null, 0, "服用乙", "", "2024-1-2"));
		// After a reload with a second row present, the closed row must stay closed and no alarm
		// may be registered by the rebinding itself, even for the row stored as open.
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("close", dao.queryById(id).getStatus());
		assertTrue(codes().isEmpty());
		// Row views are fetched again because the reload may have rebound them.
		row = lv.getChildAt(0);
		cb = (CheckBox) row.findViewById(R.id.checkBox_alarm);

		// 点一行打开修改页
		lv.performItemClick(row, 0, lv.getItemIdAtPosition(0));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorOrderDetailActivity_.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, edit.getStringExtra("id"));

		// 长按确认后删除该行并取消其闹钟
		cb.setChecked(true);
		// Reopening the row first gives the delete alarms to cancel. After the confirm, one row
		// remains and nothing is scheduled.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dao.queryAll().getCount());
		assertTrue(codes().isEmpty());
	}

	@Test
	public void editReminder() {
		dao.insert(new Alarm(null, "按时吃药", "8:00", "12:00", "18:00", null, null, "21", "22", "23", "0", "0",
				"默认铃声", "默认铃声", "open", null, 0, "服用乙", "139", "2024-1-2"));
		String id = col(firstRow(), "_id");
		// 第三个时间原已排上
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(app, 23,
				new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		// The third slot's code 23 is already scheduled with the same receiver before the screen
		// opens, so cutting the count to 2 has to cancel it.
		Intent it = new Intent(app, DoctorOrderDetailActivity_.class).putExtra("id", id);
		DoctorOrderDetailActivity_ a = Robolectric.buildActivity(DoctorOrderDetailActivity_.class, it).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals("服用乙", text(root, R.id.et_drag));
		assertEquals("2024-1-2", text(root, R.id.tv_bell_date));
		assertEquals("3次\n8:00 12:00 18:00 ", text(root, R.id.tv_bell_time));

		// 减到 2 次，第二个改为 13:15
		a.findViewById(R.id.rl_alarm_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("3次", text(d, R.id.tv_order_time));
		// One subtraction from 3 hides the third slot. Saving then stores NULL for it and keeps
		// only codes 21 and 22, re-registered from the row's stored start date.
		d.findViewById(R.id.ib_order_sub).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.rl_order_third).getVisibility());
		d.findViewById(R.id.rl_order_second).performClick();
		pickTime(13, 15);
		d.findViewById(R.id.bt_order_confirm).performClick();
		((EditText) a.findViewById(R.id.et_content)).setText("");
		// The content was cleared just before saving, so the default reminder text is stored
		// instead.
		a.findViewById(R.id.bt_alarm).performClick();
		assertTrue(a.isFinishing());

		Alarm saved = dao.queryById(id);
		assertEquals("13:15", saved.getSecondTime());
		assertNull(saved.getThirdTime());
		assertEquals("亲！该服药了", saved.getContent());
		assertEquals("[21, 22]", codes().toString());
		for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			String time = shadowOf(s.operation).getSavedIntent().getStringExtra("currentTime");
			assertEquals(DoctorOrderAddActivity.getCurrentTime("2024-1-2", time), s.triggerAtTime);
		}
	}

	/** 取消的次数不留下；没选的时间存不了；今天已过的时间从明天起响 */
	@Test
	public void addTimesCancelPlaceholderAndPassedTime() {
		// Robolectric 的时钟从 1970 年起，拨到此刻
		SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
		DoctorOrderAddActivity_ a = Robolectric.buildActivity(DoctorOrderAddActivity_.class).setup().get();
		// Leaves four times whose fourth slot still holds the "请选择时间" placeholder.
		timesDialogAddOnce(a.findViewById(R.id.rl_alarm_time));
		assertEquals("4次\n8:00 12:00 18:00 请选择时间 ", text(a.getWindow().getDecorView(), R.id.tv_bell_time));
		((EditText) a.findViewById(R.id.et_drag)).setText("阿司匹林");
		a.findViewById(R.id.bt_alarm).performClick();
		// A placeholder slot blocks saving with a toast, leaving the screen open and nothing
		// scheduled.
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(codes().isEmpty());

		// Setting the fourth slot to 0:00 completes the times so the save succeeds.
		timesDialogPickMidnight(a.findViewById(R.id.rl_alarm_time), R.id.rl_order_fourth);
		a.findViewById(R.id.bt_alarm).performClick();
		assertTrue(a.isFinishing());
		assertTriggersWithinADay(4);
	}

	/** 加一次后取消，再开加一次并确定 */
	static void timesDialogAddOnce(View times) {
		// Net effect: one more time than the stored count, because the first dialog is cancelled
		// after its add and the reopened dialog starts from the stored value.
		times.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_order_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_order_cancle).performClick();
		times.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ib_order_add).performClick();
		d.findViewById(R.id.bt_order_confirm).performClick();
	}

	/** Sets the time of the row to 0:00 and confirms */
	static void timesDialogPickMidnight(View times, int row) {
		// The row id must be the view of a visible slot; the picked time is written there before
		// confirming.
		times.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(row).performClick();
		pickTime(0, 0);
		d.findViewById(R.id.bt_order_confirm).performClick();
	}

	void assertTriggersWithinADay(int count) {
		// Read after saving, so each trigger must be strictly later than now and no more than
		// INTERVAL_DAY ahead. A passed time left at today fails, and so does one pushed two days
		// out.
		long now = System.currentTimeMillis();
		assertEquals(count, shadowOf(am).getScheduledAlarms().size());
		for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			assertTrue(s.triggerAtTime > now && s.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		}
	}

	/** 修改页：同上，另存下新的开始日期 */
	@Test
	public void editTimesCancelPlaceholderAndDate() {
		SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
		// A single time with code 21; adding one more leaves a placeholder in the second slot.
		dao.insert(new Alarm(null, "按时吃药", "8:00", null, null, null, null, "21", "0", "0", "0", "0",
				"默认铃声", "默认铃声", "open", null, 0, "服用乙", "", "2024-1-2"));
		String id = col(firstRow(), "_id");
		Intent it = new Intent(app, DoctorOrderDetailActivity_.class).putExtra("id", id);
		DoctorOrderDetailActivity_ a = Robolectric.buildActivity(DoctorOrderDetailActivity_.class, it).setup().get();
		timesDialogAddOnce(a.findViewById(R.id.rl_alarm_time));
		assertEquals("2次\n8:00 请选择时间 ", text(a.getWindow().getDecorView(), R.id.tv_bell_time));
		a.findViewById(R.id.bt_alarm).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		assertTrue(codes().isEmpty());

		timesDialogPickMidnight(a.findViewById(R.id.rl_alarm_time), R.id.rl_order_second);
		// DatePickerDialog months are zero-based, so month 0 is saved as 1, and the stored date
		// has no zero padding.
		a.findViewById(R.id.rl_alarm_start).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(2024, 0, 5);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.bt_alarm).performClick();
		assertTrue(a.isFinishing());
		assertEquals("2024-1-5", dao.queryById(id).getStartTime());
		// The new start date lies before the clock set at the top of the test, yet both triggers
		// must still fall within the next day.
		assertTriggersWithinADay(2);
	}
}
