/*
 * Typed access to the private "cache" SharedPreferences file through the application context, so
 * SopApplication.onCreate must have run first. Writes use commit, so they are on disk when put,
 * remove or clearAll returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.sopcast.android.SopApplication;

// CacheUtil.java SharedPreferences 存取
public class CacheUtil {
	public static long timeOffset = 0; // 服务器时间与本地时间之差(毫秒)

	public static SharedPreferences prefs() {
		return SopApplication.getAppContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defValue) {
		Object value = prefs().getAll().get(key);
		// The cast is unchecked: a stored value whose type differs from defValue fails with
		// ClassCastException where the result is used, e.g. getInt on a stored string.
		return value == null ? defValue : (T) value;
	}

	public static <T> void put(String key, T value) {
		SharedPreferences.Editor editor = prefs().edit();
		// Only Integer, Boolean and String values are stored; any other non-null type fails the
		// String cast.
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		editor.commit();
	}

	public static int getInt(String key, int defValue) {
		return get(key, defValue);
	}

	public static void putInt(String key, int value) {
		put(key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return get(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	public static void clearAll() {
		prefs().edit().clear().commit();
	}
}
