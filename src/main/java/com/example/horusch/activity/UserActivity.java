/*
 * Builds the user profile page and routes its rows to other screens. onResume re-reads cached
 * profile values from SharedPreferences each time the page comes back. From them it shows the name
 * or a login prompt and a profile-completeness percentage, and it loads the avatar from a file. It
 * also shows the visit count and the identity badge, and uses the stored phpssouid value to decide
 * whether the patient row is shown. onClick opens the screen for the tapped row, or LoginActivity_
 * when the user is not logged in. The service row instead asks for confirmation and then places a
 * phone call.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.UtilUsual;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserActivity extends Activity {
	@ViewById(R.id.user_detail)
	RelativeLayout user_detail;
	@ViewById(R.id.user_mypatient)
	RelativeLayout mypatient;
	@ViewById(R.id.user_mydoctor)
	RelativeLayout mydoctor;
	@ViewById(R.id.user_myhistory)
	RelativeLayout myhistory;
	@ViewById(R.id.user_myorder)
	RelativeLayout myorder;
	@ViewById(R.id.user_myestimate)
	RelativeLayout myEstimate;
	@ViewById(R.id.user_service)
	RelativeLayout user_service;
	@ViewById(R.id.user_setup)
	RelativeLayout setup;
	@ViewById(R.id.iv_user_head)
	ImageView ivHead;
	@ViewById(R.id.tv_user_rate)
	TextView tvUserRate;
	@ViewById(R.id.ll_information)
	LinearLayout ll_infor;
	@ViewById(R.id.tv_level)
	TextView tv_level;
	@ViewById(R.id.iv_identify)
	ImageView iv_identify;
	@ViewById(R.id.ll_times)
	LinearLayout ll_times;
	@ViewById(R.id.tv_times)
	TextView tv_times;
	@ViewById(R.id.tv_user_name)
	TextView tv_userName;
	/**
	 * Number of filled profile fields out of five, counted anew on each onResume and reset to 0
	 * afterwards.
	 */
	private int rate;
	/**
	 * Kept as a field, so an empty stored string leaves the value from the previous resume in
	 * place.
	 */
	int phpssouid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
	}

	boolean flag = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Sent through LocalBroadcastManager, so only receivers inside this app process see the
		// com.tabhost action with flag 4.
		Intent intent = new Intent("com.tabhost");
		intent.putExtra("flag", 4);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		String name = (String) SharedPreferencesUtil.getParam(this, "name", "");
		String tel = (String) SharedPreferencesUtil
				.getParam(this, "userTel", "");
		// The name counts toward completeness only when logged in; a stored literal "null" is
		// treated the same as empty.
		if (UtilUsual.isLogin(this)) {
			tv_level.setText(tel);
			if (!TextUtils.isEmpty(name) && !name.equals("null")) {
				tv_userName.setText(name);
				rate++;
			} else {
				tv_userName.setText("请填写昵称");
			}
		} else {
			tv_level.setText("用户名");
			tv_userName.setText("登录/注册");
		}

		String sex = (String) SharedPreferencesUtil.getParam(this, "userSex",
				"");
		String marry = (String) SharedPreferencesUtil
				.getParam(this, "userMerry", "");
		String birthday = (String) SharedPreferencesUtil.getParam(this,
				"userBirthday", "");
		String profession = (String) SharedPreferencesUtil.getParam(this,
				"userProfession", "");

		// Sex, birthday, profession and marriage status each add one when present and not the
		// string "null".
		if (!TextUtils.isEmpty(sex) && !sex.equals("null")) {
			rate++;
		}
		if (!TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
			rate++;
		}
		if (!TextUtils.isEmpty(profession) && !profession.equals("null")) {
			rate++;
		}
		if (!TextUtils.isEmpty(marry) && !marry.equals("null")) {
			rate++;
		}
		// Integer math: 3 of 5 fields filled gives 3 * 100 / 5 = 60, and the info banner is hidden
		// only at exactly 100.
		int percent = rate * 100 / 5;
		tvUserRate.setText("完整度" + percent + "%");
		if (percent == 100) {
			ll_infor.setVisibility(View.GONE);
		} else {
			ll_infor.setVisibility(View.VISIBLE);
		}
		// Reset so the next onResume does not add to this visit's count.
		rate = 0;
		File cameraFile = new File(FileUtil.USER_HEAD_PATH);
		// With no avatar file, its parent directories are created and the default head drawable is
		// shown; otherwise the file is decoded and displayed.
		if (!cameraFile.exists()) {
			cameraFile.getParentFile().mkdirs();
			ivHead.setImageResource(R.drawable.user_head);
		} else {
			ivHead.setImageBitmap(BitmapFactory.decodeFile(cameraFile
					.getAbsolutePath()));
		}
		int times = (Integer) SharedPreferencesUtil.getParam(this,
				"userVisitTimes", 0);

		// The count row is only made visible here, so when the count is 0 it keeps whatever
		// visibility it already had.
		if (times >= 1) {
			ll_times.setVisibility(View.VISIBLE);
			tv_times.setText(times + "");
		}

		boolean isIdentify = (boolean) SharedPreferencesUtil.getParam(this,
				"isIdentify", false);
		if (isIdentify) {
			iv_identify.setVisibility(View.VISIBLE);
		} else {
			iv_identify.setVisibility(View.GONE);
		}
		String strPhpssouid = (String) SharedPreferencesUtil.getParam(this,
				"phpssouid", "0");
		// Defaults to "0"; a non-empty value is parsed with Integer.valueOf, so a non-numeric
		// string throws NumberFormatException.
		if (!"".equals(strPhpssouid)) {
			phpssouid = Integer.valueOf(strPhpssouid);
		}
		// 0 hides the patient row, 1 and 2 show it, and any other value leaves its visibility
		// unchanged.
		if (phpssouid == 0) {
			mypatient.setVisibility(View.GONE);
		} else if (1 == phpssouid) {
			mypatient.setVisibility(View.VISIBLE);
		} else if (2 == phpssouid) {
			mypatient.setVisibility(View.VISIBLE);
		}
	}

	@Click({ R.id.user_detail, R.id.user_myhistory, R.id.user_mypatient,
			R.id.user_mydoctor, R.id.user_myorder, R.id.user_myestimate,
			R.id.user_setup, R.id.user_service })
	void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_detail:
			Intent intent = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent.setClass(UserActivity.this, UserDetailActivity_.class);
				// REORDER_TO_FRONT brings an already running instance of the target to the front
				// instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				intent.setClass(UserActivity.this, LoginActivity_.class);
			}

			startActivity(intent);
			break;
		case R.id.user_mypatient:
			// The badge's current visibility is passed on so the next screen can tell whether
			// identity was shown as verified; when logged out, setClass replaces the target with
			// the login screen and the extra is not added.
			int identifyVisibility = iv_identify.getVisibility();
			Intent intent10 = new Intent(this, DoctorUtils.class);
			if (UtilUsual.isLogin(this)) {
				intent10.putExtra("ivIdentifyVisibility", identifyVisibility);
			} else {
				intent10.setClass(UserActivity.this, LoginActivity_.class);
			}
			startActivity(intent10);
			break;
		case R.id.user_mydoctor:
			Intent intent2 = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent2.setClass(UserActivity.this, MyDoctorActivity_.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// tag_start = 1 is passed to the doctor, history and order screens; history also
				// gets hasActionBar = true.
				intent2.putExtra("tag_start", 1);
			} else {
				intent2.setClass(UserActivity.this, LoginActivity_.class);
			}
			startActivity(intent2);
			break;
		case R.id.user_myhistory:
			Intent intent3 = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent3.setClass(UserActivity.this,
						MedicalRecordActivity_.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent3.putExtra("hasActionBar", true);
				intent3.putExtra("tag_start", 1);
			} else {
				intent3.setClass(UserActivity.this, LoginActivity_.class);
			}
			startActivity(intent3);

			break;
		case R.id.user_myorder:
			Intent intent4 = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent4.setClass(UserActivity.this, DoctorOrderActivity_.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent4.putExtra("tag_start", 1);
			} else {
				intent4.setClass(UserActivity.this, LoginActivity_.class);
			}
			startActivity(intent4);
			break;

		case R.id.user_myestimate:
			Intent intent6 = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent6.setClass(UserActivity.this, UserEstimateActivity_.class);
				intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				intent6.setClass(UserActivity.this, LoginActivity_.class);
			}
			startActivity(intent6);
			break;
		case R.id.user_setup:
			Intent intent1 = new Intent();
			if (UtilUsual.isLogin(UserActivity.this)) {
				intent1.setClass(UserActivity.this, UserSetUpActivity_.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else {
				intent1.setClass(UserActivity.this, LoginActivity_.class);
			}

			startActivity(intent1);

			break;
		case R.id.user_service:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("立即拨打？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// ACTION_CALL dials straight away instead of opening the dialer, and it needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:4000000000"));
					startActivity(intent);
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}

}
