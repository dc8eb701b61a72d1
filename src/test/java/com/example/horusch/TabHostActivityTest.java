/*
 * Checks that the launcher intent resolves to TabHostActivity and that the started host holds five
 * tabs, tagged "1" to "5", each pointing at its own screen class. It then checks how the tab
 * labels are coloured. Tab "5" starts selected in the theme colour. A local "com.tabhost"
 * broadcast with flag 3 moves the selection to tab "3", and calling setCurrentTabByTag("1") does
 * the same for tab "1"; each time the label that was selected goes back to the default colour. The
 * screen and label helpers read a tab's content intent and indicator view through ShadowTabHost.
 */
package com.example.horusch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.example.horusch.activity.DoctorGoodActivity_;
import com.example.horusch.activity.HealthyBaseActivity;
import com.example.horusch.activity.HealthyNewsActivity;
import com.example.horusch.activity.MedicalRecordActivity_;
import com.example.horusch.activity.TabHostActivity;
import com.example.horusch.activity.UserActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest {

	@Test
	public void launcherRegistersTheFiveTabsAndRestylesTheTabABroadcastOrAChoiceNames() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.example.horusch");
		assertEquals(TabHostActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(main, 0).activityInfo.name);

		TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class, main).setup().get();
		ShadowTabHost host = shadowOf(activity.getTabHost());
		assertEquals(DoctorGoodActivity_.class.getName(), screen(host, "5"));
		assertEquals(MedicalRecordActivity_.class.getName(), screen(host, "3"));
		assertEquals(UserActivity_.class.getName(), screen(host, "4"));
		assertEquals(HealthyNewsActivity.class.getName(), screen(host, "1"));
		assertEquals(HealthyBaseActivity.class.getName(), screen(host, "2"));
		int selected = activity.getResources().getColor(R.color.color_theme);
		assertEquals(selected, label(host, "5").getCurrentTextColor());

		LocalBroadcastManager.getInstance(activity).sendBroadcast(
				new Intent("com.tabhost").putExtra("flag", 3));
		// LocalBroadcastManager hands the broadcast to receivers through the main looper, so the
		// looper must be idled before the labels show the new selection.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("病历", label(host, "3").getText().toString());
		assertEquals(selected, label(host, "3").getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.text_default),
				label(host, "5").getCurrentTextColor());

		activity.getTabHost().setCurrentTabByTag("1");
		assertEquals("资讯", label(host, "1").getText().toString());
		assertEquals(selected, label(host, "1").getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.text_default),
				label(host, "3").getCurrentTextColor());
	}

	private static String screen(ShadowTabHost host, String tag) {
		return shadowOf(host.getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}

	private static TextView label(ShadowTabHost host, String tag) {
		// The indicator is the tab's own layout, and its R.id.tv_tab text view carries both the
		// tab name and the colour that the test checks.
		return (TextView) shadowOf(host.getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tv_tab);
	}
}
