package com.example.horusch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.example.horusch.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the tests that drive the screens: a fresh stub server for each test, with the app
 * pointed at it through the "horusch.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StubServer server;
	private static volatile Thread clock;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("horusch.server", server.url());
	}

	@After
	public void stopServer() {
		clock = null;
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Like waitFor, with the main looper's clock going on, for the screens' delayed posts. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/**
	 * Starts a screen with a pull-down header. The header scrolls with a Scroller that posts itself
	 * again until its time is up, and the looper's clock stands still while the looper runs, so a
	 * thread keeps the clock going until the test ends.
	 */
	protected static <T extends Activity> T withPullDown(Class<T> screen) {
		if (clock == null) {
			clock = new Thread() {
				public void run() {
					while (clock == this) {
						ShadowSystemClock.advanceBy(Duration.ofMillis(4));
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			clock.setDaemon(true);
			clock.start();
		}
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Scrolls to the end and drags the finger far up past the footer, to load the next page. */
	protected static void pullUp(ListView lv) {
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 0, 0));
	}
}
