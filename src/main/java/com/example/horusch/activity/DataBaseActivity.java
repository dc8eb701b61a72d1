/*
 * Opens a server page in a WebView whose address and title come from the launching Intent, with
 * JavaScript and zoom enabled. When a "docId" extra is present, the first time loading reaches 100
 * percent the activity calls the page's from_app function with that id.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.Config;

/**
 * 网页页面：在服务器设置上加载 "hospital_url"，标题为 "hospital_name"；带 "docId" 时页面加载完后调用 from_app(docId)。
 */
public class DataBaseActivity extends Activity {

	WebView mWebView;
	ProgressBar pb;
	String docId;
	/**
	 * Makes the from_app call run only once, so later loads that reach 100 percent do not call it
	 * again.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_database);
		String url = getIntent().getStringExtra("hospital_url");
		String name = getIntent().getStringExtra("hospital_name");
		docId = getIntent().getStringExtra("docId");
		ActionBarUtil ab = new ActionBarUtil(this);
		ab.setActionBar(getActionBar(), name);

		mWebView = (WebView) findViewById(R.id.web_database);
		pb = (ProgressBar) findViewById(R.id.pb_database);
		// 支持javascript脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		// Wide viewport together with overview mode fits a page wider than the screen to the
		// screen width on first display.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// 显示加载进度，加载完成后隐藏进度条
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb.setProgress(newProgress);
				if (newProgress >= 100) {
					if (isFirst && docId != null) {
						// Loading a javascript: URL runs the script in the current page instead of
						// navigating away. For example, docId "42" runs from_app('42').
						mWebView.loadUrl("javascript:from_app('" + docId + "')");
						isFirst = false;
					}
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}
		});
		// Config.toServer turns the hospital_url extra into the address that is actually loaded.
		mWebView.loadUrl(Config.toServer(url));
	}
}
