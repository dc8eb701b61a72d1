/*
 * Tests the two-page archive screen against the server for one user. It uses helpers shared with
 * MedicalRecordTest and ReviewTest. Because the pages come into being after setup returns, built
 * waits for one view from each page, and choose answers a row by picking a position in the list
 * dialog it opens. The tests cover the saved record and health score, a save and reload, an
 * unreachable server, and a save attempted before the record arrives.
 */
package com.example.horusch;

import static com.example.horusch.MedicalRecordTest.pref;
import static com.example.horusch.MedicalRecordTest.text;
import static com.example.horusch.ReviewTest.finished;
import static com.example.horusch.ReviewTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.horusch.activity.MyArchivesActivity_;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArchiveTest extends ServerTestCase {

	/** The archive screen once both pages are built. */
	private static MyArchivesActivity_ open() throws Exception {
		// Setup alone is not enough; built must wait until both pages exist before any field is
		// read.
		return built(Robolectric.buildActivity(MyArchivesActivity_.class).setup().get());
	}

	/** Waits until both pages of the archive screen are built. */
	private static MyArchivesActivity_ built(final MyArchivesActivity_ a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The height field belongs to one page and the smoking row to the other, so both
				// non-null means both pages are built.
				return a.findViewById(R.id.et_height) != null && a.findViewById(R.id.tv_smoke) != null;
			}
		});
		return a;
	}

	/** Taps the row and picks the answer from its list. */
	private static void choose(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// The answer is chosen by position, so no row view needs to be passed.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
	}

	@Test
	public void archiveShowsTheSavedRecordScoresTheHabitsAndSavesBothPages() throws Exception {
		pref("userTel", MedicalRecordTest.TEL);
		MyArchivesActivity_ a = open();
		assertEquals("175", text(a, R.id.et_height));
		assertEquals("68", text(a, R.id.et_weight));
		assertEquals("未婚", text(a, R.id.tv_marital_status));
		assertEquals("否", text(a, R.id.tv_smoke));
		assertEquals("请选择", text(a, R.id.tv_sleep));
		// The starting score of 60 falls in the 50-80 band; answering sleep and medicine raises it
		// to 100, which falls in the 80-100 band.
		assertEquals("60分", text(a, R.id.tv_scord));
		assertEquals("50-80分 ： 健康等级--良", text(a, R.id.tv_scord_level));

		choose(a, R.id.tv_sleep, 0);
		choose(a, R.id.tv_medicine, 1);
		assertEquals("100分", text(a, R.id.tv_scord));
		assertEquals("80-100分 ： 健康等级--优", text(a, R.id.tv_scord_level));
		((TextView) a.findViewById(R.id.et_height)).setText("176");
		choose(a, R.id.tv_marital_status, 1);
		// Saving from the action bar must both finish the screen and show the success toast.
		a.getActionBar().getCustomView().findViewById(R.id.tv_actionbar_add).performClick();
		finished(a);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Reopening shows the stored height and marital status and recomputes the same score from
		// the saved answers.
		a = open();
		assertEquals("176", text(a, R.id.et_height));
		assertEquals("已婚", text(a, R.id.tv_marital_status));
		assertEquals("否", text(a, R.id.tv_medicine));
		assertEquals("100分", text(a, R.id.tv_scord));
	}

	@Test
	public void withoutAServerBothPagesKeepTheirBlankFields() throws Exception {
		pref("userTel", MedicalRecordTest.TEL);
		// Port 1 on localhost refuses connections, so the load fails with the network error toast.
		System.setProperty("horusch.server", "http://127.0.0.1:1");
		MyArchivesActivity_ a = open();
		assertEquals("网络故障", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.et_height));
		assertEquals("请选择", text(a, R.id.tv_marital_status));
		assertEquals("请选择", text(a, R.id.tv_smoke));
	}

	@Test
	public void saveBeforeTheRecordArrivesDoesNothingAndAFailedSaveKeepsTheEdits() throws Exception {
		pref("userTel", MedicalRecordTest.TEL);
		// Only create runs, so the record is still loading when save is clicked.
		ActivityController<MyArchivesActivity_> c = Robolectric.buildActivity(MyArchivesActivity_.class).create();
		MyArchivesActivity_ a = c.get();
		// The dialog shown during create is cancelled so the save button can be clicked.
		ShadowDialog.getLatestDialog().cancel();
		View save = a.getActionBar().getCustomView().findViewById(R.id.tv_actionbar_add);
		// A save at this point changes nothing; the screen goes on to load and build normally
		// afterwards.
		save.performClick();
		c.start().resume().visible();
		built(a);
		((TextView) a.findViewById(R.id.et_height)).setText("176");
		System.setProperty("horusch.server", "http://127.0.0.1:1");
		// A save to an unreachable server must leave the screen open and keep the edited height.
		save.performClick();
		toast("保存失败");
		assertFalse(a.isFinishing());
		assertEquals("176", text(a, R.id.et_height));
	}
}
