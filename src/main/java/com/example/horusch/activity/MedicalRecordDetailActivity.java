/*
 * Shows one medical record passed in the launching intent, lets the user edit its text fields and
 * pick a date, and sends the edited text to the server. init reads the record, fills the EditTexts
 * and builds picPaths from up to three picture paths. When any path exists, MyAdapter shows a
 * thumbnail for each through ImageLoader and records that image's disk-cache file in bigImg; a
 * grid click then opens that file full screen in a Dialog. The submit click shows pd, runs the
 * update on ThreadPool, and handler dismisses pd and shows the server's reply as a toast.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.bean.MedicalRecord;
import com.example.horusch.customview.TouchImageView;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MedicalRecordDetailActivity extends Activity {

	@ViewById(R.id.et_record_name2)
	EditText et_name;
	@ViewById(R.id.et_record_time2)
	EditText et_time;
	@ViewById(R.id.et_record_doctor2)
	EditText et_doctor;
	@ViewById(R.id.et_record_office2)
	EditText et_office;
	@ViewById(R.id.et_record_hopital2)
	EditText et_hospital;
	@ViewById(R.id.et_record_sick2)
	EditText et_sick;
	@ViewById(R.id.et_record2)
	EditText et_record;

	String path1 = "", path2 = "", path3 = "";

	// 获取小图标(显示的小图标)
	@ViewById(R.id.gv2)
	GridView gv;
	@ViewById(R.id.bt_record_submit2)
	Button bt_update;
	/**
	 * Side length of each square thumbnail, 27% of the display width; a 1080-pixel-wide screen
	 * gives (int) 291.6 = 291.
	 */
	private int imgWidth;
	// 控制放大图片的dialog
	Dialog dialog;

	ProgressDialog pd;
	// 获取病历id
	String rid;
	// 存储三个string类型的路径
	String[] picPaths = null;
	/**
	 * On ACTION_UP over the enlarged image, a gap above this since the last recorded touch time
	 * schedules closing, and a gap at or below it cancels that.
	 */
	private static final int DOUBLE_CLICK_TIME_SPACE = 300; // ms
	@ViewById(R.id.sv_record_detail)
	ScrollView sv;

	DisplayImageOptions options;

	// 创建一个存储图片路径的数组
	String[] bigImg = new String[3];

	boolean isSingleClick = true;
	/**
	 * Event time of the latest second-finger down or up, move or up on the enlarged image; the
	 * next ACTION_UP measures its gap from here.
	 */
	private long lastClickTime = 0;

	/**
	 * Created on the UI thread, so handleMessage runs there; it expects pd to have been shown by
	 * the submit click and msg.obj to hold the server's result string.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			pd.dismiss();
			Toast.makeText(MedicalRecordDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
		}
	};
	// 初始化一个用来控制Gv点击和双击的延迟的一个线程
	Runnable closeDialog = new Runnable() {
		@Override
		public void run() {
			// Posted 200 ms after a lone tap on the enlarged image and removed by a second tap
			// within 300 ms, so only a single tap closes the dialog.
			if (dialog != null) {

				dialog.dismiss();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_record_detail);
		init();
		// Returns the ScrollView to its top once init has filled the fields.
		sv.smoothScrollTo(0, 0);

	}

	// 初始化控件
	private void init() {
		ActionBarUtil actionBarUtil = new ActionBarUtil(this);
		actionBarUtil.setActionBar(getActionBar(), "病历详情");
		// 获取屏幕宽度
		imgWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.27);

		Intent intent = getIntent(); // 获取activity中的intent对象
		// The intent must carry a MedicalRecord under "mr"; without it mr is null and getId throws
		// a NullPointerException.
		MedicalRecord mr = (MedicalRecord) intent.getSerializableExtra("mr");
		// 获取选中的病历的id
		rid = mr.getId();

		et_name.setText(mr.getName());
		et_time.setText(mr.getTime());
		et_doctor.setText(mr.getDoctor());
		et_office.setText(mr.getOffice());
		et_hospital.setText(mr.getHospital());
		et_sick.setText(mr.getSick());
		et_record.setText(mr.getRecord());

		// 获得图片路径
		String iv1_path = mr.getPic1_path();
		String iv2_path = mr.getPic2_path();
		String iv3_path = mr.getPic3_path();

		// 进行判断，通过路径来判断此病例有几张图片
		// 如果第一张图片路径不为空，那么这个string数组必定有第一个元素
		if (!TextUtils.isEmpty(iv1_path)) {
			// The three checks run in order, and each later non-empty path replaces the array with
			// a longer one, so the length is the position of the last non-empty path; paths "a",
			// "", "c" give length 3 with an empty middle entry, and three empty paths leave
			// picPaths null.
			picPaths = new String[1];
			picPaths[0] = iv1_path;

		}
		// 如果第二张不为空，那么有第一张，同时有第二张
		if (!TextUtils.isEmpty(iv2_path)) {
			picPaths = new String[2];
			picPaths[0] = iv1_path;
			picPaths[1] = iv2_path;
		}
		// 如果第三张不为空,那么第一第二第三张都有
		if (!TextUtils.isEmpty(iv3_path)) {
			picPaths = new String[3];
			picPaths[0] = iv1_path;
			picPaths[1] = iv2_path;
			picPaths[2] = iv3_path;
		}
		/**
		 * 之后所有的图片都不需要进行判空，因为有用的路径只有picPaths中的元素， 根据不同的元素个数根据自己的需求，执行gv.setAdapter(new
		 * Myadapter(this));来加载图片样式
		 */

		if (picPaths != null) {
			// With no pictures the grid gets neither an adapter nor a click listener.
			gv.setAdapter(new MyAdapter(this));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// 放大显示点击的图片
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					dialog = new Dialog(MedicalRecordDetailActivity.this,
							R.style.dialog_open);
					// bigImg[position] holds the cache path that MyAdapter.getView stored when it
					// drew this cell.
					TouchImageView imgView = getImageView(bigImg[position]);

					// Fits the image to the full display width and to the height minus 80 pixels.
					imgView.initImageView(dm.widthPixels,
							dm.heightPixels - 80);
					dialog.setContentView(imgView);
					dialog.show();

					imgView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							// Masking strips the pointer-index bits, so second-finger actions
							// match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:

								break;

							// A pinch or drag refreshes lastClickTime, so the final ACTION_UP
							// usually lands within 300 ms and cancels closing instead of
							// scheduling it; a second finger lifted 50 ms before the last one
							// gives 50 ≤ 300.
							case MotionEvent.ACTION_POINTER_DOWN:
								isSingleClick = false;
								lastClickTime = event.getEventTime();
								break;

							case MotionEvent.ACTION_POINTER_UP:
								isSingleClick = false;
								lastClickTime = event.getEventTime();
								break;
							case MotionEvent.ACTION_UP:
								// Two taps whose ACTION_UPs are 150 ms apart: the first gap is
								// over 300 ms and posts the close, the second gap of 150 ms
								// removes it, so the dialog stays open.
								if (event.getEventTime() - lastClickTime > DOUBLE_CLICK_TIME_SPACE) {
									// 距上次点击超过300毫秒则延迟200毫秒关闭对话框
									handler.postDelayed(closeDialog, 200);
								} else {
									handler.removeCallbacks(closeDialog);// 清除之前post的Runnable
								}

								lastClickTime = event.getEventTime();
								break;
							case MotionEvent.ACTION_MOVE:
								isSingleClick = false;
								lastClickTime = event.getEventTime();
								break;
							}
							// Returning false lets the TouchImageView handle the same event in its
							// own onTouchEvent.
							return false;
						}
					});

				}
			});

		}
		// The loading_failed drawable stands in while loading, on failure and for an empty URI;
		// disk caching is what puts a file at the cache path that getView records in bigImg.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_failed)
				.showImageOnFail(R.drawable.loading_failed)
				.showImageForEmptyUri(R.drawable.loading_failed)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The picker opens on ACTION_DOWN; returning false keeps the EditText's own touch
		// handling.
		et_time.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showDialog();
				}
				return false;
			}
		});
	}

	// 获取显示放大图片的控件
	private TouchImageView getImageView(String path) {
		// 显示放大的图片的样式
		File file = new File(path);
		TouchImageView img = new TouchImageView(this);
		// When the cached file is absent the placeholder is shown; if decoding throws
		// FileNotFoundException, bm stays null and the view is given no bitmap.
		if (file.exists()) {
			// 按屏幕尺寸解析图片
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			// Decoding is sampled against the screen size so a large photo is not loaded at full
			// resolution.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// 调用decodeSampleBitmap图片解析方法
			Bitmap bm = null;
			try {
				bm = FileUtil.decodeSampleBitmap(path, width, height);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			img.setImageBitmap(bm);
		} else {
			img.setImageResource(R.drawable.loading_failed);
		}
		return img;
	}

	/**
	 * AndroidAnnotations binds this method as the click handler for both listed ids.
	 */
	@Click(value = { R.id.et_record_time, R.id.bt_record_submit2 })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_record_time:
			showDialog();
			break;
		case R.id.bt_record_submit2:
			// A new ProgressDialog is made for each submit; it is cancelable, so the back key can
			// hide it before the reply arrives.
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在加载...");
			pd.setCancelable(true);
			pd.show();
			// 只提交填写的病历文字信息
			
			ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					// The fields are read on the pool thread; the phone number comes from the
					// "userTel" preference (empty if unset), and the argument order is name,
					// doctor, time, office, hospital, sick, record, then the current time.
					String result = httpUtil.updateRecord(rid, (String) SharedPreferencesUtil.getParam(MedicalRecordDetailActivity.this, "userTel", ""), 
							et_name.getText().toString(), et_doctor.getText().toString(), et_time.getText().toString(), 
							et_office.getText().toString(), et_hospital.getText().toString(),
							et_sick.getText().toString(), et_record.getText().toString(),
							HttpUtil.getCurrentTime());
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);
					//点击提交过后就把现在的界面销毁掉
					finish();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The picker always opens on today's date, whatever the time field already holds.
	 */
	private void showDialog() {
		// 时间选择器
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so March (2) and day 5 become "year-3-5",
						// with no zero padding.
						et_time.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);
		dialog.show();

	}

	// 显示病历图片的适配器
	class MyAdapter extends BaseAdapter {

		Context mContext;

		public MyAdapter(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * picPaths is non-null here, because the adapter is only attached when picPaths != null.
		 */
		@Override
		public int getCount() {
			// 以picPaths的长度来决定图片个数
			return picPaths.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Items have no separate ids, so the position serves as the id.
			return position;
		}

		// 创建显示小图的控件，并记录大图的本地路径
		public View getView(int position, View convertView, ViewGroup parent) {
			// 因为GV要显示图片那么就要把控件new出来
			ImageView iv = new ImageView(mContext);
			// Fixed square cells of imgWidth pixels; a new ImageView is made on every call instead
			// of reusing convertView.
			iv.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));

			// 用imageloader加载显示图片
			ImageLoader.getInstance().displayImage(picPaths[position], iv, options);
			// 提前将大图片的地址全部加载出来,然后在click中唤起
			bigImg[position] = ImageLoader.getInstance().getDiscCache()
					.get(picPaths[position]).getPath();

			// bigImg has three slots, as many as picPaths can hold, and a slot is filled only once
			// its cell has been drawn.
			return iv;
		}
	}
}
