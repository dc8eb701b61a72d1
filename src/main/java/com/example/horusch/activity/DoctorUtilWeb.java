/*
 * Hosts a four-tab hospital-tools screen inside one WebView. onCreate reads the stored phone
 * number, turns on JavaScript and zoom, loads the first tab's page and gives each tab layout its
 * own btnOnclik listener. Each tab click recolours all four labels and icons so that only the
 * chosen one is highlighted, then loads that tab's page with the phone number appended. A
 * WebChromeClient mirrors load progress in the ProgressBar and, after the first complete load
 * while docId is set, calls the page's from_app function once.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.Config;
import com.example.horusch.utils.SharedPreferencesUtil;

public class DoctorUtilWeb extends Activity {

	private LinearLayout llMy;       //我的界面
	private LinearLayout llHospitalRanking;  //医院排名
	private LinearLayout llTarget;      //个人指标
	private LinearLayout llPaint;       //个人画像

	private TextView tvHome,tvYun,tvDoctor,tvMe;
	private ImageView ivHome,ivYun,ivDoctor,ivMe;
	/**
	 * Phone number appended to every tab URL; it is "100" when no "userTel" preference is stored.
	 */
	private String phone;
	WebView mWebView;
	ProgressBar pb;
	/**
	 * Guards the from_app call so that it runs at most once per activity; it stays true while
	 * docId is null, so a later complete load can still make the call once docId is set.
	 */
	private boolean isFirst = true;

	String docId;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_util_web);
		ActionBarUtil ab = new ActionBarUtil(this);
        ab.setActionBar(getActionBar(), "医院工具");
        
        phone = (String) SharedPreferencesUtil.getParam(this, "userTel", "100");
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvYun = (TextView) findViewById(R.id.tv_yun);
        tvDoctor = (TextView) findViewById(R.id.tv_doctor);
        tvMe = (TextView) findViewById(R.id.tv_me);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivYun = (ImageView) findViewById(R.id.iv_yun);
        ivDoctor = (ImageView) findViewById(R.id.iv_doctor);
        ivMe = (ImageView) findViewById(R.id.iv_me);
        
		mWebView=(WebView)findViewById(R.id.web_database);
		pb = (ProgressBar) findViewById(R.id.pb_database);

		llMy = (LinearLayout) findViewById(R.id.ll_home);
		llHospitalRanking = (LinearLayout) findViewById(R.id.ll_yunbingli);
		llTarget = (LinearLayout) findViewById(R.id.ll_doctor);
		llPaint = (LinearLayout) findViewById(R.id.ll_me);
		// On API level 18 and below the WebView exposes a "searchBoxJavaBridge_" JavaScript
		// interface; it is removed here before JavaScript is enabled below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {  
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");  
		} 
		
		// 支持javascript脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		/*
		 * 支持缩放
		 */
		mWebView.getSettings().setSupportZoom(true);
		/*
		 * 是否使用屏幕上的放大缩小控制
		 */
		mWebView.getSettings().setDisplayZoomControls(false);
		/*
		 * 使用内建缩放控制，默认是关闭的
		 */
		mWebView.getSettings().setBuiltInZoomControls(true);
		/*
		 * 是否使用广角代码
		 */
		mWebView.getSettings().setUseWideViewPort(true);
		/*
		 * 是否概览模式加载
		 */
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 显示加载进度
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// 设置进度
				pb.setProgress(newProgress);
				// 判断进度条是否到了最大值
				if (newProgress >= 100) {
					// Progress reaches 100 again for every tab page loaded later, so isFirst is
					// what keeps from_app from being called on each of those pages.
					if (isFirst) {
						if (docId != null) {
							// Runs from_app('<docId>') inside the loaded page; the id is
							// concatenated into the script text as it is.
							mWebView.loadUrl("javascript:from_app('" + docId + "')");
							isFirst = false;
						}
					}
					// Hiding the bar and resetting it to 0 leaves it ready for the next load,
					// which makes it visible again through the else branch as soon as progress is
					// below 100.
					pb.setVisibility(View.GONE);
					pb.setProgress(0);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}
		});
		// The initial page is the same URL the ll_home case loads, so opening the screen and
		// tapping that tab show the same page.
		mWebView.loadUrl(Config.toServer("http://wx.hospital-tools.example/HosTool/data_analysis/mobile/"+phone));
		
		// The four listeners are separate but stateless btnOnclik instances; only the clicked
		// view's id decides which tab is chosen.
		llMy.setOnClickListener(new btnOnclik());
		llHospitalRanking.setOnClickListener(new btnOnclik());
		llTarget.setOnClickListener(new btnOnclik());
		llPaint.setOnClickListener(new btnOnclik());
	}



	/**
	 * Tab switcher that picks one of the four tabs from the clicked view's id. Every case sets all
	 * four label colours and all four icons, not just the ones that changed, so the result does
	 * not depend on which tab was selected before. A view with any other id matches no case and
	 * changes nothing.
	 */
	class btnOnclik implements View.OnClickListener {  
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_home:
				tvHome.setTextColor(getResources().getColor(R.color.color_theme));
				tvYun.setTextColor(getResources().getColor(R.color.text_default));
				tvDoctor.setTextColor(getResources().getColor(R.color.text_default));
				tvMe.setTextColor(getResources().getColor(R.color.text_default));
				ivHome.setImageResource(R.drawable.user_selected);
				ivYun.setImageResource(R.drawable.ranking_tab_up);
				ivDoctor.setImageResource(R.drawable.icon_target);
				ivMe.setImageResource(R.drawable.icon_patient);
				mWebView.loadUrl(Config.toServer("http://wx.hospital-tools.example/HosTool/data_analysis/mobile/"+phone));
				break;
			case R.id.ll_yunbingli:
				tvHome.setTextColor(getResources().getColor(R.color.text_default));
				tvYun.setTextColor(getResources().getColor(R.color.color_theme));
				tvDoctor.setTextColor(getResources().getColor(R.color.text_default));
				tvMe.setTextColor(getResources().getColor(R.color.text_default));
				ivHome.setImageResource(R.drawable.user_normal);
				ivYun.setImageResource(R.drawable.ranking_tab);
				ivDoctor.setImageResource(R.drawable.icon_target);
				ivMe.setImageResource(R.drawable.icon_patient);
				// Each case appends the same stored phone number to a different path, so every tab
				// page is keyed by that one number.
				mWebView.loadUrl(Config.toServer("http://wx.hospital-tools.example/Manage/paiming/mobile/"+phone));
				break;
			case R.id.ll_doctor:
				tvHome.setTextColor(getResources().getColor(R.color.text_default));
				tvYun.setTextColor(getResources().getColor(R.color.text_default));
				tvDoctor.setTextColor(getResources().getColor(R.color.color_theme));
				tvMe.setTextColor(getResources().getColor(R.color.text_default));
				ivHome.setImageResource(R.drawable.user_normal);
				ivYun.setImageResource(R.drawable.ranking_tab_up);
				ivDoctor.setImageResource(R.drawable.icon_target_select);
				ivMe.setImageResource(R.drawable.icon_patient);
				mWebView.loadUrl(Config.toServer("http://wx.hospital-tools.example/Manage/zhibiao/mobile/"+phone));
				break;
			case R.id.ll_me:
				tvHome.setTextColor(getResources().getColor(R.color.text_default));
				tvYun.setTextColor(getResources().getColor(R.color.text_default));
				tvDoctor.setTextColor(getResources().getColor(R.color.text_default));
				tvMe.setTextColor(getResources().getColor(R.color.color_theme));
				ivHome.setImageResource(R.drawable.user_normal);
				ivYun.setImageResource(R.drawable.ranking_tab_up);
				ivDoctor.setImageResource(R.drawable.icon_target);
				ivMe.setImageResource(R.drawable.icon_patient_select);
				mWebView.loadUrl(Config.toServer("http://wx.hospital-tools.example/Manage/patient/mobile/"+phone));
				break;
			}
		}    
	}; 
}
