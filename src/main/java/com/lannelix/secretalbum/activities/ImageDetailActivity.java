/*
 * Shows one photo's or video's properties as plain text. The text is built only from the extras
 * the viewer put in the starting intent, and nothing is read back from MediaStore. Leaving the
 * screen restores the viewer's top bar directly and reports RESULT_OK, so the viewer can restore
 * the rest.
 */
package com.lannelix.secretalbum.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The properties of one photo or video, as the viewer hands them over.
 */
public class ImageDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		File file = new File(intent.getStringExtra("imagepath"));
		// A single TextView built in code is the whole screen, and no layout resource is used.
		TextView detailsView = new TextView(this);
		detailsView.setPadding(32, 32, 32, 32);
		// createdate is MediaStore's DATE_TAKEN, in milliseconds; addeddate is DATE_MODIFIED, in
		// seconds.
		detailsView.setText("Name: " + file.getName()
				+ "\nFolder: " + file.getParent()
				+ "\nType: " + (intent.getStringExtra("albumtype").equals("1") ? "Video" : "Photo")
				+ "\nResolution: " + intent.getStringExtra("resolution")
				+ "\nRotation: " + intent.getIntExtra("rotate", 0)
				+ "\nTaken: " + formatDate(intent.getStringExtra("createdate"), 1)
				+ "\nModified: " + formatDate(intent.getStringExtra("addeddate"), 1000));
		setContentView(detailsView);
	}

	/**
	 * Turns a count of units since the epoch into the locale's date and time. millisPerUnit is 1
	 * for milliseconds and 1000 for seconds, so "1500" with 1000 becomes 1,500,000 ms. A missing
	 * or non-numeric value makes Long.parseLong throw NumberFormatException, and the line then
	 * shows as empty.
	 */
	private String formatDate(String value, long millisPerUnit) {
		try {
			return DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(value) * millisPerUnit));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * The viewer hid both of its bars for this screen; it shows the bottom one again on RESULT_OK,
	 * and this shows the top one.
	 */
	@Override
	public void onBackPressed() {
		ImageSlidingActivity.backLayout.setVisibility(View.VISIBLE);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
