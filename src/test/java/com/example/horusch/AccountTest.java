/*
 * Drives the account screens through Robolectric against the `server` field: login, registration
 * as doctor or user, password retrieval and reset, phone change, code binding and the gesture
 * lock. Small static helpers type into views and click them by id, capture the toast an action
 * produces and read the next activity a screen starts, and each of them waits on a condition until
 * it holds. The code helper reads verification codes from the server after the screen asks for
 * one. Tests then enter that real code, or the code plus "1" as a wrong one. Results are checked
 * through stored preferences and through direct HttpUtil.login calls that bypass the login screen.
 */
package com.example.horusch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.horusch.activity.AlterPhoneActivity_;
import com.example.horusch.activity.BindTelActivity;
import com.example.horusch.activity.GestureLockActivity;
import com.example.horusch.activity.LoginActivity_;
import com.example.horusch.activity.RetrieveActivity_;
import com.example.horusch.activity.RigisterDoctorWithUser_;
import com.example.horusch.activity.TabHostActivity;
import com.example.horusch.activity.UserAlterPasswordActivity_;
import com.example.horusch.customview.GestureLockView;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.UtilUsual;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 登录、注册、找回密码、修改手机号、绑定验证码、手势密码，对着桩服务器。 */
public class AccountTest extends ServerTestCase {

	/**
	 * Casts to EditText, so the id must name an editable field or the cast throws
	 * ClassCastException.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Works for any TextView, including buttons, which is how the countdown label of a code button
	 * is read.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of the activity showing this text (a button without an id). */
	static View withText(Activity a, String s) {
		// Searches the whole decor view because the wanted view has no id to find it by.
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, s, View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException when no view shows the text, and takes the first match
		// when several do.
		return out.get(0);
	}

	/**
	 * Reads from the application's preferences rather than one activity's, so values written by
	 * any screen in the test are visible here.
	 */
	static Object pref(String key, Object def) {
		return SharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), key, def);
	}

	/** Waits for a new toast, returns its text. */
	static String toast(Runnable action) throws Exception {
		// The count is taken before the action runs, so a toast left over from an earlier step
		// cannot end the wait; only a rise in the count does.
		final int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > n;
			}
		});
		// If the action shows several toasts, only the last one's text is returned.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view, waits for a new toast and returns its text. */
	static String toast(final View v) throws Exception {
		return toast(new Runnable() {
			public void run() {
				v.performClick();
			}
		});
	}

	/**
	 * Wraps a click as a Runnable so it can be handed to toast(Runnable), which must snapshot the
	 * toast count before the click happens.
	 */
	static Runnable clicking(final Activity a, final int id) {
		return new Runnable() {
			public void run() {
				click(a, id);
			}
		};
	}

	static Intent next(final Activity a) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out, since captured
		// locals must be final.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so consecutive calls to
				// next see consecutive launches rather than the same one twice.
				found[0] = shadowOf(a).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	static String nextClass(Activity a) throws Exception {
		// Assumes an explicit intent; an intent without a component would make getComponent return
		// null and throw here.
		return next(a).getComponent().getClassName();
	}

	/** Asks the server for a code as the screen does, and waits until it is issued. */
	String code(Activity a, int button, final String phone) throws Exception {
		// The click must come first: the wait ends only once the server holds a code for this
		// phone, which happens after the screen's request reaches it.
		click(a, button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.code(phone) != null;
			}
		});
		return server.code(phone);
	}

	static String login(String tel, String pwd) {
		// Tests read preferences right after this call, relying on a successful login to store the
		// account just as the screen would.
		return new HttpUtil().login(RuntimeEnvironment.getApplication(), tel, pwd, HttpUtil.getCurrentTime());
	}

	@Test
	public void loginRefusesEmptyAndWrongThenWritesTheAccount() throws Exception {
		// The first attempt has both fields empty, so the client-side check answers before any
		// request is sent.
		LoginActivity_ a = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		assertEquals("请输入手机号和密码！", toast(clicking(a, R.id.bt_login)));
		type(a, R.id.et_login_tel, "13800000002");
		type(a, R.id.et_login_pwd, "000000");
		assertEquals("密码错误", toast(clicking(a, R.id.bt_login)));
		// A wrong password must leave the app logged out, so the later true result can only come
		// from the correct password.
		assertFalse(UtilUsual.isLogin(a));

		type(a, R.id.et_login_pwd, "123456");
		click(a, R.id.bt_login);
		// A successful login leads to the gesture lock screen and closes the login screen itself.
		assertEquals(GestureLockActivity.class.getName(), nextClass(a));
		assertTrue(a.isFinishing());
		assertTrue(UtilUsual.isLogin(a));
		assertEquals("123456", pref("userPwd", ""));
		assertEquals("李医生", pref("userName", ""));
		assertEquals("1", pref("phpssouid", "0"));
		assertEquals(true, pref("isIdentify", false));
		assertEquals("2", pref("userId", ""));
		assertEquals("李建国", pref("name", ""));
		assertEquals("已婚", pref("userMerry", ""));
		// The age is derived from the current year, so the expected value moves with the clock: in
		// a year Y it is Y minus 1972.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1972, pref("userAge", 0));

		// A fresh login screen is used because the first one is already finishing; it checks the
		// retrieve link and the register text, which has no id.
		LoginActivity_ b = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		click(b, R.id.tv_retrieve);
		assertEquals(RetrieveActivity_.class.getName(), nextClass(b));
		withText(b, "注册新用户").performClick();
		assertEquals(RigisterDoctorWithUser_.class.getName(), nextClass(b));
	}

	@Test
	public void registerAsDoctorOrUserWithTheIssuedCode() throws Exception {
		RigisterDoctorWithUser_ a = Robolectric.buildActivity(RigisterDoctorWithUser_.class).setup().get();
		// Runs the work the screen posts during setup, so the pager and tabs are ready before they
		// are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vPager);
		int theme = a.getResources().getColor(R.color.color_theme);
		click(a, R.id.tv_doctor);
		// Choosing the doctor tab moves the pager to page 1, and the tab colours switch with it.
		assertEquals(1, vp.getCurrentItem());
		assertEquals(theme, ((ColorDrawable) a.findViewById(R.id.tv_doctor).getBackground()).getColor());
		assertEquals(theme, ((TextView) a.findViewById(R.id.tv_user)).getCurrentTextColor());

		String phone = "13900000009";
		type(a, R.id.et_register_tel01, phone);
		String code = code(a, R.id.bt_getcode01, phone);
		assertEquals("60秒后重发", text(a, R.id.bt_getcode01));
		// Both passwords and the code are wrong at first, but the mismatch toast comes back, so
		// the password check runs before the code is sent.
		type(a, R.id.et_register_code01, code + "1");
		type(a, R.id.et_register_pwd01, "abcdef");
		type(a, R.id.et_register_pwd201, "abcdeg");
		assertEquals("两次密码输入不一致！", toast(clicking(a, R.id.bt_register01)));
		type(a, R.id.et_register_pwd201, "abcdef");
		assertEquals("验证码错误", toast(clicking(a, R.id.bt_register01)));
		type(a, R.id.et_register_code01, code);
		// Only the exact issued code passes; the code plus "1" was refused just before.
		assertEquals("注册成功", toast(clicking(a, R.id.bt_register01)));
		assertTrue(a.isFinishing());
		assertEquals("登录成功", login(phone, "abcdef"));
		// A doctor account logs in with "1" stored for this key, while a user account further down
		// gets "0".
		assertEquals("1", pref("phpssouid", ""));

		// 用户页：已注册的手机号被拒绝；新用户 phpssouid 为 0
		RigisterDoctorWithUser_ b = Robolectric.buildActivity(RigisterDoctorWithUser_.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking doctor and then user checks that switching back also moves the theme colour to
		// the user tab.
		click(b, R.id.tv_doctor);
		click(b, R.id.tv_user);
		assertEquals(theme, ((ColorDrawable) b.findViewById(R.id.tv_user).getBackground()).getColor());
		type(b, R.id.et_register_tel, phone);
		type(b, R.id.et_register_code, code(b, R.id.bt_getcode, phone));
		type(b, R.id.et_register_pwd, "123456");
		type(b, R.id.et_register_pwd2, "123456");
		// The phone registered as a doctor above is refused on the user page even with a valid
		// code.
		assertEquals("该手机号已注册", toast(clicking(b, R.id.bt_register)));
		type(b, R.id.et_register_tel, "13900000008");
		type(b, R.id.et_register_code, code(b, R.id.bt_getcode, "13900000008"));
		assertEquals("注册成功", toast(clicking(b, R.id.bt_register)));
		assertEquals("登录成功", login("13900000008", "123456"));
		assertEquals("0", pref("phpssouid", ""));
	}

	@Test
	public void forgottenPasswordIsResetWithTheVerifiedCode() throws Exception {
		RetrieveActivity_ a = Robolectric.buildActivity(RetrieveActivity_.class).setup().get();
		String tel = "13800000001";
		type(a, R.id.et_retrieve_tel, tel);
		String code = code(a, R.id.bt_retrieve_getCode, tel);
		// The label reads 60 seconds right after the request, before any time has passed.
		assertEquals("60秒后重发", text(a, R.id.bt_retrieve_getCode));
		assertFalse(a.findViewById(R.id.bt_retrieve_getCode).isClickable());
		// Each one-second advance of the main looper lowers the label by one, from 59 down to 1.
		for (int s = 59; s >= 1; s--) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(s + "秒后重发", text(a, R.id.bt_retrieve_getCode));
		}
		// One more second, 60 in all, brings back the original label and makes the button
		// clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", text(a, R.id.bt_retrieve_getCode));
		assertTrue(a.findViewById(R.id.bt_retrieve_getCode).isClickable());

		type(a, R.id.et_retrieve_code, code + "1");
		assertEquals("验证码错误", toast(clicking(a, R.id.bt_retrieve_submit)));
		type(a, R.id.et_retrieve_code, code);
		click(a, R.id.bt_retrieve_submit);
		Intent intent = next(a);
		assertEquals(UserAlterPasswordActivity_.class.getName(), intent.getComponent().getClassName());

		// The started intent itself builds the reset screen, so it carries any extras the retrieve
		// screen set.
		UserAlterPasswordActivity_ p = Robolectric.buildActivity(UserAlterPasswordActivity_.class, intent).setup().get();
		// Five characters is one short of the six-character minimum, so this entry is refused.
		type(p, R.id.et_new_pwd, "12345");
		assertEquals("请输入至少6位新密码！", toast(clicking(p, R.id.bt_submit_alter)));
		type(p, R.id.et_new_pwd, "654321");
		type(p, R.id.et_new_pwd2, "654320");
		assertEquals("两次密码输入不一致！", toast(clicking(p, R.id.bt_submit_alter)));
		type(p, R.id.et_new_pwd2, "654321");
		assertEquals("修改成功", toast(clicking(p, R.id.bt_submit_alter)));
		// The launch of the login screen is checked only after one more second of looper time has
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity_.class.getName(), nextClass(p));
		// The old password now fails and the new one works, which shows the reset reached the
		// server.
		assertEquals("密码错误", login(tel, "123456"));
		assertEquals("登录成功", login(tel, "654321"));
	}

	@Test
	public void phoneNumberMovesOnlyWithTheIssuedCode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The screen takes the current number from this preference, so it must be set before the
		// screen is built.
		SharedPreferencesUtil.setParam(app, "userTel", "13800000001");
		AlterPhoneActivity_ a = Robolectric.buildActivity(AlterPhoneActivity_.class).setup().get();
		String phone = "13900000001";
		type(a, R.id.et_retrieve_tel, phone);
		String code = code(a, R.id.bt_retrieve_getCode, phone);
		type(a, R.id.et_retrieve_code, code + "1");
		assertEquals("验证码错误", toast(clicking(a, R.id.bt_retrieve_submit)));
		type(a, R.id.et_retrieve_code, code);
		assertEquals("修改成功", toast(clicking(a, R.id.bt_retrieve_submit)));
		assertTrue(a.isFinishing());
		assertEquals(phone, pref("userTel", ""));
		// The old number is gone from the server and the password carries over to the new number.
		assertEquals("该手机号未注册", login("13800000001", "123456"));
		assertEquals("登录成功", login(phone, "123456"));
	}

	@Test
	public void bindingCodeNeedsAPhone() throws Exception {
		BindTelActivity a = Robolectric.buildActivity(BindTelActivity.class).setup().get();
		// With no phone entered, the request is refused with a toast and the button keeps its
		// label, so no countdown starts.
		assertEquals("请输入手机号！", toast(clicking(a, R.id.bt_getcode)));
		assertEquals("获取验证码", text(a, R.id.bt_getcode));
		type(a, R.id.et_register_tel, "13900000007");
		// Advances 61 seconds, past the 60-second countdown seen elsewhere, before the real
		// request is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNotNull(code(a, R.id.bt_getcode, "13900000007"));
	}

	/** Draws the nodes (1-9) on the 3x3 lock, laid out at 300x300. */
	static void draw(GestureLockView v, int... nodes) {
		// At 300x300 each of the 3x3 cells is 100 pixels wide, so the node centres lie at 50, 150
		// and 250 on each axis.
		v.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		int action = MotionEvent.ACTION_DOWN;
		float x = 0, y = 0;
		for (int n : nodes) {
			// Node n sits in column (n-1)%3 and row (n-1)/3; for node 6 that is column 2, row 1,
			// which gives the point (250,150).
			x = 50 + 100 * ((n - 1) % 3);
			y = 50 + 100 * ((n - 1) / 3);
			// The first node gets ACTION_DOWN and every later node ACTION_MOVE; all events share
			// one timestamp.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			action = MotionEvent.ACTION_MOVE;
		}
		// The UP event is sent at the last node; with no nodes it falls at (0,0) after no DOWN at
		// all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gestureLockIsSetTwiceThenGuardsTheApp() throws Exception {
		GestureLockActivity a = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
		GestureLockView v = (GestureLockView) a.findViewById(R.id.glv);
		// 画的过程中，点和连线在主题色的背景上看得见
		v.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 50, 0));
		int theme = a.getResources().getColor(R.color.color_theme);
		Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The bitmap is filled with the theme colour first, so any pixel that differs after
		// drawing must have been painted by the view.
		bm.eraseColor(theme);
		v.draw(new Canvas(bm));
		// The pixel at node 1's centre shows the node, and (100,50), halfway to node 2, shows the
		// line being drawn.
		assertNotEquals(theme, bm.getPixel(50, 50));
		assertNotEquals(theme, bm.getPixel(100, 50));
		// The cancel ends the half-drawn gesture so it does not merge with the first real pattern.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 150, 50, 0));
		// On first use a pattern is entered twice: the first entry only asks for a repeat, and a
		// different second entry is refused.
		draw(v, 1, 2, 3, 6);
		assertEquals("请再次输入手势密码", text(a, R.id.tv_lock_text));
		draw(v, 1, 2, 3);
		assertEquals("输入有误,请重试", text(a, R.id.tv_lock_text));
		draw(v, 1, 2, 3, 6);
		assertEquals(TabHostActivity.class.getName(), nextClass(a));
		// The stored lock is the node numbers joined in order of drawing.
		assertEquals("1236", pref("userGestureLock", ""));

		GestureLockActivity b = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
		draw((GestureLockView) b.findViewById(R.id.glv), 1, 2, 3, 6);
		assertEquals(TabHostActivity.class.getName(), nextClass(b));

		// Setting a password shows that the three failed attempts below clear it along with the
		// lock.
		SharedPreferencesUtil.setParam(b, "userPwd", "123456");
		GestureLockActivity c = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
		v = (GestureLockView) c.findViewById(R.id.glv);
		draw(v, 1, 5, 9);
		// The first wrong pattern reports two attempts left, so the third failure sends the user
		// to the login screen.
		assertEquals("输入有误,您还可以输入2次", text(c, R.id.tv_lock_text));
		draw(v, 1, 5, 9);
		draw(v, 1, 5, 9);
		assertEquals(LoginActivity_.class.getName(), nextClass(c));
		// A default of "x" makes the check prove an empty value was stored, not that the key is
		// missing.
		assertEquals("", pref("userGestureLock", "x"));
		assertEquals(true, pref("firstLock", false));
		assertEquals("", pref("userPwd", "x"));
	}
}
