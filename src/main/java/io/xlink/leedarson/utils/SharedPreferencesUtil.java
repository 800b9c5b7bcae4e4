/*
 * Keeps every setting in one private SharedPreferences file. Each keepShared commits
 * synchronously, so a read right after a write sees the value. Each query falls back to "", 0 or
 * false for a key that was never written.
 */
package io.xlink.leedarson.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.xlink.leedarson.MyApp;

/**
 * 应用的本地存储：所有键值存在同一个SharedPreferences文件里
 */
public class SharedPreferencesUtil {
	private static final String NAME = "leedarson_sp";

	/**
	 * Looked up through MyApp.getApp() on each call, so the application object must exist.
	 */
	private static SharedPreferences sp() {
		return MyApp.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void keepShared(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void keepShared(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void keepShared(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public static void keepShared(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static void keepShared(String key, float value) {
		sp().edit().putFloat(key, value).commit();
	}

	/** 没有存过时返回"" */
	public static String queryValue(String key) {
		return queryValue(key, "");
	}

	public static String queryValue(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static int queryIntValue(String key) {
		// A key that was written as another type makes getInt throw ClassCastException, so each
		// key must keep a single type.
		return sp().getInt(key, 0);
	}

	public static long queryLongValue(String key) {
		return sp().getLong(key, 0);
	}

	public static boolean queryBooleanValue(String key) {
		return sp().getBoolean(key, false);
	}
}
