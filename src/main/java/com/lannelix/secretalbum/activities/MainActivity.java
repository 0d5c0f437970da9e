/*
 * Entry point that gets storage permission and reads every photo and video row from MediaStore
 * into MediaItems, keeping the rotation already stored for each photo. It writes the fresh photo
 * and video lists back as JSON, then hands photos-then-videos to ImageSlidingActivity through its
 * static setter before starting it at position 0. It finishes itself either way, and with no media
 * it shows a toast instead of the viewer. The stored photo list is read before it is overwritten,
 * which is what carries rotations from one start to the next.
 */
package com.lannelix.secretalbum.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannelix.secretalbum.models.MediaItem;
import com.lannelix.secretalbum.utils.SharedPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: reads every photo and video from MediaStore, stores both lists and opens the
 * viewer on them, photos first.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it.
	 */
	private static final int STORAGE_REQUEST = 1;
	/**
	 * READ comes first and WRITE second, and the check in onCreate looks only at WRITE.
	 */
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	Gson gson = new Gson();
	/**
	 * Gson needs the full generic type to turn the stored JSON back into MediaItem objects rather
	 * than maps.
	 */
	Type listType = new TypeToken<List<MediaItem>>(){}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only WRITE is checked; once it is granted, READ is not asked for separately.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			openViewer();
		} else {
			ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, which Android delivers when the request is interrupted, counts as
		// refused. Otherwise every permission in the result must be granted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			openViewer();
		} else {
			Toast.makeText(getApplicationContext(), "Storage permission is needed to show photos and videos",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void openViewer() {
		ArrayList<MediaItem> storedImages = new ArrayList<MediaItem>();
		// The stored list is "" until first saved, and that string is never passed to Gson.
		// storedImages then stays empty, so every photo starts at rotation 0.
		if (!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
			storedImages = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);
		}
		ArrayList<MediaItem> photos = readMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0", storedImages);
		ArrayList<MediaItem> videos = readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1", storedImages);
		// Both lists are rewritten on every start, so paths MediaStore no longer reports drop out,
		// along with their rotations.
		SharedPrefs.setImageList(getApplicationContext(), gson.toJson(photos));
		SharedPrefs.setVideoList(getApplicationContext(), gson.toJson(videos));
		// Photos come first and videos after, so with three photos and one video the video is
		// position 3.
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>(photos);
		mediaItems.addAll(videos);
		if (mediaItems.isEmpty()) {
			Toast.makeText(getApplicationContext(), "No photos or videos found", Toast.LENGTH_SHORT).show();
		} else {
			// The list travels through a static setter, not the intent; the intent extra carries
			// only the start position.
			ImageSlidingActivity.setMediaItems(mediaItems);
			Intent intent = new Intent(MainActivity.this, ImageSlidingActivity.class);
			intent.putExtra("position", 0);
			startActivity(intent);
		}
		// Runs on both branches, so MainActivity is never left under the viewer or on screen with
		// nothing to show.
		finish();
	}

	/**
	 * Type "0" reads photos, which take the rotation stored for their path; "1" reads videos
	 * with their duration and resolution.
	 */
	private ArrayList<MediaItem> readMedia(Uri uri, String mediaType, ArrayList<MediaItem> storedImages) {
		// Only "1" means video; any other type is read as photos.
		boolean video = mediaType.equals("1");
		String[] projection = {
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.MediaColumns.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION};
		ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
		// Photos ask only for the first six columns, so columns 6 and 7 are read only in the video
		// branch below.
		Cursor cursor = getContentResolver().query(uri, video ? projection : Arrays.copyOf(projection, 6),
				null, null, null);
		// query can return null when the provider cannot be reached; that gives an empty list
		// rather than an exception.
		if (cursor == null) {
			return mediaItems;
		}
		while (cursor.moveToNext()) {
			MediaItem mediaItem = new MediaItem();
			// Column indexes follow the projection order above.
			mediaItem.setPath(cursor.getString(0));
			mediaItem.setTitle(cursor.getString(1));
			mediaItem.setDateTaken(cursor.getString(2));
			mediaItem.setDateModified(cursor.getString(3));
			mediaItem.setBucketName(cursor.getString(4));
			mediaItem.setBucketId(cursor.getString(5));
			mediaItem.setMediaType(mediaType);
			if (video) {
				mediaItem.setDuration(cursor.getString(6));
				mediaItem.setResolution(cursor.getString(7));
			} else {
				// indexOf works because MediaItem.equals compares paths only. This fresh item,
				// which carries the path, finds the stored entry for the same file and copies its
				// rotation. A path not in the stored list gets 0.
				int index = storedImages.indexOf(mediaItem);
				mediaItem.setRotation(index == -1 ? 0 : storedImages.get(index).getRotation());
				mediaItem.setResolution("");
			}
			mediaItems.add(mediaItem);
		}
		cursor.close();
		return mediaItems;
	}
}
