/*
 * Reads and writes int settings in the private "settings" preferences file, returning 3 for any
 * key never written. mediaChanged is a process-wide flag for other screens to read, and nothing in
 * this class sets or clears it.
 */
package com.lannelix.secretalbum.utils;

import android.content.Context;

/**
 * The app's settings. The slideshow interval, "param_valid_slideshow_interval", is in seconds.
 */
public class AppSettings {

	/**
	 * Set when a photo or video was deleted, copied or moved.
	 */
	public static boolean mediaChanged;

	private static final String FILE = "settings";
	private static final int DEFAULT_SLIDESHOW_INTERVAL = 3;

	public static int getInt(Context context, String key) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, DEFAULT_SLIDESHOW_INTERVAL);
	}

	public static void setInt(Context context, String key, int value) {
		// apply writes to disk in the background, but a read in the same process right after
		// already sees the new value.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
}
