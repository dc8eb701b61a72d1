/*
 * Listens for incoming SMS broadcasts and joins the message parts into one text. It hands the
 * first run of four or more digits to the single registered MessageListener, which a caller sets
 * with setOnReceivedMessageListener before messages arrive.
 */
package com.example.horusch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到短信后把其中的验证码（第一串 4 位以上的数字）交给监听者。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		// 长短信分成多段，拼起来
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
			body.append(sms.getMessageBody());
		}
		// The first digit run of length 4 or more wins: "code 123456, valid 5 min" yields
		// "123456", while a body with only "123" matches nothing and the listener is not called.
		Matcher m = Pattern.compile("\\d{4,}").matcher(body);
		if (m.find() && mMessageListener != null) {
			mMessageListener.onReceived(m.group());
		}
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		// Only one listener is kept. A later call replaces the earlier listener, and passing null
		// stops delivery.
		this.mMessageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String message);
	}
}
