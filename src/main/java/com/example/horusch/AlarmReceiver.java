/*
 * Turns a fired medication-alarm broadcast into the ringing screen. It copies the alarm's extras
 * onto an Intent for AlarmActivity_ and starts that activity, using "默认铃声" when no bell path came
 * with the broadcast.
 */
package com.example.horusch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.horusch.activity.AlarmActivity_;

/**
 * 服药闹钟到时：打开响铃页 AlarmActivity。
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing or empty bellPath falls back to the "默认铃声" marker, so the ringing screen
		// always gets a non-empty value.
		String bellPath = intent.getStringExtra("bellPath");
		if (TextUtils.isEmpty(bellPath)) {
			bellPath = "默认铃声";
		}
		Intent it = new Intent(context, AlarmActivity_.class);
		// A receiver Context has no calling activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("currentTime", intent.getStringExtra("currentTime"));
		it.putExtra("drag", intent.getStringExtra("drag"));
		it.putExtra("content", intent.getStringExtra("content"));
		it.putExtra("bellPath", bellPath);
		it.putExtra("tel", intent.getStringExtra("tel"));
		context.startActivity(it);
	}
}
