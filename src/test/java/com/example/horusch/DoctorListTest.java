/*
 * Tests the doctor lists, grid and patient list against the server. count waits until a list's
 * adapter reports an exact item count, footer included, and row builds a row view straight from
 * the adapter. Together they let tests read paged results without laying the list out. The tests
 * cover paging to the end, a pull-down racing a page load, row reuse in the adapters, failure and
 * empty notes, and the doctor page intent.
 */
package com.example.horusch;

import static com.example.horusch.ReviewTest.toast;
import static com.example.horusch.ReviewTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horusch.activity.DoctorFamousActivity_;
import com.example.horusch.activity.DoctorGoodActivity01_;
import com.example.horusch.activity.DoctorGoodActivity_;
import com.example.horusch.activity.DoctorHomeWithPatien_;
import com.example.horusch.activity.MyDoctorActivity_;
import com.example.horusch.adapter.DoctorAdapter;
import com.example.horusch.adapter.DoctorAdapter01;
import com.example.horusch.bean.Doctor;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

public class DoctorListTest extends ServerTestCase {

	/** The list once its adapter holds n items (footers included). */
	static <T extends AdapterView<?>> T count(final T lv, final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first reply arrives, and the count must match
				// exactly, so a list that overshoots never satisfies the wait.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
		return lv;
	}

	static void login(String tel) {
		SharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), "userTel", tel);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(AdapterView<?> lv, int i) {
		// Passing a null convertView builds a fresh row, independent of which rows are on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void doctorListPagesTheHospitalsDoctorsAndOpensTheDoctorPage() throws Exception {
		Activity a = withPullDown(DoctorGoodActivity_.class);
		// 22 doctors of 重庆市铜梁区人民医院: 10 + 10 + 2, the footer counted too
		ListView lv = count((ListView) a.findViewById(R.id.lv_my_doctor), 11);
		View first = row(lv, 0);
		assertEquals("陈国强", text(first, R.id.tv_doctor_name));
		assertEquals("4.6", text(first, R.id.tv_doctor_point));
		pullUp(lv);
		// Each pull-up appends one page: 10 plus the footer is 11, then 21, then 23 once the last
		// two doctors arrive.
		count(lv, 21);
		pullUp(lv);
		count(lv, 23);
		pullUp(lv);
		toast("没有更多医生了");
		// Pulling past the last page only shows a toast and adds nothing.
		assertEquals(23, lv.getAdapter().getCount());

		lv.performItemClick(first, 0, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorFamousActivity_.class.getName(), page.getComponent().getClassName());
		// The doctor page receives the doctor's id and rating as string extras.
		assertEquals("5", page.getStringExtra("docId"));
		assertEquals("4.6", page.getStringExtra("docPoint"));
	}

	@Test
	public void theFooterOpensNothingAndAPullDownWhileAPageLoadsTakesEachReplyAsItsKind() throws Exception {
		Activity a = withPullDown(DoctorGoodActivity_.class);
		ListView lv = count((ListView) a.findViewById(R.id.lv_my_doctor), 11);
		lv.performItemClick(row(lv, 10), 10, 10);
		// Clicking the footer at position 10, after the ten doctors, starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		pullUp(lv);
		count(lv, 21);
		pullUp(lv);
		count(lv, 23);
		// the page after the last is asked for, then a pull-down, before either reply is read
		pullUp(lv);
		((PtrFrameLayout) a.findViewById(R.id.store_house_ptr_frame)).autoRefresh();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// Back at 11 items, the refresh restored the first page and the late page reply was not
		// appended to it.
		count(lv, 11);
	}

	@Test
	public void aRowReusedForADoctorWithoutPhotoDropsThePendingPhoto() {
		Doctor photo = new Doctor();
		photo.setDocImagePath(server.url() + "/img/d1.png");
		List<Doctor> docs = Arrays.asList(photo, new Doctor());
		BaseAdapter[] adapters = { new DoctorAdapter(RuntimeEnvironment.getApplication(), docs),
				new DoctorAdapter01(RuntimeEnvironment.getApplication(), docs) };
		for (BaseAdapter adapter : adapters) {
			View row = adapter.getView(0, null, null);
			// Reusing the first row, which started a photo load, for a doctor without a photo must
			// leave no loading URI on its image view.
			adapter.getView(1, row, null);
			// Both adapter classes are checked with the same two doctors.
			assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv_doctor)));
		}
	}

	@Test
	public void aFailedRefreshShowsTheEmptyNote() throws Exception {
		System.setProperty("horusch.server", "http://127.0.0.1:1");
		// A refresh that fails shows the empty note instead of a list.
		visible(withPullDown(DoctorGoodActivity_.class), R.id.ll_my_doctor);
	}

	@Test
	public void doctorGridFillsWithTheDoctorsOfAllHospitals() throws Exception {
		Activity a = withPullDown(DoctorGoodActivity01_.class);
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Ten entries and no footer here, drawn from every hospital rather than one.
		count(grid, 10);
		// the fourth best is of another hospital
		assertEquals("重庆医科大学附属第一医院", text(row(grid, 3), R.id.tv_doctor_hospital));
	}

	@Test
	public void myDoctorsListsTheReviewedDoctorsOrTheEmptyNote() throws Exception {
		login("13800000004");
		Activity a = Robolectric.buildActivity(MyDoctorActivity_.class).setup().get();
		// The first user has reviewed two doctors; clicking the second opens its page with id "1".
		ListView lv = count((ListView) a.findViewById(R.id.lv_my_doctor), 2);
		assertEquals("王德明", text(row(lv, 0), R.id.tv_doctor_name));
		assertEquals("李建国", text(row(lv, 1), R.id.tv_doctor_name));
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorFamousActivity_.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("docId"));

		login("13800000002");
		// The second user has no reviewed doctors, so the empty note is shown.
		visible(Robolectric.buildActivity(MyDoctorActivity_.class).setup().get(), R.id.ll_my_doctor);
	}

	@Test
	public void doctorHomeListsThePatientsInAlternatingRows() throws Exception {
		Activity a = Robolectric.buildActivity(DoctorHomeWithPatien_.class).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Header views come before the patients, so patient positions start after the header count
		// and footers are left out of the 50.
		int head = lv.getHeaderViewsCount();
		assertEquals(50, lv.getAdapter().getCount() - head - lv.getFooterViewsCount());
		View even = row(lv, head);
		View odd = row(lv, head + 1);
		assertEquals("张三", text(even, R.id.tv_patien_name));
		assertEquals("4.5分", text(odd, R.id.tv_assess));
		// Neighbouring rows differ in background colour, which alternates between even and odd
		// positions.
		assertTrue(((ColorDrawable) even.getBackground()).getColor() != ((ColorDrawable) odd.getBackground()).getColor());
	}
}
