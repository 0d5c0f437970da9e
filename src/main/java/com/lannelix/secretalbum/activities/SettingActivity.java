/*
 * Edits the slideshow interval stored by AppSettings. The field opens with the saved value, or 3
 * when none is saved. Save writes the value only when it parses to a whole number of at least 1,
 * then closes the screen. Any other input shows a toast and keeps the screen open with the old
 * value still saved.
 */
package com.lannelix.secretalbum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannelix.secretalbum.R;
import com.lannelix.secretalbum.utils.AppSettings;

/**
 * Sets the slideshow interval, in whole seconds.
 */
public class SettingActivity extends AppCompatActivity {

	EditText intervalEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		intervalEdit = findViewById(R.id.etInterval);
		intervalEdit.setText("" + AppSettings.getInt(getApplicationContext(), "param_valid_slideshow_interval"));
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starting at 0 lets unparseable text fall into the same refusal as 0 and
				// negatives, so "0", "-2", "" and "1.5" are all refused.
				int seconds = 0;
				try {
					seconds = Integer.parseInt(intervalEdit.getText().toString());
				} catch (NumberFormatException e) {
					// empty, or too long: nothing is saved
				}
				if (seconds < 1) {
					Toast.makeText(getApplicationContext(), "Enter the interval in whole seconds, at least 1",
							Toast.LENGTH_SHORT).show();
				} else {
					AppSettings.setInt(getApplicationContext(), "param_valid_slideshow_interval", seconds);
					finish();
				}
			}
		});
	}
}
