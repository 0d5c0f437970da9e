/*
 * Wrapper over the private "secretalbum" preferences file holding three JSON strings under fixed
 * keys. Callers serialize and parse with Gson themselves. Reads default to "", which callers check
 * before parsing, and each write replaces the whole string.
 */
package com.lannelix.secretalbum.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored JSON lists: photos, videos and the album storage roots. Each is "" until set.
 */
public class SharedPrefs {

	private static final String FILE = "secretalbum";
	private static final String IMAGE_LIST = "image_list";
	private static final String VIDEO_LIST = "video_list";
	private static final String STORAGE_PATHS = "storage_paths";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		// The "" default lets callers test for a missing list with equals("") instead of a null
		// check.
		return prefs(context).getString(key, "");
	}

	private static void set(Context context, String key, String value) {
		// apply updates the in-memory values at once, so the next get sees the new list even
		// before it reaches disk.
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getImageList(Context context) {
		return get(context, IMAGE_LIST);
	}

	public static void setImageList(Context context, String json) {
		set(context, IMAGE_LIST, json);
	}

	public static String getVideoList(Context context) {
		return get(context, VIDEO_LIST);
	}

	public static void setVideoList(Context context, String json) {
		set(context, VIDEO_LIST, json);
	}

	public static String getStoragePaths(Context context) {
		return get(context, STORAGE_PATHS);
	}

	public static void setStoragePaths(Context context, String json) {
		set(context, STORAGE_PATHS, json);
	}
}
