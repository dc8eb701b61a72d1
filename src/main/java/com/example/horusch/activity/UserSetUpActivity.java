/*
 * Settings screen whose rows open other screens, check for updates, clear cached files or log the
 * user out. AndroidAnnotations generates a UserSetUpActivity_ subclass that binds the @ViewById
 * fields and routes row clicks to onClick. onCreate must run first, because it creates the
 * progress dialog that the clear path uses. Clearing deletes files on a ThreadPool thread and then
 * posts message 1 to the handler on the main thread. The handler closes the dialog and reports
 * completion. Logging out resets stored profile values, deletes the head image and moves to the
 * login screen.
 */
package com.example.horusch.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.horusch.R;
import com.example.horusch.utils.ActionBarUtil;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.SharedPreferencesUtil;
import com.example.horusch.utils.ThreadPool;
import com.example.horusch.versionUpdata.UpdateManager;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserSetUpActivity extends Activity {

	@ViewById(R.id.user_alter)
	RelativeLayout alterPwd;
	@ViewById(R.id.user_about_us)
	RelativeLayout aboutUs;
	@ViewById(R.id.user_quit)
	RelativeLayout quit;
	@ViewById(R.id.user_update)
	RelativeLayout update;
	@ViewById(R.id.user_clear)
	RelativeLayout clear;
	@ViewById(R.id.user_alter_phone)
	RelativeLayout rlAlterPhone;
	@ViewById(R.id.user_advise)
	RelativeLayout user_advise;
	ProgressDialog pd;
	/**
	 * Starts as true and is not read or changed in this class.
	 */
	boolean flag = true;
	/**
	 * Created during field setup while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread and can touch dialogs.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 is sent by the clearing task after its deletes finish; any other value is
			// ignored.
			case 1:
				pd.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(UserSetUpActivity.this);
				builder.setTitle("提示");
				builder.setMessage("清理完成！");
				builder.setPositiveButton("确定", null);
				builder.show();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set_up);
		ActionBarUtil abUtil = new ActionBarUtil(UserSetUpActivity.this);
		abUtil.setActionBar(getActionBar(), "设置");
		// A single ProgressDialog is reused each time the clear action is confirmed.
		pd = new ProgressDialog(this);
	}
	
	/**
	 * Each listed id maps to one case below. An id added here without a matching case falls to
	 * default and does nothing.
	 */
	@Click({R.id.user_alter,R.id.user_clear,R.id.user_update,
		R.id.user_about_us,R.id.user_alter_phone,R.id.user_advise,R.id.user_quit})
	void onClick(View v){
		switch (v.getId()) {
		case R.id.user_alter:
			Intent intent = new Intent();
			intent.setClass(UserSetUpActivity.this, RetrieveActivity_.class);
			// REORDER_TO_FRONT brings an existing instance of the target to the top instead of
			// stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.user_alter_phone:
			Intent intentPhone = new Intent();
			intentPhone.setClass(UserSetUpActivity.this, AlterPhoneActivity_.class);
			intentPhone.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentPhone);
			break;
			
		case R.id.user_update:
			//更新
			UpdateManager manager = new UpdateManager(UserSetUpActivity.this,true);
			manager.checkUpdate();
			break;
		case R.id.user_clear:
			//清除
			final AlertDialog.Builder builder1 = new AlertDialog.Builder(UserSetUpActivity.this);
			builder1.setTitle("提示");
			builder1.setMessage("是否清除？");
			builder1.setNegativeButton("取消", null);
			builder1.setPositiveButton("确定", new AlertDialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//创建圆形进度条
		            pd.setMessage("正在清理..."); 
		            pd.setCancelable(false);//不可取消
		            pd.show();//显示
		            // File deletion runs off the main thread so the spinner stays responsive.
		            ThreadPool.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							FileUtil.deleteFilesByDirectory(new File(FileUtil.PATH_ROOT+"/catch"));
							FileUtil.deleteFilesByDirectory(new File(FileUtil.PATH_ROOT+"/record"));
							// The one-second delay keeps the spinner visible briefly even when
							// there is little to delete.
							handler.sendEmptyMessageDelayed(1, 1000);
						}
					});
					
				
				}
				
			});
			builder1.show();
			
			break;
		case R.id.user_about_us: 
			//关于我们
			Intent intent2 = new Intent();
			intent2.setClass(UserSetUpActivity.this, AboutUsActivity_.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent2);
			break;
		case R.id.user_advise:
			Intent intent3 = new Intent();
			intent3.setClass(UserSetUpActivity.this, UserAdviseActivity.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent3);
			break;
		case R.id.user_quit:
			final AlertDialog.Builder builder2 = new AlertDialog.Builder(UserSetUpActivity.this);
			builder2.setTitle("提示");
			builder2.setMessage("是否退出？");
			builder2.setNegativeButton("取消", null);
			builder2.setPositiveButton("确定", new AlertDialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//清除用户个人信息
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userTel", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userName", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userBirthday", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userMerry", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userPwd", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userSex", "");
					// Strings are reset to empty, isIdentify to false and userAge to 0, keeping
					// each key's stored type.
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "isIdentify", false);
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userId", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "name", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userAge", 0);
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "nickname", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userProfession", "");
					SharedPreferencesUtil.setParam(UserSetUpActivity.this, "userCity", "");
					File cameraFile = new File(FileUtil.USER_HEAD_PATH);  
	                if (cameraFile != null && cameraFile.exists()) {  
	                	cameraFile.delete();
	                } 
					//跳转登录界面
					Intent intent = new Intent("com.tabhost");
					intent.setClass(UserSetUpActivity.this, LoginActivity_.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// The activity starts the login screen before finishing itself, so the user is
					// not left on the settings screen after logging out.
					UserSetUpActivity.this.startActivity(intent);
					UserSetUpActivity.this.finish();
					
				
				}
				
			});
			builder2.show();
			break;
			
		default:
			break;
		}
	}
}
