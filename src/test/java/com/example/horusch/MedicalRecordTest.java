/*
 * Exercises the medical record list, add and detail screens under Robolectric against the server,
 * then checks what the server holds or serves afterwards. The tests expect the TEL account to hold
 * one record when they start. They set the logged-in user through pref and read screens through
 * text. records waits for a given row count, then lets three virtual seconds pass so the pull-down
 * header can settle. The add and detail tests go from one screen back to a newly built list, to
 * check that the change was saved on the server and not only shown on screen. pref and text are
 * also used by the other test classes.
 */
package com.example.horusch;

import static com.example.horusch.DoctorListTest.count;
import static com.example.horusch.ReviewTest.finished;
import static com.example.horusch.ReviewTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horusch.activity.LoginActivity_;
import com.example.horusch.activity.MedicalRecordActivity_;
import com.example.horusch.activity.MedicalRecordAddActivity_;
import com.example.horusch.activity.MedicalRecordDetailActivity_;
import com.example.horusch.activity.MyArchivesActivity_;
import com.example.horusch.activity.UserDetailActivity_;
import com.example.horusch.bean.MedicalRecord;
import com.example.horusch.customview.TouchImageView;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MedicalRecordTest extends ServerTestCase {
	/**
	 * This account is stored under userTel and passed directly to HttpUtil when the server is
	 * queried.
	 */
	static final String TEL = "13800000001";

	/**
	 * The value's runtime type decides how it is stored, so userAge goes in as an int and the name
	 * as a String.
	 */
	static void pref(String key, Object value) {
		SharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), key, value);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The search starts at the decor view, so views outside the content layout are found as well.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The record list once it shows n rows; the pull-down's header is given time to close. */
	static ListView records(Activity a, int n) throws Exception {
		// count, from DoctorListTest, returns once the list has n rows, and the looper is then run
		// on for three virtual seconds.
		ListView lv = count((ListView) a.findViewById(R.id.lv_record), n);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return lv;
	}

	/**
	 * Clicks the view and returns the class name of the intent it started. If nothing was started,
	 * the call fails with a NullPointerException.
	 */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void recordTabListsTheUsersRecordsAndOpensItsScreens() throws Exception {
		pref("userTel", TEL);
		pref("nickname", "小明");
		pref("userAge", 26);
		pref("userSex", "女");
		MedicalRecordActivity_ a = withPullDown(MedicalRecordActivity_.class);
		ListView lv = records(a, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		// The row shows the doctor and splits the record's date into "03/02" and "2016".
		assertEquals("李建国", text(row, R.id.tv_record_name));
		assertEquals("03/02", text(row, R.id.tv_record_time));
		assertEquals("2016", text(row, R.id.tv_record_year));
		assertEquals("小明", text(a, R.id.tv_name));
		assertEquals("26", text(a, R.id.tv_age));
		ImageView sex = (ImageView) a.findViewById(R.id.iv_sex);
		// For userSex "女" the header shows the female drawable.
		assertEquals(R.drawable.female, shadowOf(sex.getDrawable()).getCreatedFromResId());

		lv.performItemClick(row, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MedicalRecordDetailActivity_.class.getName(), detail.getComponent().getClassName());
		// The record reaches the detail screen as the serializable extra "mr".
		assertEquals("高血压", ((MedicalRecord) detail.getSerializableExtra("mr")).getSick());
		assertEquals(UserDetailActivity_.class.getName(), opened(a, R.id.ll_record_book));
		assertEquals(MyArchivesActivity_.class.getName(), opened(a, R.id.healthy_record));
		assertEquals(MedicalRecordAddActivity_.class.getName(), opened(a, R.id.add_record_rl));
		a.findViewById(R.id.rl_sensor).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

		// userTel is cleared on the activity that is already open, so the three entries have to
		// check for a login at click time and send the user to login.
		pref("userTel", "");
		for (int id : new int[] { R.id.ll_record_book, R.id.healthy_record, R.id.add_record_rl }) {
			assertEquals(LoginActivity_.class.getName(), opened(a, id));
		}
	}

	@Test
	public void longPressDeletesTheRecordOnTheServerAndReloads() throws Exception {
		pref("userTel", TEL);
		MedicalRecordActivity_ a = withPullDown(MedicalRecordActivity_.class);
		ListView lv = records(a, 1);
		// The long-press listener is called directly with a newly inflated row. The positive
		// button confirms the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the delete runs on its own thread while the reload waits 1.5 s of the real clock
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server is polled directly until it is empty, and only then is the list
				// expected to reload to 0 rows.
				return new HttpUtil().getMedicalRecord(TEL, "").isEmpty();
			}
		});
		records(a, 0);
	}

	@Test
	public void addedRecordKeepsItsPhotoOnTheServerAndTheListReloads() throws Exception {
		pref("userTel", TEL);
		MedicalRecordActivity_ list = withPullDown(MedicalRecordActivity_.class);
		records(list, 1);
		MedicalRecordAddActivity_ add = Robolectric.buildActivity(MedicalRecordAddActivity_.class).setup().get();
		add.findViewById(R.id.bt_record_submit).performClick();
		// An empty form is rejected with the first field's message and does not finish.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());

		((TextView) add.findViewById(R.id.et_record_name)).setText("王小明");
		((TextView) add.findViewById(R.id.et_record_doctor)).setText("张丽华");
		((TextView) add.findViewById(R.id.et_record_sick)).setText("心律不齐");
		add.findViewById(R.id.et_record_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2016, 4, 3) is May 3. The field shows it unpadded as
		// "2016-5-3", while the server later returns "2016-05-03".
		picker.updateDate(2016, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the updates that the dialog posted, before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2016-5-3", text(add, R.id.et_record_time));

		// the second photo slot, through the camera, which writes the photo where it is told
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add.findViewById(R.id.iv_2).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the exact file the camera intent names in EXTRA_OUTPUT, then
		// RESULT_OK is delivered with no data.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/loading_failed.png"));
		Files.write(photo.toPath(), bytes);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// Slot 2 now shows the decoded bitmap instead of a resource drawable.
		assertTrue(((ImageView) add.findViewById(R.id.iv_2)).getDrawable() instanceof BitmapDrawable);

		add.findViewById(R.id.bt_record_submit).performClick();
		finished(add);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ListView lv = records(list, 2);
		MedicalRecord mr = (MedicalRecord) lv.getAdapter().getItem(0);
		assertEquals("张丽华", mr.getDoctor());
		assertEquals("2016-05-03", mr.getTime());
		// Although slot 2 was used, the photo is saved as pic1 and pic2 stays empty, so photos are
		// saved into the first path.
		assertEquals("", mr.getPic2_path());
		byte[] served = new OkHttpClient().newCall(new Request.Builder().url(mr.getPic1_path()).build())
				.execute().body().bytes();
		// The served file must match the written PNG byte for byte.
		assertArrayEquals(bytes, served);
	}

	@Test
	public void detailShowsTheImageEnlargesItAndItsChangeReachesTheList() throws Exception {
		pref("userTel", TEL);
		// The detail screen is given record 0 as the server returns it, just as the list would
		// pass it.
		MedicalRecord mr = new HttpUtil().getMedicalRecord(TEL, "").get(0);
		// The cache file that ImageLoader keeps for pic1's URL is looked up, and its directory is
		// created before the screen loads.
		final File cached = ImageLoader.getInstance().getDiscCache().get(mr.getPic1_path());
		cached.getParentFile().mkdirs();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicalRecordDetailActivity_.class);
		final MedicalRecordDetailActivity_ d = Robolectric.buildActivity(MedicalRecordDetailActivity_.class,
				intent.putExtra("mr", mr)).setup().get();
		assertEquals("王小明", text(d, R.id.et_record_name2));
		assertEquals("高血压", text(d, R.id.et_record_sick2));
		final GridView gv = (GridView) d.findViewById(R.id.gv2);
		assertEquals(1, gv.getCount());
		// Waits until the image is cached and the first thumbnail no longer shows loading_failed.
		until(new Callable<Boolean>() {
			public Boolean call() {
				ImageView thumb = (ImageView) gv.getChildAt(0);
				return cached.exists() && shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.loading_failed;
			}
		});
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping the thumbnail opens a dialog whose only content is a TouchImageView holding the
		// bitmap.
		View big = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(big instanceof TouchImageView);
		assertTrue(((ImageView) big).getDrawable() instanceof BitmapDrawable);

		long now = SystemClock.uptimeMillis();
		// The time field is driven by an ACTION_DOWN touch, not a click.
		d.findViewById(R.id.et_record_time2).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// (2016, 3, 9) is April 9, which the list later shows as "04/09".
		picker.updateDate(2016, 3, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) d.findViewById(R.id.et_record_doctor2)).setText("张丽华");
		d.findViewById(R.id.bt_record_submit2).performClick();
		toast("修改成功");
		assertTrue(d.isFinishing());

		// A new list activity loads the records again, which proves the edit reached the server.
		MedicalRecordActivity_ list = withPullDown(MedicalRecordActivity_.class);
		ListView lv = records(list, 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张丽华", text(row, R.id.tv_record_name));
		assertEquals("04/09", text(row, R.id.tv_record_time));
	}
}
