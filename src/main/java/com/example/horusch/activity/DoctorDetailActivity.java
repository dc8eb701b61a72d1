/*
 * Shows one doctor's profile. The activity reads the doctor's id, URI, link and score from the
 * launching intent. It then requests a profile JSON by id through OkHttpUtils and fills the name,
 * title, office, hospital, rating, review count and biography views. When the network reply
 * arrives (not its cached copy), getData runs a second fetch on the thread pool through HttpUtil,
 * and the handler turns that result into a one-item review list and stores the fields the share
 * button reads. A score of 4 or more shows the share icon; a lower score makes it unclickable.
 */
package com.example.horusch.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.horusch.R;
import com.example.horusch.adapter.ListViewForScrollViewAdapter;
import com.example.horusch.bean.Doctor;
import com.example.horusch.bean.EstimateMessage;
import com.example.horusch.customview.ListViewForScrollView;
import com.example.horusch.customview.RoundImageView;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.Config;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class DoctorDetailActivity extends Activity implements View.OnClickListener {
	@ViewById(R.id.iv_detail_head)
	RoundImageView iv_head;
	@ViewById(R.id.sv_doctor_detail)
	ScrollView sv;
	@ViewById(R.id.tv_detail_name)
	TextView tv_name;
	@ViewById(R.id.tv_detail_point)
	TextView tv_point;
	@ViewById(R.id.tv_detail_title)
	TextView tv_title;
	@ViewById(R.id.tv_detail_office)
	TextView tv_office;
	@ViewById(R.id.tv_detail_hospital)
	TextView tv_hospital;
	@ViewById(R.id.tv_detail_good)
	TextView tv_good;
	@ViewById(R.id.tv_detail_count)
	TextView tv_count;// 评论条数
	@ViewById(R.id.tv_detail_content)
	TextView tv_detail;
	@ViewById(R.id.tv_detail_more)
	TextView tv_more;
	@ViewById(R.id.listViewForScrollView1)
	ListViewForScrollView lv;
	@ViewById(R.id.rl_doctor_detail)
	RelativeLayout rl_doctor_detail;
	DisplayImageOptions options;
	@ViewById(R.id.rl_contect_phone)
	RelativeLayout rl_phone;
	@ViewById(R.id.rl_contect_qq)
	RelativeLayout rl_qq;

	/**
	 * The spinner is shown by getData and dismissed by the handler, and cancelled in onDestroy.
	 */
	ProgressDialog pd;
	ImageView iv_share;
	/**
	 * docId, docUri, docLink and docPoint start from the intent extras; the handler later
	 * overwrites docId, docLink and docPoint and sets the other four.
	 */
	String docUri;
	String docId;
	String docLink;
	String docPoint;
	String docTitle;
	String docImgPath;
	String docHospital;
	String docName;
	/**
	 * Stays true until "more" is tapped; the pre-draw listener collapses the biography only while
	 * it is true.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the spinner and cancels every OkHttpUtils request tagged with this activity in
		// getDataDoctor.
		pd.cancel();
		OkHttpUtils.getInstance().cancelTag(this);
	}

	private void init() {
		new ActionBarUtil(this);
		// The action bar, and with it iv_share, is set up only on API 11 and above, where
		// getActionBar exists.
		if (Build.VERSION.SDK_INT >= 11) {
			ActionBar ab = getActionBar();
			ab.setDisplayShowCustomEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(R.layout.actionbar_doctor_detail);
			View v = ab.getCustomView();
			((TextView) v.findViewById(R.id.tv_actionbar_name)).setText("名医详情");
			ImageView iv_back = (ImageView) v.findViewById(R.id.iv_back);
			iv_share = (ImageView) v.findViewById(R.id.iv_actionbar_share);
			iv_back.setOnClickListener(this);
			iv_share.setOnClickListener(this);
		}
		// Head images use the default head drawable while loading, on failure and for an empty
		// URI, are cached in memory and on disk, and fade in over 500 ms; RGB_565 uses two bytes
		// per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head)
				.showImageOnFail(R.drawable.user_head)
				.showImageForEmptyUri(R.drawable.user_head).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(500))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		pd.setCancelable(true);
		// The extras bundle is expected to be present; docId becomes the cid of the first request.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		docId = bundle.getString("docId");
		docUri = bundle.getString("docUri");
		docLink = bundle.getString("docLink");
		docPoint = bundle.getString("docPoint");
		// Sets the initial share state from the score extra, which parseDouble needs as a numeric
		// string: "4.5" shows the share icon, "3.9" makes it unclickable. The server reply applies
		// the same rule again later.
		if (docPoint != null) {
			if (Double.parseDouble(docPoint) >= 4) {
				iv_share.setImageResource(R.drawable.share);
			} else {
				iv_share.setClickable(false);
			}
		}
		getDataDoctor(docId);
	}

	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper.
	 * It receives getData's Doctor, which may be null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Doctor doc = (Doctor) msg.obj;
			pd.dismiss();
			if (doc != null) {
				docPoint = doc.getDocPoint();
				// Only the first review (the fields ending in 1) is used, so the list always holds
				// exactly one entry.
				List<EstimateMessage> list = new ArrayList<EstimateMessage>();
				String time1 = doc.getTime1();
				String point1 = doc.getPoint1();
				String pjnr1 = doc.getPjnr1();
				String pjid1 = doc.getPjid1();
				// These fields are set only here, and the share action reads them. Before this
				// runs, a share does nothing.
				docId = doc.getDocId();
				docImgPath = doc.getDocImagePath();
				docHospital = doc.getDocHospital();
				docTitle = doc.getDocTitle();
				docName = doc.getDocName();
				docLink = doc.getDocLink();
				// The reviewer name comes from the saved "userName" preference, with a fixed
				// fallback when it is unset; the last argument is null.
				EstimateMessage em = new EstimateMessage(pjid1, point1, time1,
						pjnr1, (String) SharedPreferencesUtil.getParam(
								DoctorDetailActivity.this, "userName", "368"),
						null);
				list.add(em);
				lv.setAdapter(new ListViewForScrollViewAdapter(
						DoctorDetailActivity.this, list));
			} else {
				Toast.makeText(DoctorDetailActivity.this, "服务器出了点问题!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 从网络获取数据
	public void getData() {
		// Shows the spinner, then runs the blocking HttpUtil.doctorDetail call on a pool thread.
		// The handler dismisses the spinner whether or not a Doctor came back.
		pd.show();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				HttpUtil util = new HttpUtil();
				Doctor doc = util.doctorDetail(docUri, docId,
						HttpUtil.getCurrentTime(),
						(String) SharedPreferencesUtil.getParam(
								DoctorDetailActivity.this, "userTel", ""));
				// Puts the intent's link on the result, so the handler's docLink assignment keeps
				// the same value.
				if (doc != null) {
					doc.setDocLink(docLink);
				}
				Message msg = new Message();
				msg.obj = doc;
				handler.sendMessage(msg);
			}
		};
		ThreadPool.getInstance().execute(run);
	}

	@Click({ R.id.tv_detail_more, R.id.rl_contect_qq, R.id.rl_contect_phone })
	void clicked(View v) {
		switch (v.getId()) {
		case R.id.tv_detail_more:
			isFirst = false;
			// 100 lines with no ellipsis shows the whole biography in practice. Setting isFirst to
			// false stops the pre-draw listener from collapsing it again on the next frame.
			tv_detail.setMaxLines(100);
			tv_detail.setEllipsize(null);
			tv_more.setVisibility(View.GONE);
			break;
		case R.id.rl_contect_qq:
			AlertDialog.Builder qqBuilder = new AlertDialog.Builder(this);
			qqBuilder.setTitle("提示");
			qqBuilder.setMessage("联系客服电QQ：123456789");
			qqBuilder.setNegativeButton("取消", null);
			qqBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any failure to start the chat, such as no app handling the scheme,
							// shows the "QQ not installed" toast.
							String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
							try {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(url)));
							} catch (Exception e) {
								Toast.makeText(DoctorDetailActivity.this, "未安装QQ",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			qqBuilder.show();
			break;
		case R.id.rl_contect_phone:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("拨打客服电话: 0234-5550100");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// and needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:02345550100"));
							startActivity(intent);
						}
					});
			builder.show();

			break;
		}
	}

	/**
	 * Handles the action-bar views registered in init; the content views go through clicked
	 * instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_actionbar_share:
			// Nothing to share until the doctor is loaded.
			if (docName == null) {
				break;
			}
			// The shared title is the hospital, the text and comment are the title plus the name,
			// and every link is the doctor page built from docId.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			oks.setTitle(docHospital);
			oks.setTitleUrl("http://wx.example/index.php/Index/DocInfo/id/"
					+ docId);
			oks.setText(docTitle + " " + docName);
			oks.setImageUrl(docImgPath);
			oks.setUrl("http://wx.example/index.php/Index/DocInfo/id/"
					+ docId);
			oks.setComment(docTitle + " " + docName);
			oks.setSite("示例医患平台");
			oks.setSiteUrl("http://wx.example/index.php/Index/DocInfo/id/"
					+ docId);

			// 启动分享GUI
			oks.show(this);
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Toast.makeText(DoctorDetailActivity.this, "分享失败",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					Toast.makeText(DoctorDetailActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(Platform platform, int action) {
					Toast.makeText(DoctorDetailActivity.this, "取消分享",
							Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

	/**
	 * Any returned result closes this screen. Only result code 201 is passed back to the caller,
	 * as 101.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 201) {
			DoctorDetailActivity.this.setResult(101);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Fetches the profile for cid with 10-second connect, read and write timeouts. The tag lets
	 * onDestroy cancel the request.
	 */
	private void getDataDoctor(String cid) {
		OkHttpUtils
				.get("http://data.example/index.php/Index/Doctor_score/cid/" + cid)
				.tag(this)
				.connTimeOut(10000)
				.readTimeOut(10000)
				.writeTimeOut(10000)
				.cacheKey("cacheKey")
				.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
				.params("sign", Config.SIGN)
				.params("cid", cid)
				.execute(new StringCallback() {

					@Override
					public void onResponse(boolean isFromCache, String body,
							Request request, Response response) {
						// With FIRST_CACHE_THEN_REQUEST the callback can fire more than once. Only
						// calls with isFromCache false are parsed and start getData.
						if (!isFromCache) {
							// getData starts the second fetch before parsing, so the review list
							// still loads if this body fails to parse.
							getData();
							try {
								JSONObject jsonO = new JSONObject(body);
								// The "res" value is itself a JSON string and is parsed a second
								// time into root.
								String msg = jsonO.getString("res");
								if (msg != null) {
									JSONObject root = new JSONObject(msg);
									root.getString("cid");
									String docName = root.getString("doc_name");
									String docTitle = root.getString("doc_zc");
									String docOffice = root.getString("doc_ks");
									String docHospital = root
											.getString("doc_rzyy");
									// The biography has all its whitespace removed, is converted
									// to full-width characters, and is indented with two
									// full-width spaces.
									String docDetail = "　　"
											+ getStr(root.getString("doc_jj"))
											+ "";
									String docImagePath = root
											.getString("doc_thumb");
									String docPoint = root.getString("fier");
									String docEstimateNum = root
											.getString("root");
									String docGood = root.getString("pass");

									sv.smoothScrollTo(0, 0);
									tv_name.setText(docName);
									tv_title.setText(docTitle);
									tv_office.setText(docOffice);
									tv_hospital.setText(docHospital);
									tv_good.setText(docGood + "%");
									tv_count.setText(docEstimateNum);
									tv_point.setText(docPoint);
									tv_detail.setText(docDetail);
									ViewTreeObserver vto = tv_detail
											.getViewTreeObserver();
									// The listener stays registered and runs before every draw,
									// when the line count is known; returning true lets each draw
									// go ahead. For example, 8 lines with isFirst true become 5
									// lines ending in an ellipsis, and the more link is shown.
									vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
										@Override
										public boolean onPreDraw() {
											int lineCount = tv_detail.getLineCount();
											if (lineCount > 5 && isFirst) {
												tv_detail.setMaxLines(5);
												tv_detail
														.setEllipsize(TextUtils.TruncateAt.END);
												tv_more.setVisibility(View.VISIBLE);
											}
											return true;
										}
									});
									// An empty or null score counts as 0.
									if (root.optDouble("fier", 0) >= 4) {
										iv_share.setImageResource(R.drawable.share);
									} else {
										iv_share.setClickable(false);
									}

									ImageLoader.getInstance().displayImage(
											docImagePath, iv_head, options);
								} else {
									Toast.makeText(DoctorDetailActivity.this,
											"网络繁忙，请重新加载", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(DoctorDetailActivity.this,
										"网络繁忙，请重新加载", Toast.LENGTH_SHORT).show();
							}
						}
						System.out
								.println("-----------------------这是一条优美的分界线------------------------------");
					}
				});
	}

	/**
	 * For example, "a b" becomes "ab", and each letter then becomes its full-width form.
	 */
	public static String getStr(String str) {
		String result = replaceSpace(str); // 去除全部空格
		return ToDBC(result);
	}

	/**
	 * \s matches spaces, tabs, line breaks and other whitespace characters.
	 */
	public static String replaceSpace(String str) {
		String regEx = "\\s"; // 空白
		return str.replaceAll(regEx, ""); // 去除TAB 空白
	}

	// 转全角
	public static String ToDBC(String str) {
		// Maps printable ASCII to full-width forms. A space (32) becomes 12288, and codes 33 to
		// 126 shift up by 65248, so 'A' (65) becomes 65313. Every other character is left as it
		// is.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

}
