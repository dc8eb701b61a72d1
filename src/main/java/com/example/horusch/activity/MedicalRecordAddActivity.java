/*
 * Form for adding a medical record. A date picker fills the visit date, each of three image slots
 * can be filled from the camera or the gallery, and submit sends the text fields and chosen images
 * to the server on a pool thread. selectPicture remembers the slot being filled in index, the
 * camera writes to cameraFile, and onActivityResult stores the resulting path in paths and shows a
 * small preview in the slot. The handler finishes the screen and sends the local
 * "com.horusch.RecordBoradcast" broadcast only when the server answers "200".
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.customview.SelectPicturePopup;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添加病历：文字信息、就诊日期和最多三张图片一起提交；保存成功后发广播让病历列表刷新。
 */
@EActivity
public class MedicalRecordAddActivity extends Activity {

	@ViewById(R.id.sv_record_add)
	ScrollView sv;
	@ViewById(R.id.et_record_name)
	EditText et_name;
	@ViewById(R.id.et_record_time)
	EditText et_time;
	@ViewById(R.id.et_record_doctor)
	EditText et_doctor;
	@ViewById(R.id.et_record_office)
	EditText et_office;
	@ViewById(R.id.et_record_hopital)
	EditText et_hospital;
	@ViewById(R.id.et_record_sick)
	EditText et_sick;
	@ViewById(R.id.et_record)
	EditText et_record;
	@ViewById(R.id.iv_1)
	ImageView iv_1;
	@ViewById(R.id.iv_2)
	ImageView iv_2;
	@ViewById(R.id.iv_3)
	ImageView iv_3;

	/**
	 * The two request codes let onActivityResult tell a camera result from a gallery result.
	 */
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int REQUEST_CODE_PICTURE = 2;

	// 三张图片的本地路径，空串表示没有
	String[] paths = { "", "", "" };
	// 正在选图的位置 0..2
	int index;
	/** 保存拍照的照片的路径 */
	private File cameraFile;
	/**
	 * A new dialog is created on each submit and cannot be cancelled, so the form cannot be sent
	 * again until the reply arrives and the handler dismisses it.
	 */
	ProgressDialog pd;

	/**
	 * obj is the server's answer: "200" means saved, anything else is shown as the reason.
	 */
	Handler handler = new Handler() {
		// The Handler is created with the activity, so this runs on the main thread, where
		// dismissing the dialog and showing toasts is allowed.
		public void handleMessage(Message msg) {
			pd.dismiss();
			String result = (String) msg.obj;
			if ("200".equals(result)) {
				Toast.makeText(MedicalRecordAddActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				// 通知病历列表刷新
				LocalBroadcastManager.getInstance(MedicalRecordAddActivity.this)
						.sendBroadcast(new Intent("com.horusch.RecordBoradcast"));
				// The screen closes only after the broadcast is sent, so the list refreshes
				// whether or not the user returns to it immediately.
				finish();
			} else {
				Toast.makeText(MedicalRecordAddActivity.this, result,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_add);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "添加病历");
	}

	@Click({ R.id.et_record_time, R.id.iv_1, R.id.iv_2, R.id.iv_3,
			R.id.bt_record_submit })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_record_time:
			showDialog();
			break;
		case R.id.iv_1:
			selectPicture(0);
			break;
		case R.id.iv_2:
			selectPicture(1);
			break;
		case R.id.iv_3:
			selectPicture(2);
			break;
		case R.id.bt_record_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the name is required. The other text fields may be empty and are then sent as empty
	 * strings.
	 */
	private void submit() {
		final String name = et_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			et_name.requestFocus();
			return;
		}
		final String doctor = et_doctor.getText().toString();
		final String time = et_time.getText().toString();
		final String office = et_office.getText().toString();
		final String hospital = et_hospital.getText().toString();
		final String sick = et_sick.getText().toString();
		final String record = et_record.getText().toString();
		// 已选的图片按顺序上传
		final List<File> pics = new ArrayList<File>();
		// Empty slots are skipped, so pics keeps slot order without gaps. For example, images in
		// slots 1 and 3 upload as a two-element list [slot 1, slot 3].
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)) {
				pics.add(new File(path));
			}
		}
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在保存...");
		pd.setCancelable(false);
		pd.show();
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String tel = (String) SharedPreferencesUtil.getParam(
						MedicalRecordAddActivity.this, "userTel", "");
				Message msg = new Message();
				msg.obj = httpUtil.addRecord(tel, name, doctor, time, office,
						hospital, sick, record, pics, HttpUtil.getCurrentTime());
				handler.sendMessage(msg);
			}
		});
	}

	// 拍照或从相册选择第 i 张图片
	private void selectPicture(int i) {
		// index must be set before the popup opens, because onActivityResult later writes
		// paths[index] for whichever slot was chosen last.
		index = i;
		final SelectPicturePopup sp = new SelectPicturePopup(this);
		sp.showView(sv);
		sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
			@Override
			public void getFlag(int flag) {
				sp.dismiss();
				// flag 1 is the camera choice and flag 2 the gallery choice. Any other flag only
				// closes the popup.
				if (flag == 1) {
					// *************** 相机 ***************
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 每张照片一个文件，放在设置里可清除的 record 目录
						cameraFile = new File(FileUtil.PATH_ROOT + "/record/"
								+ System.currentTimeMillis() + ".jpg");
						// The record folder may not exist yet, and the camera writes into it. Each
						// shot gets its own millisecond-named file, so retaking a slot leaves the
						// earlier photo on disk and changes only paths[index].
						cameraFile.getParentFile().mkdirs();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write the full-size photo to cameraFile
						// instead of returning it in the result Intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile));
						startActivityForResult(intent, REQUEST_CODE_CAMERA);
					} else {
						Toast.makeText(MedicalRecordAddActivity.this, "sd卡不存在",
								Toast.LENGTH_SHORT).show();
					}
				} else if (flag == 2) {
					// *************** 相册 ***************
					Intent intent;
					// Below KitKat the generic content picker with an image type is used. From
					// KitKat on, ACTION_PICK on the MediaStore images uri is used instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, REQUEST_CODE_PICTURE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the slot and its path unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		// Because of the exists check, a camera that returns OK without writing the file leaves
		// the slot empty.
		if (requestCode == REQUEST_CODE_CAMERA) {
			// 照片写在 cameraFile，data 可能为空
			if (cameraFile != null && cameraFile.exists()) {
				path = cameraFile.getAbsolutePath();
			}
		} else if (requestCode == REQUEST_CODE_PICTURE && data != null) {
			path = getSystemImagePath(data.getData());
		}
		if (path != null) {
			// The slot's old path is overwritten, so picking again for a filled slot replaces its
			// image.
			paths[index] = path;
			// index 0, 1 and 2 map to iv_1, iv_2 and iv_3.
			ImageView iv = index == 0 ? iv_1 : index == 1 ? iv_2 : iv_3;
			try {
				// The preview is decoded with decodeSampleBitmap(path, 100, 100), while submit
				// uploads the file at path itself, not this bitmap.
				iv.setImageBitmap(FileUtil.decodeSampleBitmap(path, 100, 100));
			} catch (FileNotFoundException e) {
				// A decode failure is only logged, and the path stays in paths, so the file is
				// still uploaded on submit.
				e.printStackTrace();
			}
		}
	}

	/***
	 * 获取系统图片的路径
	 */
	private String getSystemImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
		// here.
		Cursor c = managedQuery(uri, proj, null, null, null);
		// A null cursor or an empty result leads to the toast and a null return, which leaves the
		// slot unchanged.
		if (c != null && c.moveToFirst()) {
			return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		Toast.makeText(this, "请在图库中选择本地图片！", Toast.LENGTH_SHORT).show();
		return null;
	}

	private void showDialog() {
		// 时间选择器
		Calendar calendar = Calendar.getInstance();
		// The picker opens on today's year, month and day.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1, and the parts are not
						// zero-padded. For example, monthOfYear 2 and dayOfMonth 5 give
						// "<year>-3-5".
						et_time.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
