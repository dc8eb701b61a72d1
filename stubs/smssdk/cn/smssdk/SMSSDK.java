package cn.smssdk;

import android.util.Log;

import com.example.horusch.utils.HttpUtil;

/**
 * Stand-in for the SMS service's SDK (cn.smssdk): asks the server named by the system property
 * "horusch.server" to send a verification code to the phone, with the app's own code request
 * (HttpUtil.getCode, zone 86, the only zone the app uses). That server (the stub server in tests)
 * issues the code, and the app's own requests then hand the code to it for checking.
 */
public class SMSSDK {
	private static final String TAG = "SMSSDK";

	/** Requests a code for the phone, off the calling thread. */
	public static void getVerificationCode(final String zone, final String phone) {
		new Thread() {
			@Override
			public void run() {
				if (new HttpUtil().getCode(phone, HttpUtil.getCurrentTime()) == null) {
					Log.w(TAG, "code request for " + phone + " failed");
				}
			}
		}.start();
	}
}
