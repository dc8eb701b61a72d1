package cn.smssdk;

import android.util.Log;

import com.example.horusch.utils.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the SMS service's SDK (cn.smssdk): asks the server named by the system property
 * "horusch.server" to send a verification code to the phone. That server (the stub server in
 * tests) issues the code, and the app's own requests then hand the code to it for checking.
 */
public class SMSSDK {
	private static final String TAG = "SMSSDK";

	/** Requests a code for the phone, off the calling thread. */
	public static void getVerificationCode(final String zone, final String phone) {
		new Thread() {
			@Override
			public void run() {
				String server = Config.server();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(server + "/index.php/Login/get_code")
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(("zone=" + URLEncoder.encode(zone, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8"))
							.getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					conn.disconnect();
					if (status != 200) {
						Log.w(TAG, "code request for " + phone + " failed: " + status);
					}
				} catch (Exception e) {
					Log.w(TAG, "code request for " + phone + " failed", e);
				}
			}
		}.start();
	}
}
