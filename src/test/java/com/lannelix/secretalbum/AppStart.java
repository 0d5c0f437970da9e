/*
 * Prints, rather than asserts, what the viewer shows after the usual start: the name on screen,
 * the page count and whether the rotate control is visible. With Host's three photos and one video
 * these come out as IMG_1.png, 4 and true, the values ViewerTest asserts.
 */
package com.lannelix.secretalbum;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannelix.secretalbum.activities.ImageSlidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start: runs the app under Robolectric, its host, and prints what the viewer shows.
 * Not a test: Surefire runs it only when named, with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ImageSlidingActivity viewer = Host.startWithMedia();
		// The pager's adapter count is the number of pages the viewer built.
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		System.out.println("== Secret Album, started by MainActivity ==");
		System.out.println("name shown:   " + ((TextView) viewer.findViewById(R.id.tvPhotoName)).getText());
		System.out.println("pages:        " + pager.getAdapter().getCount());
		System.out.println("Rotate shown: " + (viewer.findViewById(R.id.lout_rotate).getVisibility() == View.VISIBLE));
	}
}
