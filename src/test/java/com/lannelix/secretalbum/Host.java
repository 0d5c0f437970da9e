/*
 * Static helpers that set up the app's surroundings for each test. setUp runs first. photo and
 * video then write files and insert their MediaStore rows. startApp runs MainActivity and, when it
 * launches the viewer, builds ImageSlidingActivity from the exact intent it sent. startWithMedia
 * chains these for the usual four items, and tearDown shuts the provider setUp registered, so each
 * setUp is paired with a tearDown.
 */
package com.lannelix.secretalbum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lannelix.secretalbum.activities.ImageSlidingActivity;
import com.lannelix.secretalbum.activities.MainActivity;
import com.lannelix.secretalbum.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part, as README's start does it: grants the storage permission, registers the media
 * stand-in, makes photos and videos on external storage and enters them in the media database
 * as the phone's scanner would, then starts the app and follows it into the viewer.
 */
public class Host {

	/**
	 * Set by setUp and shut by tearDown.
	 */
	private static MediaStoreProvider mediaStore;

	public static void setUp() {
		// Granted before MainActivity starts, so its permission check passes and it opens the
		// viewer straight away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers MediaStoreProvider under MediaStore's authority, so the app's MediaStore
		// queries and Host's inserts both reach it.
		mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// FileProvider keeps its roots for the process; each test has its own external storage.
		try {
			// Reaches FileProvider's private static cache of roots so it can be emptied.
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			// A missing field fails the setup at once rather than letting later URIs point at an
			// old storage folder.
			throw new IllegalStateException(e);
		}
	}

	public static void tearDown() {
		mediaStore.shutdown();
	}

	/**
	 * A small picture at folder/name under external storage, in MediaStore's images.
	 */
	public static File photo(String folder, String name, int color) throws IOException {
		File file = file(folder, name);
		// 64 wide by 48 high in one colour; the unequal sides show when a rotation swaps them.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Photos get only DATA and DATE_TAKEN, from scan.
		scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, new ContentValues());
		return file;
	}

	/**
	 * A video file at folder/name under external storage, in MediaStore's videos with the
	 * duration and resolution that the scanner would read from it.
	 */
	public static File video(String folder, String name) throws IOException {
		File file = file(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		// 2500 bytes with no real video data, so no frame can be read from it.
		out.write(new byte[2500]);
		out.close();
		ContentValues values = new ContentValues();
		// The values MainActivity reads into duration and resolution: 4000 ms and 320x240.
		values.put(MediaStore.Video.Media.DURATION, 4000L);
		values.put(MediaStore.Video.Media.RESOLUTION, "320x240");
		scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values);
		return file;
	}

	private static File file(String folder, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// Creates any missing folders in the chain; an existing folder is left as it is.
		dir.mkdirs();
		return new File(dir, name);
	}

	private static void scan(Uri table, File file, ContentValues values) {
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		// DATE_TAKEN is the file's modification time in milliseconds, the unit the details screen
		// uses for Taken.
		values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
		// The table given, images or videos, decides the media type MainActivity assigns to the
		// row.
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	/**
	 * Starts MainActivity and, where it opens the viewer, the viewer; null where it opens none.
	 */
	public static ImageSlidingActivity startApp() {
		// setup runs create through resume, so onCreate's permission check and openViewer happen
		// here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity takes the intent off the queue; null means MainActivity started
		// nothing, as with no media.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		// Building from the same intent gives the viewer the position extra MainActivity set.
		return Robolectric.buildActivity(ImageSlidingActivity.class, next).setup().get();
	}

	/**
	 * The usual start: three photos in two folders and one video.
	 */
	public static ImageSlidingActivity startWithMedia() throws IOException {
		// setUp runs here, so callers of startWithMedia only call tearDown afterwards.
		setUp();
		// Rows are entered in this order and the viewer shows IMG_1, IMG_2, IMG_3, then VID_1
		// after all the photos.
		photo("DCIM/Camera", "IMG_1.png", Color.RED);
		photo("DCIM/Camera", "IMG_2.png", Color.GREEN);
		photo("Pictures/Trips", "IMG_3.png", Color.BLUE);
		video("DCIM/Camera", "VID_1.mp4");
		return startApp();
	}
}
