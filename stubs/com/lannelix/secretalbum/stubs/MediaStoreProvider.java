/*
 * Keeps image and video rows in two SQLite tables; insert derives missing title, bucket and date
 * fields from the _data path, and query limits row URIs to their _id.
 */
package com.lannelix.secretalbum.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * STAND-IN for the phone's media database (authority "media"), which is the host's part: one
 * SQLite table for images and one for video, under MediaStore's content URIs. It keeps what it is
 * given and fills in, as the phone does, what it computes from the file. The app's manifest does
 * not declare it; the start and the tests register it with Robolectric.setupContentProvider.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final int TABLE = 1;
	private static final int ROW = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (String table : new String[]{"images", "video"}) {
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + table + "/media", TABLE);
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + table + "/media/#", ROW);
		}
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : new String[]{"images", "video"}) {
					db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
							+ " title TEXT, datetaken INTEGER, date_modified INTEGER, bucket_display_name TEXT,"
							+ " bucket_id TEXT, orientation INTEGER, duration INTEGER, resolution TEXT)");
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The table that a URI such as content://media/external/images/media[/ID] names.
	 */
	private String table(Uri uri) {
		if (MATCHER.match(uri) == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (MATCHER.match(uri) == ROW) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
		File folder = file.getParentFile();
		String name = file.getName();
		putIfAbsent(row, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		putIfAbsent(row, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
		putIfAbsent(row, MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase().hashCode()));
		putIfAbsent(row, MediaStore.MediaColumns.DATE_MODIFIED, String.valueOf(file.lastModified() / 1000));
		long id = helper.getWritableDatabase().insert(table(uri), null, row);
		return ContentUris.withAppendedId(uri, id);
	}

	private void putIfAbsent(ContentValues row, String column, String value) {
		if (!row.containsKey(column)) {
			row.put(column, value);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The id of a row URI is ignored here, unlike MediaStore, which acts on that row only; the
		// same holds for update.
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	/**
	 * The host calls this when it is done with the provider.
	 */
	@Override
	public void shutdown() {
		helper.close();
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type in this stub, unlike MediaStore, which reports one for its URIs.
		return null;
	}
}
