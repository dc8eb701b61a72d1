/*
 * Stores and reads app values in one private preferences file, choosing the typed put or get from
 * the runtime type of the value or default: Integer, Boolean, otherwise String.
 */
package com.example.horusch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息。The typed getter/putter is chosen by the type of the default / value
 * (String, Integer, Boolean). SharedPreferences may be used from any thread.
 */
public class SharedPreferencesUtil {
	/** 保存在手机里的文件名 */
	private static final String FILE_NAME = "horusch_share_data";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else {
			editor.putString(key, (String) object);
		}
		// apply writes to disk in the background, so the call returns before the file is saved.
		editor.apply();
	}

	/**
	 * The default's type picks the getter, so reading a key with a default of another type than it
	 * was saved with throws ClassCastException; e.g. userAge needs an Integer default.
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}
}
