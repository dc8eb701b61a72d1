/*
 * Robolectric tests of the doctor review screens: the doctor page with its all, good and bad tabs,
 * the doctor detail, the review form, and the user's own review list, with ServerTestCase as base
 * class. Data loads asynchronously, so helpers hand until a condition to wait on: some text, a
 * toast, a visibility, a finishing activity or the share dialog. Extras are built from key/value
 * pairs by open. Tests switch users with login and chain screens: next builds the doctor page the
 * review form started and checks that its numbers follow the new review.
 */
package com.example.horusch;

import static com.example.horusch.DoctorListTest.count;
import static com.example.horusch.DoctorListTest.login;
import static com.example.horusch.DoctorListTest.row;
import static com.example.horusch.DoctorListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.horusch.activity.DataBaseActivity;
import com.example.horusch.activity.DoctorDetailActivity_;
import com.example.horusch.activity.DoctorEstimateDetailActivity_;
import com.example.horusch.activity.DoctorFamousActivity_;
import com.example.horusch.activity.MyDoctorActivity_;
import com.example.horusch.activity.UserEstimateActivity_;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends ServerTestCase {

	/**
	 * Extras come as alternating keys and values, all stored as strings; an odd count throws on
	 * the missing value. For example, docId, 1, docPoint, 4.5 adds two string extras.
	 */
	static Intent open(Class<?> screen, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	static void shows(final Activity a, final int id, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Exact text match on the whole window, so the wait lasts until the loaded value
				// replaces the initial text.
				return text.equals(text(a.getWindow().getDecorView(), id));
			}
		});
	}

	/** Waits until the view (an empty note) is shown. */
	static void visible(final Activity a, final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	static void toast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent toast is compared, so the wait holds until this text is the
				// newest toast.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The review list of a tab of the doctor page. */
	static ListView tab(FragmentActivity a, int page) {
		// The tag follows the "android:switcher:<pager id>:<position>" form that
		// FragmentPagerAdapter gives its fragments; a page whose fragment or view is not yet
		// created fails with an exception.
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + page).getView()
				.findViewById(R.id.id_listview);
	}

	@Test
	public void doctorPageCountsAndListsTheReviewsByOneRuleAndOffersChangeOnTheUsersOwn() throws Exception {
		login("13800000001");
		FragmentActivity a = Robolectric.buildActivity(DoctorFamousActivity_.class,
				open(DoctorFamousActivity_.class, "docId", "1", "docPoint", "4.5")).setup().get();
		shows(a, R.id.tv_detail_name, "李建国");
		// 5.0 and 4.8 are good, 3.8 neither
		assertEquals("3", text(a.getWindow().getDecorView(), R.id.tv_all_assess_count));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_good_assess_count));
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.tv_bad_assess_count));
		// Two good reviews out of three is 66.7 percent, shown rounded as 67%.
		assertEquals("67%", text(a.getWindow().getDecorView(), R.id.tv_detail_good));
		ListView all = count(tab(a, 0), 3);
		// Clicking the good header switches to tab 1; tab 2 (bad) has no rows.
		a.findViewById(R.id.ll_good_assess).performClick();
		ListView good = count(tab(a, 1), 2);
		count(tab(a, 2), 0);
		assertEquals("4.8分", text(row(good, 0), R.id.tv_detail_point));
		assertEquals("复查时血压已经稳定了。", text(row(good, 0), R.id.tv_detail_pjnr2));

		// someone else's review: nothing; the user's own: change or add
		all.performItemClick(row(all, 0), 0, 0);
		// Row 0 belongs to another user, so no popup appears; row 2 is the logged-in user's own
		// review.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		all.performItemClick(row(all, 2), 2, 2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.change_btn).performClick();
		Intent change = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorEstimateDetailActivity_.class.getName(), change.getComponent().getClassName());
		// bt_value selects the form's mode. These tests use 1 for a first review, 2 for a
		// follow-up and 3 for a change.
		assertEquals(3, change.getIntExtra("bt_value", 0));
		assertTrue(change.getStringExtra("docUri").endsWith("/Doctor_score/cid/1"));

		// With a point of 4.5 the share icon works; the positive share-panel button opens a
		// chooser.
		a.getActionBar().getCustomView().findViewById(R.id.iv_actionbar_share).performClick();
		shareBy(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.btn_chat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(DataBaseActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("在线咨询", chat.getStringExtra("hospital_name"));
	}

	@Test
	public void theShareIconIsOffBelowFour() throws Exception {
		// The wait on the bad count ensures the page has loaded before clickability is checked for
		// a doctor rated 2.4.
		Activity a = Robolectric.buildActivity(DoctorFamousActivity_.class,
				open(DoctorFamousActivity_.class, "docId", "3", "docPoint", "2.4")).setup().get();
		shows(a, R.id.tv_bad_assess_count, "1");
		assertFalse(a.getActionBar().getCustomView().findViewById(R.id.iv_actionbar_share).isClickable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doctorDetailFillsTheHeaderFoldsTheBioAndShowsTheUsersReview() throws Exception {
		login("13800000001");
		// Native graphics give text views real layouts, which the bio's fold check needs.
		Activity a = Robolectric.buildActivity(DoctorDetailActivity_.class, open(DoctorDetailActivity_.class,
				"docId", "1", "docUri", "http://data.clinic.example/index.php/Index/score/cid/1/username/小明"))
				.setup().get();
		ListView lv = count((ListView) a.findViewById(R.id.listViewForScrollView1), 1);
		assertEquals("5.0分", text(row(lv, 0), R.id.tv_detail_point));
		assertEquals("李医生很耐心，讲解清楚。", text(row(lv, 0), R.id.tv_detail_pjnr));
		shows(a, R.id.tv_detail_name, "李建国");
		assertEquals("67%", text(a.getWindow().getDecorView(), R.id.tv_detail_good));
		final TextView bio = (TextView) a.findViewById(R.id.tv_detail_content);
		final View more = a.findViewById(R.id.tv_detail_more);
		// No frame is drawn here, so each poll fires onPreDraw by hand; the more link appears once
		// the bio is found to need folding.
		until(new Callable<Boolean>() {
			public Boolean call() {
				bio.getViewTreeObserver().dispatchOnPreDraw();
				return more.getVisibility() == View.VISIBLE;
			}
		});
		// Folded to 5 lines; clicking more raises the limit to 100 and hides the link.
		assertEquals(5, bio.getMaxLines());
		more.performClick();
		assertEquals(100, bio.getMaxLines());
		assertEquals(View.GONE, more.getVisibility());

		// The phone row asks for confirmation first; only the positive button starts ACTION_CALL.
		a.findViewById(R.id.rl_contect_phone).performClick();
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
	}

	static Activity review(int btValue, int docId) throws Exception {
		Intent i = open(DoctorEstimateDetailActivity_.class, "docUri",
				"http://data.example/index.php/Index/Doctor_score/cid/" + docId);
		// bt_value is put as an int, unlike the string extras from open, because the form reads it
		// with getIntExtra.
		i.putExtra("bt_value", btValue);
		final Activity a = Robolectric.buildActivity(DoctorEstimateDetailActivity_.class, i).setup().get();
		// A non-empty doctor name signals that the form has finished loading.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(text(a.getWindow().getDecorView(), R.id.tv_estimate_name));
			}
		});
		return a;
	}

	/**
	 * Needs at least five star values. A 0 leaves a bar unrated, which the form rejects with
	 * "请填写完整".
	 */
	static void rate(Activity a, int... stars) {
		int[] ids = { R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5 };
		for (int k = 0; k < 5; k++) {
			((RatingBar) a.findViewById(ids[k])).setRating(stars[k]);
		}
		((EditText) a.findViewById(R.id.et_estimate)).setText("复诊很顺利");
		a.findViewById(R.id.bt_estimate_submit).performClick();
	}

	static void finished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** The doctor page the review screen went on to, once loaded. */
	static Activity next(Activity a, final String point) throws Exception {
		// getNextStartedActivity removes the intent it returns, so later calls see the activities
		// started after the doctor page.
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorFamousActivity_.class.getName(), page.getComponent().getClassName());
		Activity f = Robolectric.buildActivity(DoctorFamousActivity_.class, page).setup().get();
		shows(f, R.id.tv_detail_point, point);
		return f;
	}

	@Test
	public void aFirstReviewOfFourOrMoreOffersSharingAndTheDoctorsNumbersFollow() throws Exception {
		login("13800000001");
		Activity a = review(1, 4);
		assertEquals("刘春燕", text(a.getWindow().getDecorView(), R.id.tv_estimate_name));
		rate(a, 5, 5, 5, 5, 0);
		toast("请填写完整");
		// Five ratings averaging 24 / 5 = 4.8 give the doctor page a point of 4.8, one review and
		// 100% good.
		rate(a, 5, 5, 5, 5, 4);
		share(a, DialogInterface.BUTTON_POSITIVE);
		Activity f = next(a, "4.8");
		// The chooser is started after the doctor page, so it is the next intent left in the
		// queue.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("1", text(f.getWindow().getDecorView(), R.id.tv_detail_count));
		assertEquals("100%", text(f.getWindow().getDecorView(), R.id.tv_detail_good));

		login("13800000005");
		Activity b = review(1, 4);
		// An average of 4.0 still offers sharing; declining opens the doctor detail and finishes
		// the form.
		rate(b, 4, 4, 4, 4, 4);
		share(b, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(DoctorDetailActivity_.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	/** Takes the offer to share, then presses the share panel's button. */
	static void share(Activity a, int button) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The newest dialog may be some other dialog, so the wait holds until it carries
				// the share offer's bt_positive button.
				return d != null && d.findViewById(R.id.bt_positive) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shareBy(button);
	}

	/** Presses a button of the share panel. */
	static void shareBy(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The click's handling is posted, so the looper is idled before the caller checks the
		// started chooser.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLowChangeShowsTheSuccessDialogAndAThirdReviewIsRefused() throws Exception {
		login("13800000004");
		// Mode 3 changes this user's review of doctor 3 to all 2s; a dialog appears, the form
		// finishes, and the doctor page shows 2.0.
		final Activity a = review(3, 3);
		rate(a, 2, 2, 2, 2, 2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		finished(a);
		next(a, "2.0");

		login("13800000001");
		// a follow-up to the review of doctor 2, then no more
		Activity second = review(2, 2);
		rate(second, 3, 3, 3, 3, 3);
		finished(second);
		// Reaches into the success dialog's content view: its first child's first child is the
		// title text.
		ViewGroup succeed = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("评价成功", ((TextView) ((ViewGroup) succeed.getChildAt(0)).getChildAt(0)).getText().toString());
		// A third review of the same doctor after a follow-up is refused with a toast and the form
		// closes.
		Activity third = review(2, 2);
		rate(third, 3, 3, 3, 3, 3);
		toast("您已完成对该医生的评价");
		assertTrue(third.isFinishing());
	}

	@Test
	public void myReviewsShowEachDoctorWithTheButtonsOfItsState() throws Exception {
		login("13800000004");
		Activity a = Robolectric.buildActivity(UserEstimateActivity_.class).setup().get();
		// The first row has only an initial review, so the second score block is hidden; it offers
		// changing the first review or adding a follow-up.
		ListView lv = count((ListView) a.findViewById(R.id.lv_user_estimate), 2);
		View first = row(lv, 0);
		assertEquals("王德明", text(first, R.id.tv_doc_name));
		assertEquals(View.GONE, first.findViewById(R.id.rl_estimate_2).getVisibility());
		assertEquals("修改初评", text(first, R.id.bt_estimate_1));
		assertEquals("追加评价", text(first, R.id.bt_estimate_2));
		// A row with a follow-up shows its 4.8 score, hides the first button and offers changing
		// the follow-up.
		View followed = row(lv, 1);
		assertEquals("4.8", text(followed, R.id.tv_point2));
		assertEquals(View.GONE, followed.findViewById(R.id.bt_estimate_1).getVisibility());
		assertEquals("修改追评", text(followed, R.id.bt_estimate_2));
		first.findViewById(R.id.bt_estimate_2).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(2, add.getIntExtra("bt_value", 0));

		// a changed first review is final: only "查看"
		login("13800000005");
		Activity b = Robolectric.buildActivity(UserEstimateActivity_.class).setup().get();
		View done = row(count((ListView) b.findViewById(R.id.lv_user_estimate), 2), 1);
		assertEquals(View.GONE, done.findViewById(R.id.bt_estimate_1).getVisibility());
		done.findViewById(R.id.btn_view).performClick();
		// The view button passes the doctor's point along. The check after this call hands the
		// same row view back to the first user's adapter as a convertView; the adapter must hide
		// btn_view again for a doctor with a follow-up.
		assertEquals("3.8", shadowOf(b).getNextStartedActivity().getStringExtra("docPoint"));
		// that row reused for a doctor with a follow-up
		assertEquals(View.GONE, lv.getAdapter().getView(1, done, lv).findViewById(R.id.btn_view).getVisibility());

		// A user with no reviews sees the empty note.
		login("13800000002");
		visible(Robolectric.buildActivity(UserEstimateActivity_.class).setup().get(), R.id.ll_user_estimate);
	}

	@Test
	public void leavingAScreenWhileItLoadsClosesItsSpinner() throws Exception {
		// Port 0 picks a free port; nothing is ever accepted or answered there, so every request
		// stays pending.
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("horusch.server", "http://127.0.0.1:" + silent.getLocalPort());
		Class<?>[] screens = { UserEstimateActivity_.class, MyDoctorActivity_.class, DoctorEstimateDetailActivity_.class };
		for (Class<?> screen : screens) {
			Intent i = open(screen, "docUri", "http://data.example/index.php/Index/Doctor_score/cid/1");
			// Each screen is destroyed while its request is still pending, and its loading dialog
			// must be dismissed by then.
			Robolectric.buildActivity((Class<Activity>) screen, i).setup().pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		silent.close();
	}
}
