/*
 * Shows the server's about page in a WebView, with a progress bar that tracks loading. The
 * annotation-generated subclass injects both views when setContentView runs, so onCreate may use
 * them only after that call.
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

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于我们：服务器的介绍页
 */
@EActivity
public class AboutUsActivity extends Activity {
	@ViewById(R.id.pb_about_us)
	ProgressBar pb;
	@ViewById(R.id.wv_about_us)
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		ActionBarUtil util = new ActionBarUtil(this);
		util.setActionBar(getActionBar(), "关于我们");
		// 页面内的链接仍在本页打开
		wv.setWebViewClient(new WebViewClient());
		// The progress callback drives the bar directly, so the bar shows only while a load is
		// below 100 percent.
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress);
				// 加载完成后隐藏进度条
				pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		// Config.server() supplies the host part and the path is fixed, so pointing Config at
		// another server moves this page with it.
		wv.loadUrl(Config.server() + "/index.php/Index/about");
	}
}
