/*
 * Hands out one shared database helper per application context, made on first use and rebuilt when
 * a different application context arrives.
 */
package com.example.horusch.utils;

import android.content.Context;

import com.example.horusch.dao.MedicalTable;
import com.example.horusch.dao.MyDBHelper;

/**
 * 数据库帮助类单例，表结构见 MyDBHelper。
 */
public class SqliteDatabaseUtils {
	/** 数据库版本（MyDBHelper.onUpgrade 升级 4 及以下的版本） */
	private static final int VERSION = 5;
	private static MyDBHelper helper;
	private static Context appContext;

	/**
	 * synchronized, so two threads can't each create their own helper.
	 */
	public static synchronized MyDBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// 只持有 Application 的 Context
		if (helper == null || appContext != app) {
			appContext = app;
			helper = new MyDBHelper(app, MedicalTable.DATABASE, null, VERSION);
		}
		return helper;
	}
}
