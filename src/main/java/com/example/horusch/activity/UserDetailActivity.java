/*
 * Shows and edits the signed-in user's profile. onCreate starts a FileUtil watcher on the
 * head-image path, and init then prepares the avatar, the progress dialog and a shared dialog
 * builder. getData then fetches the profile on a background thread, and the handler's what-1
 * branch fills the text views from values read from SharedPreferences. Row clicks open choice
 * dialogs, a date picker, or name and nickname screens, and photo choices go through a system crop
 * that writes into the head-image file; results return through onActivityResult. update requires a
 * nickname, uploads the head file and the edited fields on a pool thread, stores the fields on
 * reply "200", then sends what 0 so the handler closes the page.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.bean.User;
import com.example.horusch.customview.SelectPicturePopup;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.io.File;
import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户详情页面
 */
@EActivity
public class UserDetailActivity extends Activity {
	// 拍照获取图片
	public static final int REQUEST_CODE_CAMERA = 1;
	// 从相册选择图片
	public static final int REQUEST_CODE_PICTURE = 2;
	// 裁剪后的图片
	public static final int REQUEST_CODE_CUT = 3;
	FileUtil fu;
	/**
	 * The single head-image file: the camera writes into it, both crop paths write their output
	 * into it, and update uploads it.
	 */
	private File cameraFile;
	// 滚动布局
	@ViewById(R.id.ll)
	ScrollView ll;
	// 用户姓名
	@ViewById(R.id.tv_name)
	TextView tv_name;
	// 用户头像
	@ViewById(R.id.iv_head)
	ImageView iv_head;
	// 用户性别
	@ViewById(R.id.tv_sex)
	TextView tv_sex;
	// 用户出生日期
	@ViewById(R.id.tv_birthday)
	TextView tv_birthday;
	// 用户职业
	@ViewById(R.id.tv_profession)
	TextView tv_profession;
	// 用户婚姻状况
	@ViewById(R.id.tv_marry)
	TextView tv_marry;
	// 用户头像
	@ViewById(R.id.alter_user_head_rl)
	RelativeLayout rl_alter_user_head;
	// 用户姓名
	@ViewById(R.id.alter_user_name_rl)
	RelativeLayout rl_alter_user_name;
	// 昵称
	@ViewById(R.id.alter_user_nickname)
	RelativeLayout rl_alter_user_nickname;
	// 用户城市
	@ViewById(R.id.tv_city)
	TextView tv_city;
	// 昵称
	@ViewById(R.id.tv_nickname)
	TextView tv_nickname;
	// 选择出生日期
	@ViewById(R.id.alter_user_birthday_rl)
	RelativeLayout userBirthday;
	// 选择职业
	@ViewById(R.id.alter_user_profession_rl)
	RelativeLayout userProfession;
	// 选择婚姻状况
	@ViewById(R.id.alter_user_marry_rl)
	RelativeLayout userMarry;
	// 选择性别
	@ViewById(R.id.alter_user_sex_rl)
	RelativeLayout userSex;

	AlertDialog.Builder mBuilder;// 弹出框
	AlertDialog dialog;// 通知框
	User user;
	ProgressDialog pd;// 进度条

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, because both getData and update show pd before starting
			// their worker.
			pd.dismiss();
			if (msg.what == 0) {
				// 提交用户信息完成
				finish();
			} else if (msg.what == 1) {
				//获取个人信息
				String name = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "name", "");
				String sex = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userSex", "");
				String marry = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userMerry", "");
				String birthday = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userBirthday", "");
				String profession = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userProfession", "");
				String city = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userCity", "");
				String nickname = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "nickname", "");

				// Each view is only overwritten when the stored value is non-empty and not the
				// literal text "null", so otherwise the layout's own text stays.
				if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
					tv_name.setText(name);
				}

				if (!TextUtils.isEmpty(nickname) && !"null".equals(nickname)) {
					tv_nickname.setText(nickname);
				}

				if (!TextUtils.isEmpty(sex) && !"null".equals(sex)) {
					tv_sex.setText(sex);
				}
				if (!TextUtils.isEmpty(marry) && !"null".equals(marry)) {
					tv_marry.setText(marry);
				}
				if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
					tv_birthday.setText(birthday);
				}
				if (!TextUtils.isEmpty(profession)
						&& !"null".equals(profession)) {
					tv_profession.setText(profession);
				}
				if (!TextUtils.isEmpty(city) && !"null".equals(city)) {
					tv_city.setText(city);
				}
				// Forces an empty birthday when nothing was set or the stored value was "null", so
				// update and the date picker take their empty-text defaults instead of parsing
				// "null".
				if (TextUtils.isEmpty(tv_birthday.getText())
						|| "null".equals(birthday)) {
					tv_birthday.setText("");
				}
				// msg.obj is the raw getUserDetail reply; it is only toasted when non-empty and
				// not "null".
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
					Toast.makeText(UserDetailActivity.this, result,
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		fu = new FileUtil(this, FileUtil.USER_HEAD_PATH);
		// Watching starts here and stops in the submit thread, after the head image is uploaded,
		// or when the page is destroyed.
		fu.startWatching();
		init();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fu.stopWatching();
	}

	/**
	 * 初始化
	 */
	private void init() {
		ActionBarUtil util = new ActionBarUtil(this);
		user = new User();
		// getActionBar exists only from HONEYCOMB on, so older devices keep no custom title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			util.setActionBar(getActionBar(), "个人资料");

		}

		/*
		 * 获取图片加载头像
		 */
		cameraFile = new File(FileUtil.USER_HEAD_PATH);
		// With no saved head image the parent directories are created so the camera and crop can
		// write there later, and the default drawable is shown.
		if (!cameraFile.exists()) {
			cameraFile.getParentFile().mkdirs();
			iv_head.setImageResource(R.drawable.user_head);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(cameraFile
					.getAbsolutePath());
			iv_head.setImageBitmap(bitmap);
		}

		// 进度条
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("请稍后...");
		pd.setCancelable(true);

		mBuilder = new AlertDialog.Builder(this);

	}

	private void getData() {
		pd.show();
		// Uses a plain thread rather than the pool; the reply is posted as what 1 so the handler
		// reloads the views.
		new Thread() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String tel = (String) SharedPreferencesUtil.getParam(
						UserDetailActivity.this, "userTel", "");
				String result = httpUtil.getUserDetail(UserDetailActivity.this,
						tel, HttpUtil.getCurrentTime());
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 修改，提交数据
	 * 
	 * @param v
	 */
	public void update(View v) {

		final String name = tv_name.getText().toString();
		final String nickname = tv_nickname.getText().toString();
		final String sex = tv_sex.getText().toString();
		final String birthday = tv_birthday.getText().toString();
		final String marry = tv_marry.getText().toString();
		final String profession = tv_profession.getText().toString();

		// 获取当前的年份，和根据用户填写的生日算出年龄
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The birthday text starts with a numeric year before the first "-"; an empty one (not
		// set) gives age 0. Only the years are subtracted, so a birthday later this year still
		// counts as a full year.
		int birth_year = TextUtils.isEmpty(birthday) ? year : Integer.parseInt(birthday.split("-")[0]);
		final int age = year - birth_year;

		// Nickname is the only required field; an empty one returns before pd shows or the age is
		// stored.
		if (TextUtils.isEmpty(nickname)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		} else {
			pd.show();
			// 把年龄暂时存起来
			SharedPreferencesUtil.setParam(this, "userAge", age);
			ThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();

					String tel = (String) SharedPreferencesUtil.getParam(
							UserDetailActivity.this, "userTel", "");
					boolean isModify = (Boolean) SharedPreferencesUtil
							.getParam(UserDetailActivity.this, "isModify",
									false);
					File file = new File(FileUtil.USER_HEAD_PATH);
					// The head file is uploaded on every submit, whether or not a new picture was
					// chosen; afterwards the isModify flag is reset and watching stops.
					httpUtil.uploadFile(tel, file);
					SharedPreferencesUtil.setParam(UserDetailActivity.this,
							"isModify", false);
					fu.stopWatching();
					String result = httpUtil.update(tel, name, sex, birthday,
							profession, marry, HttpUtil.getCurrentTime(),
							nickname);

					// Only a "200" reply copies the edited views back into SharedPreferences,
					// under the same keys the handler reads when loading.
					if (result.equals("200")) {
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"userMerry", tv_marry.getText().toString());
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"userSex", tv_sex.getText().toString());
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"name", tv_name.getText().toString());
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"userBirthday", tv_birthday.getText()
										.toString());
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"userProfession", tv_profession.getText()
										.toString());
						SharedPreferencesUtil.setParam(UserDetailActivity.this,
								"nickname", tv_nickname.getText().toString());
					}

					// Sent whatever the reply was, so the page always closes after submitting and
					// no result text is shown.
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			});
		}
	}

	@Click({ R.id.alter_user_head_rl, R.id.alter_user_name_rl,
			R.id.alter_user_sex_rl, R.id.alter_user_birthday_rl,
			R.id.alter_user_profession_rl, R.id.alter_user_marry_rl, R.id.alter_user_nickname })
	void onClick(View view) {
		switch (view.getId()) {
		case R.id.alter_user_head_rl:// 头像点击事件
			final SelectPicturePopup sp = new SelectPicturePopup(this);// 头像弹出框，
			sp.showView(ll);// 头像弹出框的父容器
			sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {

				@Override
				public void getFlag(int flag) {
					switch (flag) {
					case 1:
						sp.dismiss();// 关闭弹出框
						// The camera writes the full photo straight into cameraFile through
						// EXTRA_OUTPUT, which needs mounted external storage.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							startActivityForResult(new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile)),
									REQUEST_CODE_CAMERA);
						} else {
							Toast.makeText(UserDetailActivity.this, "sd卡不存在",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						sp.dismiss();
						Intent intent;
						// 适配4.4以上的版本
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");

						} else {
							intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}
						startActivityForResult(intent, REQUEST_CODE_PICTURE);
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.alter_user_nickname:
			// The nickname screen's reply is matched in onActivityResult by result code 369, not
			// by this request code 300.
			Intent intentnickname = new Intent(UserDetailActivity.this,
					UserNickNameActivity.class);
			// 已打开的页面移到前台
			intentnickname.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentnickname.putExtra("userNickName", tv_nickname.getText()
					.toString());
			startActivityForResult(intentnickname, 300);// 请求码
			break;

		case R.id.alter_user_name_rl:// 姓名点击事件
			// The name screen's reply is matched in onActivityResult by result code 368, not by
			// request code 200.
			Intent intent = new Intent(UserDetailActivity.this,
					UserNameActivity.class);
			// 已打开的页面移到前台
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("userName", tv_name.getText().toString());
			startActivityForResult(intent, 200);// 请求码
			break;
		case R.id.alter_user_sex_rl:// 性别点击事件

			show(tv_sex, new String[] { "男", "女" });
			break;
		case R.id.alter_user_birthday_rl:// 出生日期点击事件

			// The current text has three numeric parts, year-month-day; an empty one (no birthday
			// set) starts from the layout's 1990-1-1. The month is lowered by one because the
			// picker counts months from 0.
			String[] strs = (TextUtils.isEmpty(tv_birthday.getText()) ? "1990-1-1"
					: tv_birthday.getText().toString()).split("-");
			DatePickerDialog date = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The month is raised by one back to 1-based, with no zero padding:
							// picking 5 March 1992 gives "1992-3-5", which update and this picker
							// both split on "-".
							String birthday = new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1)
									.append("-").append(dayOfMonth).toString();
							tv_birthday.setText(birthday);
							user.setBirthday(birthday);
						}

					}, Integer.parseInt(strs[0]), Integer.parseInt(strs[1])
							- 1, Integer.parseInt(strs[2]));
			date.show();
			break;
		case R.id.alter_user_profession_rl:// 职业点击事件

			show(tv_profession, new String[] { "商人", "职员", "务农", "退休", "学生",
					"其他" });
			break;
		case R.id.alter_user_marry_rl:// 婚姻状况点击事件

			show(tv_marry, new String[] { "未婚", "已婚" });
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 如果返回码是可以用的
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// The camera photo is cropped in place to a 130×130 square, with the output
				// written back into the same file.
				if (cameraFile != null && cameraFile.exists()) {
					cropImageUri(Uri.fromFile(cameraFile), 130, 130,
							REQUEST_CODE_CUT, Uri.fromFile(cameraFile));
				}

				break;
			case REQUEST_CODE_PICTURE:
				if (data != null) {

					// The chosen gallery image is cropped to 130×130, and the result is written
					// into cameraFile, replacing any previous head image.
					Uri selectedImage = data.getData();
					cropImageUri(selectedImage, 130, 130, REQUEST_CODE_CUT,
							Uri.fromFile(cameraFile));
				}

				break;
			case REQUEST_CODE_CUT:
				// With return-data false the crop result lives only in cameraFile, so the image is
				// reloaded from that path; data is only checked for being non-null.
				if (data != null) {
					setPic(cameraFile.getAbsolutePath());
				}
				break;

			}

		} else if (resultCode == 368) {
			String name = data.getStringExtra("userName");
			tv_name.setText(name);
		} else if (resultCode == 369) {
			String userNickName = data.getStringExtra("userNickName");
			tv_nickname.setText(userNickName);
		}
	}

	private void setPic(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		iv_head.setImageBitmap(bitmap);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 * @param outUri
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY,
			int requestCode, Uri outUri) {
		// Asks the system crop activity for a 1:1 selection scaled to the given size, saved as
		// JPEG into outUri instead of being returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Reuses the one builder: each call replaces its items and listener and creates a fresh
	 * dialog. The chosen text only changes the view; it is sent to the server and saved on update.
	 */
	private void show(final TextView tv, final String[] items) {
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				tv.setText(items[position]);
			}
		});
		mBuilder.create().show();
	}
}
