/*
 * Checks the server for a newer build and offers to download and install it. checkUpdate fetches
 * the version on a pool thread; a Handler on the creating thread then decides what to show. The
 * download runs on another pool thread and reports progress, finish or failure through the same
 * Handler, which alone touches dialogs and toasts. mHashMap, progress and cancelUpdate are shared
 * between those threads.
 */
package com.example.horusch.versionUpdata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.horusch.R;
import com.example.horusch.utils.FileUtil;
import com.example.horusch.utils.HttpUtil;
import com.example.horusch.utils.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 版本更新：向服务器查询最新版本，有新版本时提示下载并安装
 */
public class UpdateManager {
	// 查询完成
	private static final int CHECKED = 1;
	// 下载中
	private static final int DOWNLOAD = 2;
	// 下载结束
	private static final int DOWNLOAD_FINISH = 3;
	// 下载失败
	private static final int DOWNLOAD_FAIL = 4;

	/**
	 * Used to build dialogs, so it needs to be an Activity context.
	 */
	private Context mContext;
	// 手动检查时，已是最新版本也要提示
	private boolean manualCheck;
	// 服务器的版本信息：versionCode、versionName、url
	private HashMap<String, String> mHashMap;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A Handler made with no Looper binds to the creating thread, so the UpdateManager must be
	 * created on the main thread for dialogs and toasts to work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKED:
				// A null map means the version request failed; automatic checks stay silent and
				// only a manual check shows a toast.
				if (mHashMap == null) {
					if (manualCheck) {
						Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				} else if (isUpdate()) {
					showNoticeDialog();
				} else if (manualCheck) {
					Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD:
				// progress is written by the download thread just before each message, so the bar
				// shows the latest value when the message is handled.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// Sent only when the loop ended with no cancel and no IOException.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, boolean manualCheck) {
		this.mContext = context;
		this.manualCheck = manualCheck;
	}

	/**
	 * 检测软件更新，在子线程里查询服务器版本
	 */
	public void checkUpdate() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The result is stored before the message is sent, so the handler reads the
				// finished value.
				mHashMap = new HttpUtil().getVersion(HttpUtil.getCurrentTime());
				mHandler.sendEmptyMessage(CHECKED);
			}
		});
	}

	/**
	 * 服务器版本号大于当前版本号时需要更新
	 */
	private boolean isUpdate() {
		// Stays 0 if the package lookup fails, so any server versionCode above 0 counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// e.g. server "12" against installed 11 gives true; a versionCode that is not digits, such
		// as "" when the field is missing, throws NumberFormatException.
		return Integer.valueOf(mHashMap.get("versionCode")) > versionCode;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// A null listener just closes the dialog; nothing is downloaded.
		builder.setNegativeButton(R.string.soft_update_later, null);
		builder.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 下载线程看到后停止
				cancelUpdate = true;
			}
		});
		// Kept in a field so DOWNLOAD_FINISH or DOWNLOAD_FAIL can dismiss it later.
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Starts after mProgress is set, so DOWNLOAD messages always find the bar.
		downloadApk();
	}

	/**
	 * 在子线程里下载安装包
	 */
	private void downloadApk() {
		// The name comes from versionName, e.g. "2.1" gives horusch_2.1.apk under PATH_ROOT; a
		// file already there is overwritten.
		apkFile = new File(FileUtil.PATH_ROOT, "horusch_" + mHashMap.get("versionName") + ".apk");
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
					// -1 when the server sends no length.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// The folder is made first because FileOutputStream fails when it does not
					// exist.
					apkFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					int numread;
					// cancelUpdate is checked before each read, so a cancel stops within one
					// 1024-byte chunk; the partial file stays on disk.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percent of bytes read, e.g. 512000 of 2048000 gives 25; one message is
						// sent per chunk.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
					fos.close();
					is.close();
					// After a cancel nothing is sent, so the closed dialog stays closed and no
					// install starts.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A connect or read failure closes the dialog and shows a toast.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		});
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive type makes the system installer open it.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed to start an activity from a context that may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
