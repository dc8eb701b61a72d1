/*
 * Tests the health news list, its pull-up paging and footer, what happens when a refresh fails or
 * the first page is empty, and the hospital list with its web page. The server address comes from
 * the horusch.server system property. Some tests point it at a port that cannot be reached, or at
 * a local HttpServer that returns an empty page. tap delivers real touch events at a row's
 * laid-out position. The list's own hit-testing then decides what was hit, so a tap on the footer,
 * or where a row used to be, can be checked to open nothing.
 */
package com.example.horusch;

import static com.example.horusch.DoctorListTest.count;
import static com.example.horusch.MedicalRecordTest.text;
import static com.example.horusch.ReviewTest.toast;
import static com.example.horusch.ReviewTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.horusch.activity.DataBaseActivity;
import com.example.horusch.activity.HealthyBaseActivity;
import com.example.horusch.activity.HealthyNewsActivity;
import com.example.horusch.activity.HealthyNewsActivity01;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends ServerTestCase {

	/** Taps the list in the middle of where the row was laid out. */
	private static void tap(ListView lv, View row) {
		// DOWN and UP are sent 50 ms apart at x = 10 and the row's vertical middle. For example, a
		// row with top 120 and height 80 gives y = 160. One virtual second then lets the click
		// run.
		long t = SystemClock.uptimeMillis();
		int y = row.getTop() + row.getHeight() / 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void newsLoadsPageOneThenEachPullUpTheNextAndATapOpensTheArticle() throws Exception {
		HealthyNewsActivity a = withPullDown(HealthyNewsActivity.class);
		// The first page gives 11 adapter items. The pull-down-only variant expects 10 for the
		// same page.
		ListView lv = count((ListView) a.findViewById(R.id.lv_healthy_news), 11);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("运动后的拉伸", text(row, R.id.tv_healthynews_title));
		// ll_my_doctor stays hidden while rows exist. The empty-page test expects it visible.
		assertEquals(View.GONE, a.findViewById(R.id.ll_my_doctor).getVisibility());

		pullUp(lv);
		// The next page raises the count from 11 to 14.
		count(lv, 14);
		// past the last page the footer folds away again
		pullUp(lv);
		final View footer = (View) a.findViewById(R.id.tv_content).getParent();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A negative bottom padding shows that the footer has folded away, while the count
				// stays at 14.
				return footer.getPaddingBottom() < 0;
			}
		});
		assertEquals(14, lv.getAdapter().getCount());

		lv.performItemClick(row, 0, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(DataBaseActivity.class.getName(), article.getComponent().getClassName());
		// Row 0 opens the article with id 13 in DataBaseActivity, with the news title.
		assertEquals(server.url() + "/index.php/Index/news_page/id/13", article.getStringExtra("hospital_url"));
		assertEquals("健康头条", article.getStringExtra("hospital_name"));
	}

	@Test
	public void aTapOnTheOpenFooterOpensNothing() throws Exception {
		HealthyNewsActivity a = withPullDown(HealthyNewsActivity.class);
		ListView lv = count((ListView) a.findViewById(R.id.lv_healthy_news), 11);
		pullUp(lv);
		count(lv, 14);
		// Scrolling by the list's full height brings the footer into view before it is tapped.
		lv.scrollListBy(lv.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		tap(lv, (View) a.findViewById(R.id.tv_content).getParent());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** With the server gone, pulls down until the screen tells of it, then taps where a row was. */
	private static void failRefreshThenTap(Activity a, ListView lv, String told) throws Exception {
		// The header gets time to close, and row 3 is captured before the failed refresh, so the
		// tap lands where that row was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View row = lv.getChildAt(3);
		// Port 1 on loopback makes every request fail. The property is set before autoRefresh so
		// that the refresh sees it.
		System.setProperty("horusch.server", "http://127.0.0.1:1");
		((PtrFrameLayout) a.findViewById(R.id.store_house_ptr_frame)).autoRefresh();
		toast(told);
		tap(lv, row);
	}

	@Test
	public void aFailedRefreshAfterRowsEmptiesTheListAndATapThereOpensNothing() throws Exception {
		HealthyNewsActivity a = withPullDown(HealthyNewsActivity.class);
		ListView lv = count((ListView) a.findViewById(R.id.lv_healthy_news), 11);
		failRefreshThenTap(a, lv, "网络连接错误");
		assertNull(shadowOf(a).getNextStartedActivity());
		// After the failure the adapter holds 1 item, where the pull-down-only variant holds 0.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void anEmptyFirstPageShowsTheEmptyView() throws Exception {
		// Port 0 picks a free port. Every path returns error "200" with an empty res array, and
		// the server is stopped in finally even if the assertion fails.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "{\"error\":\"200\",\"msg\":\"\",\"res\":[]}".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		empty.start();
		System.setProperty("horusch.server", "http://127.0.0.1:" + empty.getAddress().getPort());
		try {
			visible(withPullDown(HealthyNewsActivity.class), R.id.ll_my_doctor);
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void pullDownOnlyVariantLoadsPageOneAndTellsOfAFailedReload() throws Exception {
		HealthyNewsActivity01 a = withPullDown(HealthyNewsActivity01.class);
		ListView lv = count((ListView) a.findViewById(R.id.lv_healthy_news), 10);
		failRefreshThenTap(a, lv, "加载失败");
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void hospitalsListWithTheirImageAndATapOpensTheHospitalsPage() throws Exception {
		HealthyBaseActivity a = Robolectric.buildActivity(HealthyBaseActivity.class).setup().get();
		// Waits for 5 hospitals, then for the first laid-out row's image to stop being icon_empty.
		final ListView lv = count((ListView) a.findViewById(R.id.lv_healthy_base), 5);
		until(new Callable<Boolean>() {
			public Boolean call() {
				ImageView iv = lv.getChildCount() == 0 ? null : (ImageView) lv.getChildAt(0).findViewById(R.id.iv_hospital);
				return iv != null && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.icon_empty;
			}
		});
		View row = lv.getChildAt(0);
		assertEquals("重庆市铜梁区人民医院", text(row, R.id.tv_hospital_name));
		assertEquals("三级乙等", text(row, R.id.tv_hospital_level));
		assertEquals("综合医院", text(row, R.id.tv_hospital_type));

		lv.performItemClick(row, 0, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		// Row 0 opens hospital_page with id 1.
		assertEquals(server.url() + "/index.php/Index/hospital_page/id/1", page.getStringExtra("hospital_url"));
		DataBaseActivity web = Robolectric.buildActivity(DataBaseActivity.class, page).setup().get();
		// The page screen shows the hospital name in the action bar's custom view and loads the
		// URL it was given.
		assertEquals("重庆市铜梁区人民医院", text(web.getActionBar().getCustomView(), R.id.tv_actionbar_name));
		WebView wv = (WebView) web.findViewById(R.id.web_database);
		assertEquals(page.getStringExtra("hospital_url"), shadowOf(wv).getLastLoadedUrl());
		View pb = web.findViewById(R.id.pb_database);
		assertEquals(View.VISIBLE, pb.getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		// The progress bar stays visible until the chrome client reports 100, and then it is
		// hidden.
		assertEquals(View.GONE, pb.getVisibility());
	}
}
