/*
 * Drives the user centre, profile, settings, about and advice screens against the stub server that
 * ServerTestCase starts for each test. Most tests first log in a seeded phone number through
 * HttpUtil.login, so that screens built afterwards see a logged-in user. Screens are built with
 * Robolectric and clicked through the helpers from AccountTest and ReviewTest. The tests then
 * check the next intent, the latest dialog, toasts and prefs. Results from child screens are
 * handed back with receiveResult, and data the app submitted is read back from the server to
 * confirm it was kept.
 */
package com.example.horusch;

import static com.example.horusch.AccountTest.click;
import static com.example.horusch.AccountTest.clicking;
import static com.example.horusch.AccountTest.next;
import static com.example.horusch.AccountTest.nextClass;
import static com.example.horusch.AccountTest.pref;
import static com.example.horusch.AccountTest.text;
import static com.example.horusch.AccountTest.toast;
import static com.example.horusch.AccountTest.type;
import static com.example.horusch.AccountTest.withText;
import static com.example.horusch.ReviewTest.finished;
import static com.example.horusch.ReviewTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.horusch.activity.AboutUsActivity_;
import com.example.horusch.activity.AlterPhoneActivity_;
import com.example.horusch.activity.DoctorOrderActivity_;
import com.example.horusch.activity.DoctorUtils;
import com.example.horusch.activity.LoginActivity_;
import com.example.horusch.activity.MedicalRecordActivity_;
import com.example.horusch.activity.MyDoctorActivity_;
import com.example.horusch.activity.RetrieveActivity_;
import com.example.horusch.activity.UserActivity_;
import com.example.horusch.activity.UserAdviseActivity;
import com.example.horusch.activity.UserDetailActivity_;
import com.example.horusch.activity.UserEstimateActivity_;
import com.example.horusch.activity.UserNameActivity;
import com.example.horusch.activity.UserNickNameActivity;
import com.example.horusch.activity.UserSetUpActivity_;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** 个人中心、个人资料、设置，对着桩服务器。 */
public class UserCentreTest extends ServerTestCase {

	/**
	 * The Robolectric application context, used for HttpUtil calls and pref writes made outside
	 * any screen.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as the seeded user through the app's own call. */
	static void login(String tel) {
		// Asserting the reply "登录成功" makes a failed login stop the test here rather than at some
		// later screen check; the seeded users used here all log in with 123456.
		assertEquals("登录成功", new HttpUtil().login(app(), tel, "123456", HttpUtil.getCurrentTime()));
	}

	/**
	 * Writes a small 8x8 JPEG at the head picture path, creating its folder first, so the profile
	 * screen has a real image to decode and the quit action has a file to delete.
	 */
	static void writeHead() throws Exception {
		File f = new File(FileUtil.USER_HEAD_PATH);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Returns the latest AlertDialog shown anywhere, so it must be read right after the click that
	 * opens the wanted dialog.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Rows of the user centre, in the same order as the screens array of the first test;
	 * R.id.user_mypatient is last and is hidden until login.
	 */
	static final int[] ENTRIES = { R.id.user_detail, R.id.user_mydoctor, R.id.user_myhistory, R.id.user_myorder,
			R.id.user_myestimate, R.id.user_setup, R.id.user_mypatient };

	@Test
	public void userCentreOpensLoginUntilLoggedInThenEachScreen() throws Exception {
		UserActivity_ a = Robolectric.buildActivity(UserActivity_.class).setup().get();
		assertEquals("登录/注册", text(a, R.id.tv_user_name));
		assertEquals(View.GONE, a.findViewById(R.id.user_mypatient).getVisibility());
		for (int id : ENTRIES) {
			click(a, id);
			assertEquals(LoginActivity_.class.getName(), nextClass(a));
		}

		login("13800000002");
		// The visit count is stored before the screen is rebuilt, so the new screen shows 3 in
		// tv_times.
		SharedPreferencesUtil.setParam(app(), "userVisitTimes", 3);
		a = Robolectric.buildActivity(UserActivity_.class).setup().get();
		assertEquals("13800000002", text(a, R.id.tv_level));
		assertEquals("李建国", text(a, R.id.tv_user_name));
		// 婚姻、职业由资料页的 userMerry、userProfession 计入
		assertEquals("完整度100%", text(a, R.id.tv_user_rate));
		assertEquals(View.GONE, a.findViewById(R.id.ll_information).getVisibility());
		assertEquals("3", text(a, R.id.tv_times));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_times).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_mypatient).getVisibility());
		Class<?>[] screens = { UserDetailActivity_.class, MyDoctorActivity_.class, MedicalRecordActivity_.class,
				DoctorOrderActivity_.class, UserEstimateActivity_.class, UserSetUpActivity_.class, DoctorUtils.class };
		// ENTRIES[i] must open screens[i]; for example, user_mypatient opens DoctorUtils.
		for (int i = 0; i < ENTRIES.length; i++) {
			click(a, ENTRIES[i]);
			assertEquals(screens[i].getName(), nextClass(a));
		}
		click(a, R.id.user_service);
		// The service row asks for confirmation first; the positive button sends a dial intent
		// with the service number.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("tel:4000000000", next(a).getDataString());
	}

	@Test
	public void profileLoadsEditsAndSubmits() throws Exception {
		login("13800000001");
		// The profile arrives from the server after the screen starts, so the name is awaited with
		// shows before the other fields are read directly.
		UserDetailActivity_ a = Robolectric.buildActivity(UserDetailActivity_.class).setup().get();
		shows(a, R.id.tv_name, "王小明");
		assertEquals("小明", text(a, R.id.tv_nickname));
		assertEquals("重庆", text(a, R.id.tv_city));

		// 姓名、昵称页以 368、369 返回
		click(a, R.id.alter_user_name_rl);
		Intent toName = next(a);
		// The name screen is built from the intent the profile sent, so it starts with the current
		// name; saving sets result 368, which receiveResult hands back to update tv_name.
		UserNameActivity n = Robolectric.buildActivity(UserNameActivity.class, toName).setup().get();
		assertEquals("王小明", text(n, R.id.et_name));
		type(n, R.id.et_name, "王大明");
		withText(n, "保存").performClick();
		assertEquals(368, shadowOf(n).getResultCode());
		shadowOf(a).receiveResult(toName, 368, shadowOf(n).getResultIntent());
		assertEquals("王大明", text(a, R.id.tv_name));
		click(a, R.id.alter_user_nickname);
		Intent toNick = next(a);
		UserNickNameActivity k = Robolectric.buildActivity(UserNickNameActivity.class, toNick).setup().get();
		View save = withText(k, "保存");
		// An empty nickname is refused with a toast and the screen stays open.
		type(k, R.id.et_name, "");
		assertEquals("请输入昵称", toast(save));
		assertFalse(k.isFinishing());
		type(k, R.id.et_name, "大明");
		save.performClick();
		shadowOf(a).receiveResult(toNick, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		assertEquals("大明", text(a, R.id.tv_nickname));

		click(a, R.id.alter_user_sex_rl);
		// clickOnItem counts list items from 0. Item 1 of the sex list is "女". Marriage item 1 and
		// profession item 4 later appear in the prefs as "已婚" and "学生".
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("女", text(a, R.id.tv_sex));
		click(a, R.id.alter_user_marry_rl);
		shadowOf(dialog()).clickOnItem(1);
		click(a, R.id.alter_user_profession_rl);
		shadowOf(dialog()).clickOnItem(4);
		click(a, R.id.alter_user_birthday_rl);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 means May 1990. updateDate(1991, 0, 2) shows as
		// "1991-1-2", with the month counted from 1.
		assertEquals(1990, date.getDatePicker().getYear());
		assertEquals(4, date.getDatePicker().getMonth());
		date.updateDate(1991, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-1-2", text(a, R.id.tv_birthday));

		// 头像：拍照、裁剪后显示
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera and crop results are fed in that order; writeHead runs before the camera
		// result so that the picture exists when the crop result is handled and iv_head gets a
		// bitmap.
		click(a, R.id.alter_user_head_rl);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera_btn)
				.performClick();
		Intent camera = next(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writeHead();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(((ImageView) a.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);

		click(a, R.id.bt_user_update);
		finished(a);
		assertEquals("王大明", pref("name", ""));
		assertEquals("已婚", pref("userMerry", ""));
		assertEquals("学生", pref("userProfession", ""));
		// userAge is the current year minus the birth year 1991, computed the same way here so the
		// check holds in any year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1991, pref("userAge", 0));
		// 服务器保存了资料和头像
		SharedPreferencesUtil.setParam(app(), "userSex", "");
		assertEquals("", new HttpUtil().getUserDetail(app(), "13800000001", HttpUtil.getCurrentTime()));
		assertEquals("女", pref("userSex", ""));
		// The uploaded head picture is served at /upload/head_1.jpg; reading one byte shows the
		// file is not empty.
		InputStream in = new URL(server.url() + "/upload/head_1.jpg").openStream();
		assertTrue(in.read() >= 0);
		in.close();

		// 昵称为空不提交
		UserDetailActivity_ b = Robolectric.buildActivity(UserDetailActivity_.class).setup().get();
		// A fresh profile screen loads the saved nickname; once it is cleared, submitting is
		// refused with a toast.
		shows(b, R.id.tv_nickname, "大明");
		((android.widget.TextView) b.findViewById(R.id.tv_nickname)).setText("");
		assertEquals("请输入昵称", toast(clicking(b, R.id.bt_user_update)));
		assertFalse(b.isFinishing());
	}

	@Test
	public void profileWithoutBirthdayOpensThePickerAndSubmits() throws Exception {
		login("13800000004");
		UserDetailActivity_ a = Robolectric.buildActivity(UserDetailActivity_.class).setup().get();
		shows(a, R.id.tv_nickname, "芳芳");
		// 生日从未填写（存的是 "null"）时，资料页把它清空
		((android.widget.TextView) a.findViewById(R.id.tv_birthday)).setText("");
		click(a, R.id.alter_user_birthday_rl);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// With no birthday the picker still opens on 1990; dismissing it leaves the field empty,
		// and submitting then stores userAge 0.
		assertEquals(1990, date.getDatePicker().getYear());
		date.dismiss();
		click(a, R.id.bt_user_update);
		finished(a);
		assertEquals(0, pref("userAge", -1));
	}

	@Test
	public void settingsScreensCacheAndQuit() throws Exception {
		login("13800000001");
		UserSetUpActivity_ a = Robolectric.buildActivity(UserSetUpActivity_.class).setup().get();
		int[] rows = { R.id.user_alter, R.id.user_alter_phone, R.id.user_about_us, R.id.user_advise };
		Class<?>[] screens = { RetrieveActivity_.class, AlterPhoneActivity_.class, AboutUsActivity_.class,
				UserAdviseActivity.class };
		// Each row opens the screen at the same position in the screens array.
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			assertEquals(screens[i].getName(), nextClass(a));
		}

		// Files are created in the catch and record folders under the app root, so the clear
		// action has something to delete.
		File catchFile = new File(FileUtil.PATH_ROOT + "/catch/a.png");
		File recordFile = new File(FileUtil.PATH_ROOT + "/record/b.amr");
		for (File f : new File[] { catchFile, recordFile }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		click(a, R.id.user_clear);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The clean-up reports by changing the dialog message. Each check advances the looper by a
		// second so its delayed posts can run, and waiting stops when the message reads "清理完成！".
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return "清理完成！".equals(shadowOf(dialog()).getMessage().toString());
			}
		});
		assertFalse(catchFile.exists());
		assertFalse(recordFile.exists());

		writeHead();
		// After confirmation, quitting opens login, empties userTel, userMerry and userProfession,
		// and deletes the head picture written just before.
		click(a, R.id.user_quit);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity_.class.getName(), nextClass(a));
		assertEquals("", pref("userTel", "x"));
		assertEquals("", pref("userMerry", "x"));
		assertEquals("", pref("userProfession", "x"));
		assertFalse(new File(FileUtil.USER_HEAD_PATH).exists());
	}

	@Test
	public void updateIsOfferedDownloadedAndInstalledOrSaidCurrent() throws Exception {
		final UserSetUpActivity_ a = Robolectric.buildActivity(UserSetUpActivity_.class).setup().get();
		// The dialog from before the click is kept, so waitFor can tell when the update check
		// answers with a new dialog.
		final AlertDialog before = dialog();
		click(a, R.id.user_update);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog() != before;
			}
		});
		assertEquals("软件更新", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在更新", shadowOf(dialog()).getTitle().toString());
		// Accepting starts the download under a "正在更新" dialog. The next intent installs the
		// downloaded package, whose 64 KiB size matches the stub's file, and the progress bar ends
		// at 100.
		Intent install = next(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
		assertEquals(100, ((ProgressBar) dialog().findViewById(R.id.update_progress)).getProgress());

		// Raising the installed versionCode to 2 makes the same check answer with the "已经是最新版本"
		// toast instead of a dialog.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		assertEquals("已经是最新版本", toast(clicking(a, R.id.user_update)));
	}

	@Test
	public void aboutPageShowsItsProgressAndAdviceIsAnswered() throws Exception {
		AboutUsActivity_ a = Robolectric.buildActivity(AboutUsActivity_.class).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.wv_about_us);
		ShadowWebView sw = shadowOf(wv);
		// The about page URL is built on the stub server's address, so the horusch.server setting
		// reaches the WebView too.
		assertEquals(server.url() + "/index.php/Index/about", sw.getLastLoadedUrl());
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.pb_about_us);
		// Progress is sent straight to the WebChromeClient; below 100 the bar shows the value, and
		// at 100 it is hidden.
		sw.getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(40, pb.getProgress());
		assertEquals(View.VISIBLE, pb.getVisibility());
		sw.getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, pb.getVisibility());
		InputStream in = new URL(sw.getLastLoadedUrl()).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("关于我们"));
		in.close();

		final UserAdviseActivity b = Robolectric.buildActivity(UserAdviseActivity.class).setup().get();
		View submit = withText(b, "提交");
		// Empty advice is refused with a toast; typed text is submitted, and the screen finishes
		// after the thank-you toast.
		assertEquals("请输入内容", toast(submit));
		type(b, R.id.et_advise, "希望增加挂号功能");
		assertEquals("提交成功，感谢您的宝贵意见", toast(submit));
		assertTrue(b.isFinishing());
	}
}
