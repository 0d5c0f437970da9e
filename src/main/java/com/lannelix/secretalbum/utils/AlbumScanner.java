/*
 * Builds the album choices from two sources and finds SD-card mount points. getAlbumFolders first
 * walks MediaStore's image table and then its video table, keeping the first row per parent
 * folder. It then appends empty subfolders of the storage roots, which are stored in SharedPrefs
 * as a JSON list of strings. Empty folders have no MediaStore rows to be found by, which is why
 * the folders themselves are listed. getSdCardPaths reads the kernel's mount table.
 */
package com.lannelix.secretalbum.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannelix.secretalbum.models.AlbumFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the albums that photos and videos can be moved or copied to, and the SD cards that new
 * albums can be made on.
 */
public class AlbumScanner {

	/**
	 * Prefix that marks a mount point as an SD card here, matched with startsWith on a line's
	 * second field.
	 */
	private static final String SD_CARD_MOUNTS = "/mnt/media_rw/";

	/**
	 * The mount points of removable SD cards, such as /mnt/media_rw/XYZ, as /proc/mounts lists
	 * them; empty where there are none.
	 */
	public ArrayList<String> getSdCardPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// /proc/mounts separates fields by single spaces (device, mount point, type,
				// options and so on), so fields[1] is the mount point.
				String[] fields = line.split(" ");
				// contains keeps a mount point listed on several lines only once.
				if (fields.length > 1 && fields[1].startsWith(SD_CARD_MOUNTS) && !paths.contains(fields[1])) {
					paths.add(fields[1]);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paths;
	}

	/**
	 * One album per folder that MediaStore holds photos or videos in, with the path of one of its
	 * files; then each empty folder under the saved storage roots, with its own path.
	 */
	public ArrayList<AlbumFolder> getAlbumFolders(Context context) {
		ArrayList<AlbumFolder> albumFolders = new ArrayList<AlbumFolder>();
		ArrayList<String> folders = new ArrayList<String>();
		String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		// Images are scanned before videos, so a folder holding both takes its name and sample
		// path from its first photo row.
		for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				continue;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Grouping is by the file's parent directory, not by BUCKET_ID, while the album
				// name still comes from the row's bucket display name.
				String folder = new File(path).getParent();
				// The first row seen for a folder decides that album's name and sample path, and
				// later rows for the same folder are skipped.
				if (!folders.contains(folder)) {
					folders.add(folder);
					albumFolders.add(new AlbumFolder(cursor.getString(1), path));
				}
			}
			cursor.close();
		}
		// Nothing is added until some storage roots have been saved; the setting is "" before
		// that.
		if (!SharedPrefs.getStoragePaths(context).equals("")) {
			List<String> roots = new Gson().fromJson(SharedPrefs.getStoragePaths(context),
					new TypeToken<List<String>>(){}.getType());
			for (String root : roots) {
				File[] albums = new File(root).listFiles();
				// listFiles gives null when the root is missing or not a directory, and that root
				// is skipped.
				if (albums == null) {
					continue;
				}
				for (File album : albums) {
					// Only directories with no entries at all count here, so a folder holding just
					// a subfolder or a hidden file is not added.
					if (album.isDirectory() && album.list().length == 0) {
						albumFolders.add(new AlbumFolder(album.getName(), album.getPath()));
					}
				}
			}
		}
		return albumFolders;
	}
}
