package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share service's SDK entry (cn.sharesdk): there is no service to set up, so
 * initSDK only keeps the application context.
 */
public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
