/*
 * Collects the first page of a doctor's certification details: name, sex picked from a dialog,
 * city, hospital, department, job title, department phone and one photo. The photo comes either
 * from the camera, written into the fixed cameraFile, or from the gallery through a MediaStore
 * path lookup. It is shown as a square thumbnail whose side is width, and its path is kept in
 * pathImage. When judgeNull accepts every field, btn_next passes them all in a Bundle to
 * ApproveAcitivityTwo_ and finishes this screen.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.customview.SelectPicturePopup;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 填写信息
 */
@EActivity
public class ApproveAcitivityOne extends Activity {
	@ViewById(R.id.sv_approve_one)
	ScrollView svApproveOne;
	@ViewById(R.id.tv_tip)
	TextView tvTip;
	@ViewById(R.id.et_name)
	EditText etName;
	@ViewById(R.id.et_city)
	EditText etCity;
	@ViewById(R.id.et_hospital)
	EditText etHospital;
	@ViewById(R.id.et_departments)
	EditText etDepartments;
	@ViewById(R.id.et_job_title)
	EditText etJobTitle;
	@ViewById(R.id.et_deparment_phone)
	EditText etDepartmentPhone;
	@ViewById(R.id.iv_image)
	ImageView ivImage;
	@ViewById(R.id.btn_next)
	Button btnNext;
	@ViewById(R.id.tv_sex)
	TextView tvSex;
	@ViewById(R.id.ll_user_name)
	LinearLayout llUserName;
	/**
	 * One builder reused by show; each call replaces its items and click listener, then creates a
	 * new dialog.
	 */
	AlertDialog.Builder mBuilder;

	/** 保存拍照的照片的路径 */
	private File cameraFile;

	/**
	 * Request codes told apart in onActivityResult; a REQUEST_CODE_CUT result is shown from
	 * cameraFile.
	 */
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_PICTURE = 2;
	public static final int REQUEST_CODE_CUT = 3;
	private int width;
	/**
	 * Path of the chosen photo; empty until one is picked, and null when a gallery URI could not
	 * be resolved. judgeNull rejects both.
	 */
	private String pathImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appprove_one);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "认证信息");

		mBuilder = new AlertDialog.Builder(this);
		// Fixed target for camera shots, so each capture overwrites the last one; its parent
		// directories are created up front so the camera app has a place to write.
		cameraFile = new File(FileUtil.APPROVE_ONESELF_IMAGE);
		if (!cameraFile.exists()) {
			cameraFile.getParentFile().mkdirs();
		}

		String htmlStr = "   凡在ABC医患平台注册的医生，我们将提供百万人民币的医疗事故保险金。";
		SpannableString msp = new SpannableString(htmlStr);
		// Indices 23 and 24 of htmlStr are "百万" (end index 25 is exclusive), shown at 60 px; any
		// edit to the text means moving these offsets.
		msp.setSpan(new AbsoluteSizeSpan(60), 23, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTip.setText(msp);
		// 响应点击事件的话必须设置以下属性
		tvTip.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Thumbnail side in pixels, re-read on every start: on a 1080 px wide display,
		// (int)(0.166*1080) = 179.
		width = (int) (0.166 * getWindowManager()
				.getDefaultDisplay().getWidth());
	}

	@Click({ R.id.ll_user_name, R.id.iv_image, R.id.btn_next })
	void onclick(View view) {

		switch (view.getId()) {
		// Opens the 男/女 chooser, and the pick is written into tvSex.
		case R.id.ll_user_name:
			show(tvSex, new String[] { "男", "女" });
			break;
		case R.id.iv_image:// 图片
			//隐藏软件盘
			InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes any open keyboard before the picker popup is shown over svApproveOne.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
			final SelectPicturePopup sp = new SelectPicturePopup(this);
			sp.showView(svApproveOne);
			sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
				@Override
				public void getFlag(int flag) {
					// Flag 1 is camera and 2 is gallery; any other flag is ignored here.
					switch (flag) {
					case 1:
						sp.dismiss();
						// *************** 相机 ***************
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile));
							startActivityForResult(intent, REQUEST_CODE_CAMERA);
						} else {
							Toast.makeText(ApproveAcitivityOne.this, "sd卡不存在",
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						// *************** 相册 ***************
						sp.dismiss();
						Intent intent;
						// Below KitKat the generic image chooser is used; from KitKat on,
						// ACTION_PICK runs on the MediaStore images table, so the returned URI can
						// be queried for its DATA path.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
						} else {
							intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						}

						startActivityForResult(intent,
								REQUEST_CODE_PICTURE);
						break;
					}
				}
			});
			break;
		case R.id.btn_next:
			// The Bundle keys are the contract with ApproveAcitivityTwo_, and every value is a
			// plain string. finish() drops this form so going back does not return to it.
			if (judgeNull()) {
				Intent intent = new Intent(this,
						ApproveAcitivityTwo_.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", etName.getText().toString());
				bundle.putString("sex", tvSex.getText().toString());
				bundle.putString("city", etCity.getText().toString());
				bundle.putString("hospital", etHospital.getText().toString());
				bundle.putString("departments", etDepartments.getText()
						.toString());
				bundle.putString("jobTitle", etJobTitle.getText().toString());
				bundle.putString("departmentPhone", etDepartmentPhone.getText()
						.toString());
				bundle.putString("pathImage", pathImage);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick changes nothing, so pathImage keeps any earlier photo.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_CODE_CAMERA) {// 拍照，显示照片并记录路径
				if (cameraFile != null && cameraFile.exists()) {
					String path = cameraFile.getAbsolutePath();
					setItemPic(ivImage, path);
					pathImage = path;
				}
			} else if (requestCode == REQUEST_CODE_PICTURE) // 从图库选图片，显示图片并记录路径
			{
				if (data != null) {
					Uri selectedImage = data.getData();

					// If the lookup fails, path is null: the thumbnail stays as it was but
					// pathImage becomes null, so judgeNull asks for a photo again.
					String path = getSystemImagePath(selectedImage);
					if (path != null) {
						setItemPic(ivImage, selectedImage);
					}
					pathImage = path;
				}
			} else if (requestCode == REQUEST_CODE_CUT) {
				if (data != null) {
					// Shows the cropped result from cameraFile at its full decode, without the
					// thumbnail sizing that setItemPic applies.
					setPic(cameraFile.getAbsolutePath());
				}
			}
		}
	}

	// 显示裁剪后的效果
	private void setPic(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ivImage.setImageBitmap(bitmap);
	}

	/*** 
	 * 读取图片uri，截取图片的中心不变大小。存入outUri对应的地址 
	 */  
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode,
			Uri outUri) {
		// Asks the crop activity for a 1:1 crop of outputX by outputY. The JPEG is written to
		// outUri instead of being returned as bitmap data, so the result has to be read from that
		// file.
		Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("output", outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	private void setItemPic(ImageView iv, String path) {
		Bitmap bitmap = null;
		try {
			// The camera photo goes through FileUtil.cropImage with 1000, 1000 and 100 before a
			// 100×100 sampled decode. If the file is missing, the bitmap stays null and the
			// ImageView is cleared, but the square size is still applied.
			bitmap = FileUtil.decodeSampleBitmap(FileUtil.cropImage(path, path,
					1000, 1000, 100), 100, 100);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		iv.setImageBitmap(bitmap);
		iv.setLayoutParams(new LinearLayout.LayoutParams(width, width));

	}

	private void setItemPic(ImageView iv, Uri uri) {
		// Resolves the URI a second time and decodes the gallery file directly, without the
		// cropImage step used for camera shots.
		String path = getSystemImagePath(uri);
		try {
			iv.setImageBitmap(FileUtil.decodeSampleBitmap(path, 100, 100));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		iv.setLayoutParams(new LinearLayout.LayoutParams(width, width));
	}

	/***
	 * 获取系统图片的路径
	 */
	private String getSystemImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String path;
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here; a
		// null cursor yields a null path and a toast asking for a local image.
		Cursor c = managedQuery(uri, proj, null, null, null);
		if (c != null) {
			int column_index = c
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			c.moveToFirst();
			path = c.getString(column_index);
		} else {
			path = null;
			Toast.makeText(this, "请在图库中选择本地图片！", Toast.LENGTH_SHORT).show();
		}
		return path;

	}

	/**
	 * 显示
	 */
	private void show(final TextView tv, final String[] items) {
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// The pick index maps straight into items; the chosen text is set and turned
				// black.
				tv.setText(items[position]);
				tv.setTextColor(ApproveAcitivityOne.this.getResources()
						.getColor(R.color.black));
			}
		});
		mBuilder.create().show();
	}

	// ************* 悩人的判空 *******************
	private boolean judgeNull() {
		// Checks fields in form order and stops at the first gap, which gets a toast and focus
		// (sex and photo only get a toast). For example, a name with sex still unset returns false
		// with "请输入性别". Sex must read exactly 男 or 女, so any other text in tvSex fails.
		if (!(etName.getText().toString() == null || "".equals(etName.getText()
				.toString()))) {
			if (!(tvSex.getText().toString().equals("男") || tvSex.getText()
					.toString().equals("女"))) {
				Toast.makeText(this, "请输入性别", Toast.LENGTH_SHORT).show();
			} else if (!(etCity.getText().toString() == null || "".equals(etCity
					.getText().toString()))) {

				if (!(etHospital.getText().toString() == null || "".equals(etHospital.getText().toString()))) {

					if (!(etDepartments.getText().toString() == null || "".equals(etDepartments.getText().toString()))) {

						if (!(etJobTitle.getText().toString() == null || "".equals(etJobTitle.getText().toString()))) {
							if (!(etDepartmentPhone.getText().toString() == null || "".equals(etDepartmentPhone.getText().toString()))) {
								// The photo check uses TextUtils, which also catches the null
								// pathImage left by a failed gallery lookup.
								if (!TextUtils.isEmpty(pathImage)) {
									return true;
								} else {
									Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(this, "请输入科室电话号码",Toast.LENGTH_SHORT).show();
								etDepartmentPhone.requestFocus();
							}

						} else {
							Toast.makeText(this, "请输入职称", Toast.LENGTH_SHORT).show();
							etJobTitle.requestFocus();
						}
					} else {
						Toast.makeText(this, "请输入科室", Toast.LENGTH_SHORT).show();
						etDepartments.requestFocus();
					}
				} else {
					Toast.makeText(this, "请输入医院", Toast.LENGTH_SHORT).show();
					etHospital.requestFocus();
				}
			} else {
				Toast.makeText(this, "请输入城市", Toast.LENGTH_SHORT).show();
				etCity.requestFocus();
			}
		} else {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			etName.requestFocus();
		}
		return false;
	}
}
