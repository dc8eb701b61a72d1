/*
 * Shows one doctor's profile page: the launching intent's extras supply the doctor id, rating and
 * links, and the detail record is fetched on a pool thread and handed to a main-thread Handler
 * that fills the header views. Three review fragments (all, good, bad) share one argument bundle
 * carrying the doctor id and sit in a ViewPager, with a cursor one third of the screen wide
 * sliding under the selected tab. onCreate's order matters: init reads docId before initViewPager
 * passes it on, and initLine sizes the cursor before any page change animates it. Taps on the
 * action bar icons, the expand button, chat and phone all go through one onClick switch.
 */
package com.example.horusch.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.horusch.R;
import com.example.horusch.adapter.MyPageAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.customview.RoundImageView;
import com.example.horusch.fragment.AllAsessFragment;
import com.example.horusch.fragment.BadAsessFragment;
import com.example.horusch.fragment.GoodAsessFragment;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoctorFamousActivity extends FragmentActivity implements
		View.OnClickListener {
	@ViewById(R.id.rl_doctor_detail)
	RelativeLayout rl_doctor_detail;
	@ViewById(R.id.iv_detail_head)
	RoundImageView iv_head;
	@ViewById(R.id.tv_detail_content)
	TextView tv_detail;
	@ViewById(R.id.tv_detail_more)
	Button tv_more;
	@ViewById(R.id.tv_detail_name)
	TextView tv_name;
	@ViewById(R.id.tv_detail_title)
	TextView tv_title;
	@ViewById(R.id.tv_detail_office)
	TextView tv_office;
	@ViewById(R.id.tv_detail_hospital)
	TextView tv_hospital;
	@ViewById(R.id.tv_detail_good)
	TextView tv_good;
	@ViewById(R.id.tv_detail_count)
	TextView tv_count;
	@ViewById(R.id.tv_detail_point)
	TextView tv_point;
	@ViewById(R.id.vPager)
	ViewPager vp;
	@ViewById(R.id.ll_all_assess)
	LinearLayout llAllAsess;
	@ViewById(R.id.ll_good_assess)
	LinearLayout llGoodAsess;
	@ViewById(R.id.ll_bad_assess)
	LinearLayout llBadAsess;
	@ViewById(R.id.tv_cursor)
	TextView tv_cursor;
	@ViewById(R.id.tv_all_assess)
	TextView tvAllAsess;
	@ViewById(R.id.tv_good_assess)
	TextView tvGoodAsess;
	@ViewById(R.id.tv_bad_assess)
	TextView tvBadAsess;
	@ViewById(R.id.tv_all_assess_count)
	TextView tvAllAsessCount;
	@ViewById(R.id.tv_good_assess_count)
	TextView tvGoodAsessCount;
	@ViewById(R.id.tv_bad_assess_count)
	TextView tvBadAsessCount;
	@ViewById(R.id.btn_chat)
	Button btnChat;
	@ViewById(R.id.btn_phone)
	Button btnPhone;

	private AllAsessFragment allAsessFragment;
	private GoodAsessFragment goodAsessFragment;
	private BadAsessFragment badAsessFragment;
	private ArrayList<Fragment> list;
	/**
	 * Page the cursor currently sits under; onPageSelected uses it as the start of the next slide
	 * animation.
	 */
	private int currIndex = 0;
	private int mCursorWidth;// 游标宽度
	ImageView iv_share;
	boolean isFirst = true;
	/**
	 * Starts true to match a detail text that is shown collapsed; each tap on the more button
	 * flips it.
	 */
	boolean detailCollapsed = true;
	
	/**
	 * These values come partly from the intent extras and partly from the server reply, and the
	 * share branch of onClick reads them.
	 */
	String docHospital;
	String docTitle;
	String docImgPath;
	String docName;
	String docId;
	String docUri;
	String docLink;
	String docPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_famous);
		// init must run first, because it reads docId from the extras and initViewPager needs it
		// for the fragment arguments.
		init();
		initLine();
		initViewPager();
		getData();
	}

	private void init() {
		new ActionBarUtil(DoctorFamousActivity.this);
		ActionBar ab = getActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		// The action bar shows only this custom layout, so the back and share icons below are
		// looked up inside it.
		ab.setCustomView(R.layout.actionbar_doctor_detail);

		View v = ab.getCustomView();
		TextView tv = (TextView) v.findViewById(R.id.tv_actionbar_name);
		tv.setText("医生主页");
		ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_share = (ImageView) v.findViewById(R.id.iv_actionbar_share);
		iv_back.setOnClickListener(DoctorFamousActivity.this);
		iv_share.setOnClickListener(DoctorFamousActivity.this);
		tv_more.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnPhone.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_empty)
				.showImageOnFail(R.drawable.icon_empty)
				.showImageForEmptyUri(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is used without a null check, so the launcher must always pass extras, and
		// docPoint in particular.
		docUri = bundle.getString("docUri");
		docLink = bundle.getString("docLink");
		docId = bundle.getString("docId");
		docPoint = bundle.getString("docPoint");

		// 评分达到4.0才允许分享，没有评分（空）时不分享
		if(docPoint.matches("[0-9.]+")&&Double.parseDouble(docPoint)>=4.0){
			iv_share.setImageResource(R.drawable.share);
		}else{
			// Setting an OnClickListener above made the icon clickable, so it is switched off here
			// afterwards; for example, "4.5" gets the share image and stays tappable, while "3.9"
			// or an empty string does not.
			iv_share.setClickable(false);
		}

		// These indexes match the order in which initViewPager adds the fragments: 0 all, 1 good,
		// 2 bad.
		llAllAsess.setOnClickListener(new MyOnClickListener(0));
		llGoodAsess.setOnClickListener(new MyOnClickListener(1));
		llBadAsess.setOnClickListener(new MyOnClickListener(2));

	}

	// 每个标签各自持有页码，点击时切换到对应页面
	class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page triggers MyPageChangeListener.onPageSelected, which moves the
			// cursor and recolours the tabs.
			vp.setCurrentItem(index);
		}
	};

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixel) {

		}

		// ViewPager滑动的页面发生改变时调用此方法
		@Override
		public void onPageSelected(int position) {
			// 每个pager页面的宽度*页面的位数，等于在X轴动画滑动的位置
			Animation animation = new TranslateAnimation(currIndex * mCursorWidth,
					mCursorWidth * position, 0, 0);
			// currIndex is updated only after the animation is built, so the slide starts from the
			// old tab; with a 1080-pixel screen the cursor is 360 wide and moving from tab 0 to 2
			// translates from 0 to 720.
			currIndex = position;
			animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前
			animation.setDuration(200);
			tv_cursor.startAnimation(animation);// 左右滑动的游标

			// The selected tab's label and count take the theme colour and the other two revert to
			// the normal text colour.
			if (position == 1) {
				tvAllAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvAllAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvGoodAsess.setTextColor(getResources().getColor(R.color.color_theme));
				tvGoodAsessCount.setTextColor(getResources().getColor(R.color.color_theme));
				tvBadAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvBadAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
			} else if (position == 2) {
				tvAllAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvAllAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvGoodAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvGoodAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvBadAsess.setTextColor(getResources().getColor(R.color.color_theme));
				tvBadAsessCount.setTextColor(getResources().getColor(R.color.color_theme));
			} else if (position == 0) {
				tvAllAsess.setTextColor(getResources().getColor(R.color.color_theme));
				tvAllAsessCount.setTextColor(getResources().getColor(R.color.color_theme));
				tvGoodAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvGoodAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvBadAsess.setTextColor(getResources().getColor(R.color.textcolor_normal));
				tvBadAsessCount.setTextColor(getResources().getColor(R.color.textcolor_normal));
			}
		}

	}

	private void initViewPager() {
		list = new ArrayList<Fragment>();

		getLayoutInflater();
		/*用捆绑传值的方式把医生id传给各评价页面*/
		Bundle bundle = new Bundle();
		bundle.putString("doctorId", docId);
		// All three fragments receive the same Bundle instance as their arguments.
		allAsessFragment = new AllAsessFragment();
		allAsessFragment.setArguments(bundle);
		goodAsessFragment = new GoodAsessFragment();
		goodAsessFragment.setArguments(bundle);
		badAsessFragment = new BadAsessFragment();
		badAsessFragment.setArguments(bundle);

		list.add(allAsessFragment);
		list.add(goodAsessFragment);
		list.add(badAsessFragment);

		vp.setAdapter(new MyPageAdapter(getSupportFragmentManager(), list));
		vp.setCurrentItem(0);
		// Registered after the initial setCurrentItem(0), so the starting tab colours come from
		// the layout, not from onPageSelected.
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void initLine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer division gives each tab an equal share, e.g. 1080 becomes 360, and any remainder
		// pixels are dropped.
		mCursorWidth = screenW / 3;
		ViewGroup.LayoutParams layoutParams = tv_cursor.getLayoutParams();
		layoutParams.width = mCursorWidth;
		tv_cursor.setLayoutParams(layoutParams);
	}
	
	/**
	 * Built in init: the empty icon stands in while loading, on failure and for an empty URI,
	 * images are cached in memory and on disc, fade in over 500 ms and decode as RGB_565.
	 */
	DisplayImageOptions options;

	public void getData() {
		// The dialog is dismissed by the handler once the reply arrives; being cancelable also
		// lets the user close it with back.
		pd = new ProgressDialog(DoctorFamousActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		pd.setCancelable(true);
		pd.show();

		// The HTTP call runs on a pool thread, so the result is posted to the handler rather than
		// written into views here.
		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				List<Doctor> doctors = util.doctorFamousDetail(docId,
						HttpUtil.getCurrentTime());
				// Nothing is posted when the call returns null, so handleMessage only ever
				// receives a non-null list.
				if (doctors != null) {
					Message msg = new Message();
					msg.obj = doctors;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Doctor> doctors = (List<Doctor>) msg.obj;
			// An empty list means nothing came back; the user gets a short toast and the dialog
			// closes.
			if (doctors.size() <= 0) {
				Toast.makeText(DoctorFamousActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				return;
			}
			// Only the first doctor in the reply is shown.
			Doctor doc = doctors.get(0);
			
			pd.dismiss();
			
			tv_name.setText(doc.getDocName());
			tv_title.setText(doc.getDocTitle());
			tv_office.setText(doc.getDocOffice());
			tv_hospital.setText(doc.getDocHospital());
			// The good rate is shown as a percentage, e.g. "95" displays as "95%".
			tv_good.setText(doc.getDocGood() + "%");
			tv_count.setText(doc.getDocEstimateNum());
			tv_point.setText(doc.getDocPoint());
			tv_detail.setText(doc.getDocDetail());
			
			tvAllAsessCount.setText(doc.getDocEstimateNum());
			tvGoodAsessCount.setText(doc.getGoodAssessCount());
			tvBadAsessCount.setText(doc.getBadAssessCount());
			
			ImageLoader.getInstance().displayImage(doc.getDocImagePath(), iv_head, options);
			
			// The server values replace the ones from the extras, so a share made after loading
			// uses the fetched id, name, title, hospital and image; docPoint and docUri keep their
			// extras values.
			docId = doc.getDocId();
			docImgPath = doc.getDocImagePath();
			docHospital = doc.getDocHospital();
			docTitle = doc.getDocTitle();
			docName = doc.getDocName();
			docLink = doc.getDocLink();

			doctors.remove(0);
		}
	};
	ProgressDialog pd;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_actionbar_share:
			// ShareSDK is initialised on each tap, before the OnekeyShare dialog is built.
			ShareSDK.initSDK(this);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        
	        // title标题
	         oks.setTitle(docHospital);
	        // titleUrl标题链接
	         oks.setTitleUrl("http://wx.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");
	        // text是分享文本
	         oks.setText(docTitle + " " + docName);
	         oks.setImageUrl(docImgPath);
	        // url分享链接
	         oks.setUrl("http://wx.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");
	        // comment是对这条分享的评论
	         oks.setComment(docTitle + " " + docName);
	        // site是分享此内容的网站名称
	         oks.setSite("示例医患平台");
	        // siteUrl是分享此内容的网站地址
	        oks.setSiteUrl("http://wx.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");

	    // 启动分享GUI
	        oks.show(this);
	        // Each outcome of the share only shows a short toast: failure, success or cancel.
	        oks.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Toast.makeText(DoctorFamousActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					Toast.makeText(DoctorFamousActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					Toast.makeText(DoctorFamousActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.tv_detail_more:
			// The text starts collapsed, so the first tap expands it to at most 50 lines and the next
			// one collapses it back to 1.
			if(detailCollapsed){
				tv_detail.setMaxLines(50);
				detailCollapsed = false;
			}else{
				tv_detail.setMaxLines(1);
				detailCollapsed = true;
			}
			break;
		case R.id.btn_chat:
			// Opens the consultation page inside DataBaseActivity, passing a title, the page URL
			// and an empty docId as extras.
			Intent intent = new Intent(DoctorFamousActivity.this, DataBaseActivity.class);
			intent.putExtra("hospital_name", "在线咨询");
			intent.putExtra("hospital_url", "https://static.meiqia.com/dist/standalone.html?eid=YOUR_EID&agentid=YOUR_AGENT_ID");
			intent.putExtra("docId", "");
			startActivity(intent);
			break;
		case R.id.btn_phone:
			// ACTION_CALL places the call directly without showing the dialer first, which Android
			// allows only when the app holds the CALL_PHONE permission.
			Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "000-00000000"));
			startActivity(intentPhone);
			break;
		default:
			break;
		}
	}
}
