package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for the share service's one-key share dialog (cn.sharesdk.onekeyshare): keeps what is
 * set, and show opens a plain share panel whose 分享 hands the title, text and link to Android's
 * own share chooser (ACTION_SEND) and tells the callback onComplete, and whose 取消 tells it onCancel.
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private boolean ssoDisabled;
	private PlatformActionListener callback;

	/** Share without a platform app's own sign-in (the chooser never signs in). */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Shows a plain share panel: 分享 opens the system share chooser with the title as subject and
	 * the text and link as text, then tells the callback onComplete; 取消 tells it onCancel.
	 */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(site != null ? "分享到（" + site + "）" : "分享到")
				.setMessage(text).setCancelable(false)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_SUBJECT, title);
						send.putExtra(Intent.EXTRA_TEXT, text + " " + (url != null ? url : titleUrl));
						Intent chooser = Intent.createChooser(send, "分享到");
						if (!(context instanceof Activity)) {
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(chooser);
						callback.onComplete(null, 0, new HashMap<String, Object>());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel(null, 0);
					}
				}).show();
	}
}
