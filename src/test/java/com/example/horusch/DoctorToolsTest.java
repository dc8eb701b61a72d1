/*
 * Drives the doctor-tool screens under Robolectric against the server that ServerTestCase
 * provides. The tests assert which activity each click starts, which toast it shows, and what the
 * server afterwards serves or stores. Login state lives in shared preferences, set through pref
 * and login, and the hub test changes accounts part-way through, so its order of clicks matters.
 * The WebView tests take the URL the WebView was given and fetch that page again through page,
 * which lets them check its content. classOf and image turn a started intent or an ImageView into
 * a plain class or resource id that assertEquals can compare.
 */
package com.example.horusch;

import static com.example.horusch.AccountTest.toast;
import static com.example.horusch.MedicalRecordTest.pref;
import static com.example.horusch.MedicalRecordTest.text;
import static com.example.horusch.UserCentreTest.app;
import static com.example.horusch.UserCentreTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.horusch.activity.ApproveAcitivityOne_;
import com.example.horusch.activity.ApproveAcitivityTwo_;
import com.example.horusch.activity.DataBaseActivity;
import com.example.horusch.activity.DoctorFamousActivity_;
import com.example.horusch.activity.DoctorUtiTabActivity;
import com.example.horusch.activity.DoctorUtilWeb;
import com.example.horusch.activity.DoctorUtils;
import com.example.horusch.activity.IdentifyActivity_;
import com.example.horusch.activity.LoginActivity_;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 医生工具：工具入口、医生认证、医生助手网页、院长助手、认证申请，对着桩服务器。 */
public class DoctorToolsTest extends ServerTestCase {

	/**
	 * Loads the intent's explicit component class so it can be compared with a class literal. An
	 * unknown name fails the test as an AssertionError. A null intent, which means nothing was
	 * started, fails with a NullPointerException.
	 */
	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the resource id that the ImageView's current drawable was created from. This lets a
	 * test see which icon a tab shows, for example ranking_tab or ranking_tab_up.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hubOpensEachToolByAccount() throws Exception {
		// The same hub and the same three views are reused after each login, so the test relies on
		// the hub reading the account when a view is clicked, not when the hub is created.
		DoctorUtils a = Robolectric.buildActivity(DoctorUtils.class).setup().get();
		View doctor = a.findViewById(R.id.iv_doctor_aide);
		View dean = a.findViewById(R.id.iv_dean_aide);
		View more = a.findViewById(R.id.ib_more_job);
		// 未登录
		more.performClick();
		// getNextStartedActivity hands back the started intents in order, so each assertion must
		// come straight after the click that started its intent. A click that only shows a toast
		// leaves the queue as it was.
		assertEquals(LoginActivity_.class, classOf(shadowOf(a).getNextStartedActivity()));
		doctor.performClick();
		assertEquals(IdentifyActivity_.class, classOf(shadowOf(a).getNextStartedActivity()));
		// With no account, the dean icon starts nothing and only answers with the no-rights toast.
		assertEquals("您的账号不具备权限，请联系客服申请开通", toast(dean));
		// 院长账号（phpssouid 2，未认证）
		login("13800000003");
		// The dean account reaches the tab activity, and "more" now leads to step one of the
		// approval form instead of login.
		dean.performClick();
		assertEquals(DoctorUtiTabActivity.class, classOf(shadowOf(a).getNextStartedActivity()));
		more.performClick();
		assertEquals(ApproveAcitivityOne_.class, classOf(shadowOf(a).getNextStartedActivity()));
		doctor.performClick();
		// Because this account is not verified, the doctor icon still leads to identification.
		assertEquals(IdentifyActivity_.class, classOf(shadowOf(a).getNextStartedActivity()));
		// 已认证的医生（phpssouid 1）
		login("13800000002");
		// For the verified doctor the order of outcomes flips: the doctor icon opens the web
		// assistant, while the dean icon is refused again.
		doctor.performClick();
		assertEquals(DoctorUtilWeb.class, classOf(shadowOf(a).getNextStartedActivity()));
		assertEquals("您的账号不具备权限，请联系客服申请开通", toast(dean));
	}

	@Test
	public void identifyChecksTheDoctorsCode() throws Exception {
		// These preferences fill the name and hospital fields. The code field stays empty, so the
		// first submit is rejected as incomplete.
		pref("userTel", "13800000002");
		pref("name", "李建国");
		pref("sweep_hospital", "重庆市铜梁区人民医院");
		IdentifyActivity_ a = Robolectric.buildActivity(IdentifyActivity_.class).setup().get();
		assertEquals("李建国", text(a, R.id.et_identify_name));
		assertEquals("重庆市铜梁区人民医院", text(a, R.id.et_identify_hospital));
		View submit = a.findViewById(R.id.button1);
		assertEquals("请填写完整", toast(submit));
		// 另一位医生的认证码
		((EditText) a.findViewById(R.id.et_identify_code)).setText("TL1002");
		// The server matches the code against the name and hospital together. A valid code that
		// belongs to another doctor is rejected and leaves isIdentify false.
		assertEquals("姓名或医院与认证码不符", toast(submit));
		assertFalse((Boolean) SharedPreferencesUtil.getParam(app(), "isIdentify", false));
		((EditText) a.findViewById(R.id.et_identify_code)).setText("TL1001");
		assertEquals("认证成功", toast(submit));
		assertTrue((Boolean) SharedPreferencesUtil.getParam(app(), "isIdentify", false));
		// On success the stored userId and the userid at the end of hospital_url carry the same
		// value, "2".
		assertEquals("2", SharedPreferencesUtil.getParam(app(), "userId", ""));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DataBaseActivity.class, classOf(i));
		assertTrue(i.getStringExtra("hospital_url").endsWith("userid=2"));
		assertEquals("医生管理", i.getStringExtra("hospital_name"));
		// The DataBaseActivity is built from the intent it was handed, which proves the extras are
		// enough for it to load the page.
		WebView web = (WebView) Robolectric.buildActivity(DataBaseActivity.class, i).setup().get()
				.findViewById(R.id.web_database);
		assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains(ANALYSIS));
		// Identification finishes itself once it has handed over to the page.
		assertTrue(a.isFinishing());
	}

	/** 李建国的"我的"页 */
	private static final String ANALYSIS = "李建国<br>评分 4.5<br>评价 3 条<br>好评率 67%";

	/**
	 * Makes a blocking GET on the test thread with a new client. The status code is not checked
	 * and the body is returned anyway, so a wrong URL shows up as a failed contains check.
	 */
	static String page(String url) throws Exception {
		return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
	}

	@Test
	public void webAssistantTabsLoadTheirPages() throws Exception {
		pref("userTel", "13800000002");
		DoctorUtilWeb a = Robolectric.buildActivity(DoctorUtilWeb.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web_database);
		// When created, the assistant loads data_analysis for the phone number in userTel, on top
		// of server.url().
		assertEquals(server.url() + "/HosTool/data_analysis/mobile/13800000002", shadowOf(web).getLastLoadedUrl());
		// Arrays indexed by tab position t. For example, t = 1 clicks ll_doctor and expects
		// /Manage/zhibiao/mobile/13800000002. It also expects tv_doctor in the theme colour and
		// iv_doctor on icon_target_select, while the other three tabs show their off icons.
		int[] tabs = { R.id.ll_yunbingli, R.id.ll_doctor, R.id.ll_me, R.id.ll_home };
		String[] pages = { "Manage/paiming", "Manage/zhibiao", "Manage/patient", "HosTool/data_analysis" };
		// 李建国：三条评价 5.0、4.8（追评）、3.8，在本院排第二
		String[] shows = { "<br><b>2. 李建国 4.5分（我）</b><br>3.",
				"医术水平 4.7<br>服务态度 4.7<br>治疗效果 4.7<br>就医环境 4.7<br>候诊时间 4.0",
				"<br>小明 5.0分<br>芳芳 4.8分<br>阿伟 3.8分", ANALYSIS };
		int[] texts = { R.id.tv_yun, R.id.tv_doctor, R.id.tv_me, R.id.tv_home };
		int[] icons = { R.id.iv_yun, R.id.iv_doctor, R.id.iv_me, R.id.iv_home };
		int[] on = { R.drawable.ranking_tab, R.drawable.icon_target_select, R.drawable.icon_patient_select,
				R.drawable.user_selected };
		int[] off = { R.drawable.ranking_tab_up, R.drawable.icon_target, R.drawable.icon_patient,
				R.drawable.user_normal };
		// The colours are resolved once. After every click exactly one label may have the theme
		// colour.
		int theme = a.getResources().getColor(R.color.color_theme);
		int normal = a.getResources().getColor(R.color.text_default);
		// ll_home comes last, so the test checks that returning to the first tab reloads the page
		// that was shown at creation.
		for (int t = 0; t < tabs.length; t++) {
			a.findViewById(tabs[t]).performClick();
			assertEquals(server.url() + "/" + pages[t] + "/mobile/13800000002", shadowOf(web).getLastLoadedUrl());
			assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains(shows[t]));
			// All four tabs are checked after each click, so a highlight left over from the
			// previous tab would fail.
			for (int k = 0; k < tabs.length; k++) {
				assertEquals(k == t ? theme : normal, ((TextView) a.findViewById(texts[k])).getCurrentTextColor());
				assertEquals(k == t ? on[k] : off[k], image(a, icons[k]));
			}
		}
	}

	/** Waits until the list shows an adapter of the type, returns row 0 of it. */
	private static View firstRow(final ListView lv, final Class<?> adapter) throws Exception {
		// The same ListView, maincontent, is reused by every tab. The adapter's type is therefore
		// what shows that the newly selected tab's data has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.isInstance(lv.getAdapter());
			}
		});
		// getView(0, null, lv) inflates a new row from the adapter instead of reading a laid-out
		// child.
		return lv.getAdapter().getView(0, null, lv);
	}

	@Test
	public void deanAssistantRanksFromTheReviews() throws Exception {
		// 芳芳给陈国强一个差评：他的平均分 (4.6+1)/2，铜梁区人民医院降到 25.8/7
		assertEquals("评价成功", new HttpUtil().upLoad("13800000004", "芳芳", "重庆市铜梁区人民医院", "5", "1", "1",
				"1", "1", "1", "不满意", HttpUtil.getCurrentTime()));
		DoctorUtiTabActivity a = Robolectric.buildActivity(DoctorUtiTabActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.maincontent);

		View row = firstRow(lv, com.example.horusch.adapter.HospitalAllRankingAdapter.class);
		assertEquals("重庆医科大学附属第一医院 周建华 4.0", text(row, R.id.tv_hospital_name) + " "
				+ text(row, R.id.tv_bean) + " " + text(row, R.id.tv_hospital_assess));
		row = lv.getAdapter().getView(1, null, lv);
		// 25.8/7 = 3.686, which is shown rounded to one decimal as 3.7.
		assertEquals("重庆市铜梁区人民医院 陈志远 3.7", text(row, R.id.tv_hospital_name) + " "
				+ text(row, R.id.tv_bean) + " " + text(row, R.id.tv_hospital_assess));
		// The hospital ranking is the default tab, so its icon starts selected.
		assertEquals(R.drawable.hospital_tab, image(a, R.id.iv_home));

		a.findViewById(R.id.ll_yunbingli).performClick();
		assertEquals(a.getResources().getColor(R.color.color_theme),
				((TextView) a.findViewById(R.id.tv_yun)).getCurrentTextColor());
		assertEquals(R.drawable.ranking_tab, image(a, R.id.iv_yun));
		// Switching tabs selects the ranking icon and the label colour, and unselects the hospital
		// icon.
		assertEquals(R.drawable.hospital_tab_up, image(a, R.id.iv_home));
		row = firstRow(lv, com.example.horusch.adapter.DoctorAllRankingAdapter.class);
		assertEquals("李建国 4.5", text(row, R.id.tv_bean) + " " + text(row, R.id.tv_hospital_assess));
		// The ll_on area of a ranking row opens that doctor's page, passing the id as the string
		// docId.
		row.findViewById(R.id.ll_on).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DoctorFamousActivity_.class, classOf(i));
		assertEquals("1", i.getStringExtra("docId"));

		a.findViewById(R.id.ll_doctor).performClick();
		assertEquals(R.drawable.doctor_tab, image(a, R.id.iv_doctor));
		// Row 0 reads doctor, department, assessment count and unsatisfied-patient count, here 2
		// and 1.
		row = firstRow(lv, com.example.horusch.adapter.DactorAllMessageAdapter.class);
		// 不满意的患者多的在前，同样多时评价多的在前（王德明 1/1）
		assertEquals("陈国强 骨科 2 1", text(row, R.id.tv_doctor) + " " + text(row, R.id.tv_department) + " "
				+ text(row, R.id.tv_assess) + " " + text(row, R.id.tv_patient));
		row.findViewById(R.id.tv_select).performClick();
		// Only the docId of the started intent is checked here, not its target.
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("docId"));
	}

	@Test
	public void approvalFormChecksStepsAndSendsThePhoto() throws Exception {
		// External storage is reported as mounted before the form is built, so the camera branch
		// is the one exercised.
		pref("userTel", "13800000004");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApproveAcitivityOne_ one = Robolectric.buildActivity(ApproveAcitivityOne_.class).setup().get();
		View nextBtn = one.findViewById(R.id.btn_next);
		// The form checks its fields one by one, in order, and reports only the first missing one.
		// The fields are therefore filled one at a time to walk through every message.
		assertEquals("请输入姓名", toast(nextBtn));
		((EditText) one.findViewById(R.id.et_name)).setText("赵芳");
		assertEquals("请输入性别", toast(nextBtn));
		one.findViewById(R.id.ll_user_name).performClick();
		// Item 1 of the sex dialog gives 女, and the label turns black once a value is chosen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(one, R.id.tv_sex));
		assertEquals(one.getResources().getColor(R.color.black),
				((TextView) one.findViewById(R.id.tv_sex)).getCurrentTextColor());
		int[] ids = { R.id.et_city, R.id.et_hospital, R.id.et_departments, R.id.et_job_title,
				R.id.et_deparment_phone };
		String[] tips = { "请输入城市", "请输入医院", "请输入科室", "请输入职称", "请输入科室电话号码" };
		// For k = 0..4, the toast names field k and focus moves there. The field is then filled
		// with "x" + k, so the next click reaches field k + 1.
		for (int k = 0; k < ids.length; k++) {
			assertEquals(tips[k], toast(nextBtn));
			assertTrue(one.findViewById(ids[k]).hasFocus());
			((EditText) one.findViewById(ids[k])).setText("x" + k);
		}
		assertEquals("请上传图片", toast(nextBtn));

		// 拍照：相机把照片写进 EXTRA_OUTPUT 指定的文件
		one.findViewById(R.id.iv_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(one).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(FileUtil.APPROVE_ONESELF_IMAGE);
		// A 300×200 JPEG is written to FileUtil.APPROVE_ONESELF_IMAGE. The result that follows
		// carries no data, so the form has to take the photo from that file.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(one).receiveResult(camera, Activity.RESULT_OK, null);
		nextBtn.performClick();
		Intent toTwo = shadowOf(one).getNextStartedActivity();
		assertEquals(ApproveAcitivityTwo_.class, classOf(toTwo));
		// Step two receives the photo's absolute path and the chosen sex as extras, and step one
		// finishes.
		assertEquals(photo.getAbsolutePath(), toTwo.getStringExtra("pathImage"));
		assertEquals("女", toTwo.getStringExtra("sex"));
		assertTrue(one.isFinishing());

		ApproveAcitivityTwo_ two = Robolectric.buildActivity(ApproveAcitivityTwo_.class, toTwo).setup().get();
		View submit = two.findViewById(R.id.btn_next);
		// In step two, the practising-licence number is the first required field.
		assertEquals("请输入执业证编号", toast(submit));
		((EditText) two.findViewById(R.id.et_practition_code)).setText("110500001");
		((EditText) two.findViewById(R.id.et_qualification_code)).setText("200800002");
		((EditText) two.findViewById(R.id.et_id_code)).setText("500224198807200000");
		assertEquals("提交成功", toast(submit));
		assertTrue(two.isFinishing());
		// 服务器保存了申请的照片
		byte[] kept = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/upload/approve_1.jpg")
				.build()).execute().body().bytes();
		// The bytes on the server must equal the file's bytes exactly, so the upload has to send
		// the file unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), kept);
	}
}
