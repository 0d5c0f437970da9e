/*
 * Singleton whose showAd shows no ad, only logging.
 */
package com.lannelix.secretalbum.utils;

import android.app.Activity;
import android.util.Log;

/**
 * STAND-IN for the ad service, which is not rebuilt here: it shows no ad, and only logs that it
 * was asked for one.
 */
public class AdManager {

	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance() {
		return INSTANCE;
	}

	public void showAd(Activity activity) {
		Log.i("AdManager", "ad service stand-in: no ad shown in " + activity.getClass().getSimpleName());
	}
}
