/*
 * Covers bell selection and the alarm ringing screen without any server. A fake media provider
 * lists one internal ringtone, and ShadowMediaPlayer's create listener collects every MediaPlayer
 * made during a test, so each test inspects the last one as the player of the screen it just
 * built. setUp empties the alarm table so alarms from other tests are not fired. Bells travel
 * between screens as strings prefixed "uri&" or "path&", or as the default bell label. The ringing
 * screen is then checked for sound, vibration, timeout, dismissal and its call button.
 */
package com.example.horusch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horusch.activity.AlarmActivity_;
import com.example.horusch.activity.BellActivity;
import com.example.horusch.activity.DoctorOrderAddActivity_;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.SqliteDatabaseUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** 选择铃声，以及闹钟响起的页面。 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * The one ringtone the fake provider lists; its id 7 matches the first value of the provider's
	 * row.
	 */
	static final Uri RING = Uri.parse("content://media/internal/audio/media/7");
	Application app;
	/**
	 * Filled in creation order by the listener registered in setUp, so its last element is the
	 * newest player.
	 */
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Deletes every row so each test starts with no scheduled alarms.
		SqliteDatabaseUtils.getInstance(app).getWritableDatabase().delete("alarm", null, null);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	File recordFile(String name) throws Exception {
		// Files go under FileUtil.PATH_ROOT's record folder, where the custom bell list looks for
		// recordings.
		File dir = new File(FileUtil.PATH_ROOT + "/record");
		dir.mkdirs();
		File f = new File(dir, name);
		// The file is left empty; playback in these tests depends on media info registered with
		// ShadowMediaPlayer, not on the file's contents.
		f.createNewFile();
		return f;
	}

	/** 设备上只有一个内部铃声 */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The cursor takes the caller's projection, and the row below fills it by position, so
			// a projection other than four columns would make addRow throw
			// IllegalArgumentException.
			MatrixCursor c = new MatrixCursor(cols);
			// Only the internal audio table has a row; any other URI, such as external audio,
			// yields an empty cursor.
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				c.addRow(new Object[] {7, "清晨", uri.toString(), "a"});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Test
	public void chooseBell() throws Exception {
		// Registers the fake provider under the media authority so the bell screen's ringtone
		// query reaches it.
		Robolectric.setupContentProvider(Media.class, "media");
		File rec = recordFile("rec1.amr");
		// A non-audio file sits next to the recording; the custom list below holds one item, so it
		// is left out.
		recordFile("note.txt");

		BellActivity a = Robolectric.buildActivity(BellActivity.class).setup().get();
		idle();
		ListView sys = (ListView) a.findViewById(R.id.lv_system_bell);
		// Two entries: the default bell label first, then the one ringtone from the provider.
		assertEquals(2, sys.getCount());
		assertEquals("默认铃声", sys.getItemAtPosition(0));
		sys.performItemClick(sys.getChildAt(1), 1, 1);
		idle();
		// Picking row 1 checks its box and unchecks row 0, so only one bell is selected at a time.
		assertTrue(((CheckBox) sys.getChildAt(1).findViewById(R.id.cb_bell)).isChecked());
		assertFalse(((CheckBox) sys.getChildAt(0).findViewById(R.id.cb_bell)).isChecked());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Going back with the back key returns result code 101 with the chosen name and a "uri&"
		// path.
		assertEquals(101, shadowOf(a).getResultCode());
		assertEquals("清晨", shadowOf(a).getResultIntent().getStringExtra("bellName"));
		assertEquals("uri&" + RING, shadowOf(a).getResultIntent().getStringExtra("bellPath"));

		// 自定义页：record 文件夹中的音频文件
		a.findViewById(R.id.tv_custom).performClick();
		idle();
		ListView custom = (ListView) a.findViewById(R.id.lv_custom_bell);
		assertEquals(1, custom.getCount());
		// On the custom page the action-bar back icon also finishes the screen, returning the file
		// as a "path&" absolute path.
		custom.performItemClick(custom.getChildAt(0), 0, 0);
		a.getActionBar().getCustomView().findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals("rec1.amr", shadowOf(a).getResultIntent().getStringExtra("bellName"));
		assertEquals("path&" + rec.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("bellPath"));
	}

	@Test
	public void alarmRingsAndCalls() throws Exception {
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, RING);
		// Registers the ringtone with a 30000 ms duration and no preparation delay, so the shadow
		// player can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RING), new ShadowMediaPlayer.MediaInfo(30000, 0));
		DoctorOrderAddActivity_ add = Robolectric.buildActivity(DoctorOrderAddActivity_.class).setup().get();
		((EditText) add.findViewById(R.id.et_drag)).setText("阿司匹林");
		((EditText) add.findViewById(R.id.et_parent_tel)).setText("13800000000");
		add.findViewById(R.id.bt_alarm).performClick();

		// 闹钟到点：接收器打开响铃页
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The earliest scheduled alarm is fired directly through its PendingIntent instead of
		// waiting for its time.
		ScheduledAlarm first = shadowOf(am).getNextScheduledAlarm();
		first.operation.send();
		idle();
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity_.class.getName(), it.getComponent().getClassName());
		// The screen is launched from the application context, so the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		AlarmActivity_ a = Robolectric.buildActivity(AlarmActivity_.class, it).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals("8:00", text(root, R.id.tv_alarm_open_time));
		assertEquals("阿司匹林", text(root, R.id.tv_alarm_open_drag));
		assertEquals("亲！该服药了", text(root, R.id.tv_alarm_open_content));
		MediaPlayer mp = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app, RING), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying() && mp.isLooping());
		assertTrue(vibrator().isVibrating());
		// Vibration uses this repeating on/off pattern in milliseconds while the bell loops.
		assertArrayEquals(new long[] {800, 500, 800, 500}, vibrator().getPattern());

		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_alarm_tel).getVisibility());
		a.findViewById(R.id.bt_alarm_tel).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight to the number entered on the add screen as a tel: URI.
		assertEquals("tel:13800000000", call.getDataString());
		// Calling ends the player and the vibration and closes the screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertFalse(vibrator().isVibrating());
		assertTrue(a.isFinishing());
	}

	@Test
	public void receiverFallsBackToTheDefaultBell() {
		// A broadcast without extras makes the receiver fall back to the default bell label as the
		// bell path.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		idle();
		assertEquals("默认铃声", shadowOf(app).getNextStartedActivity().getStringExtra("bellPath"));
	}

	Intent ring(String bellPath) {
		// Empty drug and phone values hide those views, as the next test asserts.
		return new Intent(app, AlarmActivity_.class).putExtra("currentTime", "12:00").putExtra("drag", "")
				.putExtra("content", "饭后").putExtra("bellPath", bellPath).putExtra("tel", "");
	}

	@Test
	public void fileBellStopsAfterOneMinute() throws Exception {
		File rec = recordFile("rec1.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
		AlarmActivity_ a = Robolectric.buildActivity(AlarmActivity_.class, ring("path&" + rec.getAbsolutePath())).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.bt_alarm_tel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_alarm_open_drag).getVisibility());
		assertTrue(players.get(players.size() - 1).isPlaying());
		// After 59 seconds the screen is still open; two seconds more close it, so the timeout
		// falls between 59 and 61 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(a.isFinishing());
		assertFalse(vibrator().isVibrating());
		// Reaching the timeout without a dismissal stores the forgotten flag as true.
		assertEquals(true, SharedPreferencesUtil.getParam(app, "isForget", false));
	}

	@Test
	public void dismissBeforeTimeoutIsNotForgotten() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RING), new ShadowMediaPlayer.MediaInfo(30000, 0));
		AlarmActivity_ a = Robolectric.buildActivity(AlarmActivity_.class, ring("uri&" + RING)).setup().get();
		assertTrue(players.get(players.size() - 1).isPlaying());
		a.findViewById(R.id.bt_alarm_open).performClick();
		assertTrue(a.isFinishing());
		// Time runs well past the timeout after an early dismissal, and the flag must not turn
		// true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		// False with a false default passes whether the flag is stored as false or never stored.
		assertEquals(false, SharedPreferencesUtil.getParam(app, "isForget", false));
	}

	@Test
	public void unplayableBellStillRings() throws Exception {
		// 没有默认铃声：只震动，到时照样关
		AlarmActivity_ a = Robolectric.buildActivity(AlarmActivity_.class, ring("默认铃声")).setup().get();
		assertTrue(vibrator().isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(a.isFinishing());

		// 录音文件已删：改放默认铃声
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, RING);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RING), new ShadowMediaPlayer.MediaInfo(30000, 0));
		String gone = FileUtil.PATH_ROOT + "/record/gone.amr";
		// Opening this file fails with an IOException, so the screen must switch to the default
		// ringtone set just above.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException(gone));
		a = Robolectric.buildActivity(AlarmActivity_.class, ring("path&" + gone)).setup().get();
		MediaPlayer mp = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app, RING), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying() && vibrator().isVibrating());
		a.findViewById(R.id.bt_alarm_open).performClick();
		assertTrue(a.isFinishing());
	}
}
