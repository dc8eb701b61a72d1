package com.example.horusch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the stub server: mvn -q test -Dtest=Launch
 * Prints the visible texts of the launcher and of its current tab, and writes their screenshots
 * to target/launch-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends ServerTestCase {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = start(main.setClassName(main.getPackage(), RuntimeEnvironment
				.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name));
		show(launcher, "launcher");
		// The host's part: start the screen of the current tab.
		Intent tab = shadowOf(shadowOf(((TabActivity) launcher).getTabHost()).getCurrentTabSpec())
				.getContentAsIntent();
		show(start(tab), "tab");
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// A screen with a pull-down header needs the clock going on (see withPullDown).
		Activity activity = withPullDown((Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName()));
		// Let the worker threads answer and the screen show what they brought.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return activity;
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", "launch-" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
