/*
 * Shows a full-screen alarm built from Intent extras (time, drag, content, bell path, phone),
 * loops the chosen ringtone with a repeating vibration, and closes itself after about a minute.
 * onCreate picks a sound source, and each startMusic overload posts the ticking Runnable r on
 * handler before vibration starts. When r finally sends message 1, the handler records "isForget"
 * as true and tears everything down. The close and call buttons run StopMusic and vibrator.cancel
 * before finish, so the countdown, player and vibration all stop first.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.utils.SharedPreferencesUtil;

import java.io.IOException;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AlarmActivity extends Activity {
	@ViewById(R.id.tv_alarm_open_time)
	TextView tv_time;
	@ViewById(R.id.tv_alarm_open_drag)
	TextView tv_drag;
	@ViewById(R.id.tv_alarm_open_content)
	TextView tv_content;
	@ViewById(R.id.bt_alarm_open)
	Button bt_cancle;
	@ViewById(R.id.bt_alarm_tel)
	Button bt_call;

	/**
	 * Player for the current ringtone; null before playback, when the Uri overload could not
	 * create one, and after StopMusic, which checks for null.
	 */
	MediaPlayer mp;
	/** 震动对象 */
	Vibrator vibrator;
	/** 倒计时几秒后触发已忘记 */
	int seconds = 0;
	/** 电话 */
	String tel;

	/**
	 * Message 1 is the timeout sent by r. This timeout path is the only place here that writes
	 * "isForget" as true; the two buttons close without touching it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SharedPreferencesUtil.setParam(AlarmActivity.this, "isForget",
						true);

				/** 停止播放音乐 */
				StopMusic();
				/** 取消震动 */
				vibrator.cancel();
				AlarmActivity.this.finish();
			}

		}

	};

	/**
	 * Ticks once a second. seconds starts at 0 and the first post is immediate, so message 1 is sent on
	 * the 61st run, about 60 seconds later. seconds is reset to 0 first.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			if (seconds >= 60) {
				seconds = 0;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

				/** 须停止计时器 */
				handler.removeCallbacks(r);
			} else {
				seconds++;
				handler.postDelayed(r, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		// 关闭时都要取消震动，铃声没放起来时也一样
		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		// Assumes extras exist and hold "bellPath"; an empty tel hides the call button and an
		// empty drag hides its line.
		Bundle bundle = getIntent().getExtras();
		// 接收页面信息
		String time = bundle.getString("currentTime");
		String drag = bundle.getString("drag");
		String content = bundle.getString("content");
		String bellPath = bundle.getString("bellPath");
		tel = bundle.getString("tel");

		tv_time.setText(time);
		tv_drag.setText(drag);
		tv_content.setText(content);
		if (TextUtils.isEmpty(tel)) {
			bt_call.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(drag)){
			tv_drag.setVisibility(View.GONE);
		}

		// 开始播放闹钟铃声
		if (bellPath.equals("默认铃声")) {
			startMusic(getDefaultRingtoneUri());
		} else {
			String kind = bellPath.split("&")[0];
			String path = bellPath.split("&")[1];
			if (kind.equals("uri")) {
				startMusic(Uri.parse(path));
			} else if (kind.equals("path")) {
				startMusic(path);
			}
		}
	}

	public Uri getDefaultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
	}

	/***
	 * 开始播放音乐
	 * 
	 */
	private void startMusic(String musicUrl) {

		/** 开始倒计时 */
		handler.post(r);

		// prepare() blocks until the source is ready; a failure in any of these calls skips the
		// return and falls through to the default-ringtone fallback below.
		mp = new MediaPlayer();
		try {
			mp.setDataSource(musicUrl);
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			/** 开始震动 */
			StartVibrate();
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 文件放不了（已删或读不了）时改放默认铃声，倒计时由它重新开始
		mp.release();
		// Both overloads post r, so the pending tick is removed first to keep a single
		// once-a-second chain; two chains would reach 60 in about half the time.
		handler.removeCallbacks(r);
		startMusic(getDefaultRingtoneUri());
	}

	private void startMusic(Uri musicUri) {

		/** 开始倒计时 */
		handler.post(r);

		// 没有默认铃声或铃声放不了时 mp 为 null：不出声，只震动
		mp = musicUri == null ? null : MediaPlayer.create(this, musicUri);
		if (mp != null) {
			try {
				mp.setLooping(true);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mp.start();
		}
		/** 开始震动 */
		StartVibrate();
	}

	/***
	 * 停止音乐播放
	 * 
	 */
	private void StopMusic() {
		// Removing r stops the timeout, so a closed alarm never sends message 1 later.
		handler.removeCallbacks(r);

		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	/**
	 * 开始震动
	 */
	private void StartVibrate() {
		long[] patter = { 800, 500, 800, 500 }; // 停止 开启 停止 开启

		// With repeat index 1 the leading 800 ms wait happens once, then the pattern loops until
		// vibrator.cancel(), which the timeout and both buttons call.
		vibrator.vibrate(patter, 1); // 从下标1开始循环震动
											// 如果只震动一次，改为-1即可
	}

	/** 屏蔽按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling in onKeyDown is
		// skipped.
		return false;
	}

	/**
	 * Public with a View argument so the layout can bind it as a click handler.
	 */
	public void closeActivity(View v) {
		StopMusic();
		vibrator.cancel();
		this.finish();
	}

	/**
	 * Reachable only when tel was non-empty, because the button is hidden otherwise; ACTION_CALL
	 * places the call to "tel:"+tel directly, after the alarm has been torn down.
	 */
	public void call(View v) {
		StopMusic();
		vibrator.cancel();
		this.finish();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		startActivity(intent);
	}

}
