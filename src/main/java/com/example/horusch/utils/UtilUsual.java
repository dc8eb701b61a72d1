/*
 * Treats the user as logged in whenever a non-empty userTel is saved.
 */
package com.example.horusch.utils;

import android.content.Context;
import android.text.TextUtils;

public class UtilUsual {
	/** 是否已登录：登录后保存手机号 userTel，退出时清空 */
	public static boolean isLogin(Context context) {
		String tel = (String) SharedPreferencesUtil.getParam(context, "userTel", "");
		return !TextUtils.isEmpty(tel);
	}
}
