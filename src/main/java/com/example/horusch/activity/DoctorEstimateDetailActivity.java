/*
 * Shows one doctor's profile, fetched from the "docUri" extra, and lets the user rate the doctor
 * on five rating bars with a text review, then submits it as a new, appended or edited evaluation.
 * Worker threads do the network calls and report back only through the handler, whose message
 * codes 0 to 5 drive the screen: 0 fills in the loaded doctor, 3 to 4 cover validation and
 * progress, and 1, 2 and 5 end the flow. The "bt_value" extra, kept in tag, selects the mode and
 * decides which upload call runs and where the user goes afterwards. Fields copied from the loaded
 * doctor are later reused to build follow-up links and share content.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.horusch.R;
import com.example.horusch.bean.Doctor;
import com.example.horusch.customview.RoundImageView;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class DoctorEstimateDetailActivity extends Activity {
	
	/**
	 * Does the network calls for both loading the doctor and uploading the rating.
	 */
	HttpUtil util;
	/**
	 * One progress dialog reused for loading and for submitting; it is shown in init and dismissed
	 * when the doctor arrives, after an upload, or in onDestroy.
	 */
	ProgressDialog pd;
	
	@ViewById(R.id.sv_estimate_detail)
	ScrollView sv_estimate_detail;
	
	@ViewById(R.id.tv_estimate_doctor_detail)
	TextView tv_detail;
	
	@ViewById(R.id.tv_estimate_detail_more)
	TextView tv_more;
	
	/**
	 * Server reply from the last upload, written on the worker thread and read by the handler for
	 * message 2.
	 */
	String result;
	/**
	 * Mode from the "bt_value" extra, defaulting to 1: 1 submits, 2 appends, and any other value
	 * edits an existing evaluation.
	 */
	int tag;
	
	//详情正反面标志
	boolean isFirst=true;

	/**
	 * The order matters: setContentView must come before getData, because getData sets the button
	 * and label texts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_estimate_detail);
		init();
		getData();
		sv_estimate_detail.smoothScrollTo(0, 0);
	}

	/**
	 * Dismissing here keeps the dialog from outliving the activity's window if the user leaves
	 * while loading or submitting.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pd.dismiss();
	}

	/**
	 * Builds the image options before any load result can arrive, since the handler passes them to
	 * ImageLoader. It then shows the loading spinner, which message 0 dismisses.
	 */
	private void init() {
		// 设置ActionBar
		ActionBarUtil abUtil = new ActionBarUtil(this);
		abUtil.setActionBar(getActionBar(), "评一评");
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.user_head).showImageForEmptyUri(R.drawable.user_head)
		.showImageOnFail(R.drawable.user_head).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		util = new HttpUtil();
		
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		pd.setMessage("正在加载...");
		// 设置ProgressDialog 是否可以按退回按键取消
		pd.setCancelable(true);
		pd.show();
	}
	
	/**
	 * Expands the detail text for good. isFirst is cleared so the pre-draw listener, which runs on
	 * every draw, does not fold the text back to three lines.
	 */
	@Click(R.id.tv_estimate_detail_more)
	void clicked() {
		isFirst=false;
		tv_detail.setMaxLines(100);
		tv_detail.setEllipsize(null);
		tv_more.setVisibility(View.GONE);
	}
	
	String docId;
	String docImgPath;
	String docHospital;
	String docTitle;
	String docName;
	String docLink;
	String docPoint;
	String pjid;
	
	/**
	 * True for modes 1 and 2, which post a new evaluation through upLoad; edit mode clears it so
	 * submit calls upLoadEdit instead.
	 */
	boolean isSweep=true;
	
	/**
	 * Sets up the texts for the mode on the calling thread, then loads the doctor in the pool. The
	 * result comes back as message 0, and a null doctor only dismisses the spinner.
	 */
	public void getData() {		
		Intent intent = getIntent();
		Bundle bundle=intent.getExtras();
		tag=bundle.getInt("bt_value", 1);
		final String docUri=bundle.getString("docUri","");
		// 按钮和标题在主线程上设置，线程里只取数据
		if(tag==2){
			bt_submit.setText("追加评价");
		}else if(tag==1){
			// Only the plain submit mode counts a visit: the stored "userVisitTimes" goes from 0
			// to 1 on the first such open.
			int times=(Integer) SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userVisitTimes", 0);
			times++;
			SharedPreferencesUtil.setParam(DoctorEstimateDetailActivity.this, "userVisitTimes", times);
			bt_submit.setText("提交");
		}else{
			isSweep=false;
			bt_submit.setText("更改评价");
			tv_detail_content_zhuijia.setText("追加评价");
			tv_detail_point_zhuijia.setText("追加评分");
			// Only edit mode reads "pjid".
			pjid=bundle.getString("pjid");
		}
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				Doctor doc = util.estimateDoctor(docUri);
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = doc;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Every screen change requested from worker threads goes through this handler, keyed by
	 * msg.what.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				pd.dismiss();
				Doctor doc = (Doctor) msg.obj;
				if (doc != null) {
					docId = doc.getDocId();
					docImgPath = doc.getDocImagePath();
					docHospital = doc.getDocHospital();
					docTitle = doc.getDocTitle();
					docName = doc.getDocName();
					docLink = doc.getDocLink();
					docPoint = doc.getDocPoint();
					
					tv_name.setText(doc.getDocName());
					tv_title.setText(doc.getDocTitle());
					tv_office.setText(doc.getDocOffice());
					tv_hospital.setText(doc.getDocHospital());
					// The server value is shown as a percentage by appending "%".
					tv_good.setText(doc.getDocGood()+"%");
					tv_count.setText(doc.getDocEstimateNum());
					tv_point.setText(docPoint);
					tv_detail.setText(doc.getDocDetail());
					ImageLoader.getInstance().displayImage(doc.getDocImagePath(), iv_head,options);
					
					// 详情超过三行时折叠，并显示"更多"
					ViewTreeObserver vto = tv_detail.getViewTreeObserver();
					// The line count is only known once layout has run, so the check waits for the
					// pre-draw pass. It returns true so the frame is still drawn.
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					    public boolean onPreDraw() {
					    	int lineCount=tv_detail.getLineCount();
					        if (lineCount > 3&&isFirst) {
					        	tv_detail.setMaxLines(3);
					        	tv_detail.setEllipsize(TextUtils.TruncateAt.END);
					        	tv_more.setVisibility(View.VISIBLE);
					        }
					        return true;
					    }
					});
					
					// Stores the hospital, doctor name, office (only when non-empty) and today's
					// date as "yyyy-MM-dd" under the sweep_ keys.
					SharedPreferencesUtil.setParam(DoctorEstimateDetailActivity.this, "sweep_hospital", tv_hospital.getText().toString());
					SharedPreferencesUtil.setParam(DoctorEstimateDetailActivity.this, "sweep_doctor", tv_name.getText().toString());
					if(!TextUtils.isEmpty(doc.getDocOffice())){
						SharedPreferencesUtil.setParam(DoctorEstimateDetailActivity.this, "sweep_office", doc.getDocOffice());
					}
					
					Date date=new Date();
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
					String now=format.format(date);
					SharedPreferencesUtil.setParam(DoctorEstimateDetailActivity.this, "sweep_time", now);
				}
			} else if (msg.what == 1) {
				// Success with an average below 4. The dialog closes after 1000 ms. Modes 1 and 3
				// then return to DoctorFamousActivity_ with the cleared back stack, and mode 2
				// only finishes.
				final Dialog dialog=new Dialog(DoctorEstimateDetailActivity.this, R.style.dialog_succeed);
				if(tag==1||tag==2){
					dialog.setContentView(R.layout.layout_succeed);
				}else if(tag==3){
					dialog.setContentView(R.layout.layout_update_succeed);
				}
				dialog.show();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dialog.cancel();
						if(tag==1||tag==3){
							Intent intent=new Intent(DoctorEstimateDetailActivity.this,DoctorFamousActivity_.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle b=new Bundle();
							// This link carries the user's phone from "userTel"; the links built
							// after sharing use "userName" instead.
							String uri="http://data.clinic.example/index.php/Index/score/cid/"+docId+"/mobile/"+SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userTel", "");
							b.putString("docUri", uri);
							b.putString("docId", docId);
							b.putString("docPoint", docPoint);
							b.putString("docLink", "http://data.clinic.example/index.php/Index/Doctor_score/cid/"+docId);
							intent.putExtras(b);
							startActivity(intent);
						}
						DoctorEstimateDetailActivity.this.finish();
					}
				},1000);
			} else if (msg.what == 2) {
				// Shows whatever text the server returned, then leaves the screen.
				Toast.makeText(DoctorEstimateDetailActivity.this, result, Toast.LENGTH_SHORT).show();
				DoctorEstimateDetailActivity.this.finish();
			} else if(msg.what==3){
				Toast.makeText(DoctorEstimateDetailActivity.this, "请填写完整", Toast.LENGTH_SHORT).show();
			}else if(msg.what==4){
				// Reuses the loading dialog as the submit spinner; submit sends this message
				// before it starts the upload.
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("正在提交...");
				// 设置ProgressDialog 是否可以按退回按键取消
				pd.setCancelable(true);
				// 让ProgressDialog显示
				pd.show();
			}else if(msg.what==5){
				// Success with an average of at least 4 asks the user to share. The dialog cannot
				// be dismissed, so only its two buttons move on.
				final Dialog dialog=new Dialog(DoctorEstimateDetailActivity.this, R.style.dialog_succeed);
				View v=LayoutInflater.from(DoctorEstimateDetailActivity.this).inflate(R.layout.layout_share_good, null);
				Button bt_cancle=(Button) v.findViewById(R.id.bt_negative);
				bt_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.cancel();
						// Declining sets result 202; every other successful path sets 201.
						setResult(202);
						Intent intent=new Intent(DoctorEstimateDetailActivity.this,DoctorFamousActivity_.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle b=new Bundle();
						String uri="http://data.clinic.example/index.php/Index/score/cid/"+docId+"/username/"+SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userName", "");
						b.putString("docUri", uri);
						b.putString("docId", docId);
						b.putString("docPoint", docPoint);
						b.putString("docLink", "http://data.clinic.example/index.php/Index/Doctor_score/cid/"+docId);
						intent.putExtras(b);
						startActivity(intent);
						DoctorEstimateDetailActivity.this.finish();
					}
				});
				Button bt_confirm=(Button) v.findViewById(R.id.bt_positive);
				bt_confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.cancel();
						// The SDK is initialised just before each share, so the share dialog only
						// depends on this click.
						ShareSDK.initSDK(DoctorEstimateDetailActivity.this);
						OnekeyShare oks = new OnekeyShare();
						// 关闭sso授权
						oks.disableSSOWhenAuthorize();
						oks.setTitle(docHospital);
						oks.setTitleUrl("http://share.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");
						oks.setText(docTitle+" "+docName);
						oks.setImageUrl(docImgPath);
						oks.setUrl("http://share.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");
						oks.setComment(docTitle+" "+docName);
						oks.setSite("ExampleCare");
						oks.setSiteUrl("http://share.clinic.example/index.php/Index/DocInfo/id/"+docId+".html");
						oks.show(DoctorEstimateDetailActivity.this);
						oks.setCallback(new PlatformActionListener() {
							
							@Override
							public void onError(Platform platform, int action, Throwable t) {
								Toast.makeText(DoctorEstimateDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onComplete(Platform platform, int action,
									HashMap<String, Object> res) {
								Toast.makeText(DoctorEstimateDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
								setResult(201);
								Intent intent=new Intent(DoctorEstimateDetailActivity.this,DoctorFamousActivity_.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle b=new Bundle();
								String uri="http://data.clinic.example/index.php/Index/score/cid/"+docId+"/username/"+SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userName", "");
								b.putString("docUri", uri);
								b.putString("docId", docId);
								b.putString("docPoint", docPoint);
								b.putString("docLink", "http://data.clinic.example/index.php/Index/Doctor_score/cid/"+docId);
								intent.putExtras(b);
								startActivity(intent);
								DoctorEstimateDetailActivity.this.finish();
							}
							
							@Override
							public void onCancel(Platform platform, int action) {
								Toast.makeText(DoctorEstimateDetailActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
								setResult(201);
								Intent intent=new Intent(DoctorEstimateDetailActivity.this,DoctorDetailActivity_.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle b=new Bundle();
								String uri="http://data.clinic.example/index.php/Index/score/cid/"+docId+"/username/"+SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userName", "");
								b.putString("docUri", uri);
								b.putString("docId", docId);
								b.putString("docLink", "http://data.clinic.example/index.php/Index/Doctor_score/cid/"+docId);
								intent.putExtras(b);
								startActivity(intent);
								DoctorEstimateDetailActivity.this.finish();
							}
						});
					}
				});
				dialog.setContentView(v);
				dialog.setCancelable(false);
				dialog.show();
			}
		};
	};
	
	@ViewById(R.id.rb_1)
	RatingBar rb_1;
	
	@ViewById(R.id.rb_2)
	RatingBar rb_2;
	
	@ViewById(R.id.rb_3)
	RatingBar rb_3;
	
	@ViewById(R.id.rb_4)
	RatingBar rb_4;
	
	@ViewById(R.id.rb_5)
	RatingBar rb_5;
	
	@ViewById(R.id.et_estimate)
	EditText et_estimate;
	
	@ViewById(R.id.bt_estimate_submit)
	Button bt_submit;
	
	/**
	 * Does its work on a new thread. Each rating is truncated to an int, so a bar left at zero
	 * sends message 3 and nothing is uploaded.
	 */
	public void submit(View v){
		new Thread(){
			public void run() {
				Message msg=new Message();
				int num1=(int) rb_1.getRating();
				int num2=(int) rb_2.getRating();
				int num3=(int) rb_3.getRating();
				int num4=(int) rb_4.getRating();
				int num5=(int) rb_5.getRating();
				if(num1==0||num2==0||num3==0||num4==0||num5==0){
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
					// A separate message is needed because msg is sent later in this run, and one
					// Message cannot be queued twice.
					Message msg2=new Message();
					msg2.what=4;
					handler.sendMessage(msg2);
					if(isSweep){
						result = util.upLoad((String) SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userTel", ""),(String) SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userName", ""), tv_hospital.getText().toString(), docId, num1+"", num2+"", num3+"",num4+"",num5+"", et_estimate.getText().toString(), HttpUtil.getCurrentTime());						
					}else{
						result = util.upLoadEdit(docId, (String)SharedPreferencesUtil.getParam(DoctorEstimateDetailActivity.this, "userTel", ""), num1+"",num2+"", num3+"",num4+"",num5+"", et_estimate.getText().toString(), HttpUtil.getCurrentTime());
					}
					// Success is recognised only by this exact reply string; any other reply,
					// including an error text, ends in message 2.
					if (result.equals("评价成功")) {
						pd.dismiss();
						// Integer average of the five scores: 5,5,4,4,2 gives 20/5 = 4 and leads
						// to the share prompt, while 4,4,4,4,3 gives 19/5 = 3 and shows the plain
						// success dialog.
						int point=(num1+num2+num3+num4+num5)/5;
						if(point>=4){
							msg.what=5;
							handler.sendMessage(msg);
						}else{
							msg.what=1;
							handler.sendMessage(msg);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								// Disabled on the UI thread so the same evaluation cannot be
								// submitted twice.
								bt_submit.setClickable(false);
							}
						});
						setResult(201);
					} else {
						pd.dismiss();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			};
		}.start();
	}
	
	@ViewById(R.id.tv_estimate_name)
	TextView tv_name;
	
	@ViewById(R.id.tv_estimate_hospital)
	TextView tv_hospital;
	
	@ViewById(R.id.tv_estimate_title)
	TextView tv_title;
	
	@ViewById(R.id.tv_estimate_office)
	TextView tv_office;
	
	@ViewById(R.id.tv_estimate_good)
	TextView tv_good;
	
	@ViewById(R.id.tv_estimate_count)
	TextView tv_count;
	
	@ViewById(R.id.tv_estimate_point)
	TextView tv_point;
	
	@ViewById(R.id.iv_estimate_head)
	RoundImageView iv_head;
	
	@ViewById(R.id.tv_detail_content_zhuijia)
	TextView tv_detail_content_zhuijia;
	
	@ViewById(R.id.tv_detail_point_zhuijia)
	TextView tv_detail_point_zhuijia;
	
	/**
	 * Placeholder, empty-URI and failure images all use the default head; it is built in init.
	 */
	DisplayImageOptions options;
}
