/*
 * Robolectric tests that each start the app with Host's four items and drive the viewer through
 * its controls. Each then checks the file on external storage, its MediaStore row, the stored JSON
 * lists and what the viewer shows. Before each test the pages are IMG_1.png, IMG_2.png, IMG_3.png
 * and VID_1.mp4, in that order, and after each test the provider is shut. Helpers wrap the
 * repeated steps: clicking a popup item, reading a chooser's wrapped intent, picking an album,
 * confirming delete, and counting MediaStore rows or stored paths.
 */
package com.lannelix.secretalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannelix.secretalbum.activities.ImageDetailActivity;
import com.lannelix.secretalbum.activities.ImageSlidingActivity;
import com.lannelix.secretalbum.activities.MainActivity;
import com.lannelix.secretalbum.activities.SettingActivity;
import com.lannelix.secretalbum.models.MediaItem;
import com.lannelix.secretalbum.utils.AppSettings;
import com.lannelix.secretalbum.utils.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One test a job of the viewer, started as README's start does, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/**
	 * The application context, used for the content resolver and SharedPrefs.
	 */
	private Context context;
	/**
	 * External storage root under which Host made DCIM/Camera and Pictures/Trips.
	 */
	private File storage;
	/**
	 * Replaced by tests that start the app or the viewer again, so the helpers always act on the
	 * newest viewer.
	 */
	private ImageSlidingActivity viewer;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		storage = Environment.getExternalStorageDirectory();
		// Every test begins from a fresh Host setup, with permission granted and four items in
		// MediaStore.
		viewer = Host.startWithMedia();
	}

	@After
	public void stop() {
		Host.tearDown();
	}

	private ViewPager pager() {
		return (ViewPager) viewer.findViewById(R.id.pager);
	}

	private String nameShown() {
		return ((TextView) viewer.findViewById(R.id.tvPhotoName)).getText().toString();
	}

	private void swipeTo(int position) {
		// Changes the page without a touch gesture; the shown name and the rotate control follow
		// it, as the tests check.
		pager().setCurrentItem(position);
	}

	private void click(int id) {
		// performClick runs the view's click listener directly.
		viewer.findViewById(id).performClick();
	}

	/**
	 * Opens the More popup on the current page and returns the menu item, clicked once.
	 */
	private MenuItem popup(int itemId) {
		// lout_setting is the More button, and the newest popup is the one it just opened.
		click(R.id.lout_setting);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(itemId);
		// Calls the item listener directly, as a tap on that item would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		return item;
	}

	private Intent chooserTarget() {
		// Takes the next started intent off the queue, so each chooser is read only once.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual request is wrapped inside the chooser as EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private AlertDialog latestDialog() {
		// The move, rename and add-album dialogs are framework AlertDialogs; the delete
		// confirmation is found through ShadowDialog instead.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Picks the album in the open move dialog and taps OK.
	 */
	private void sendToAlbum(String name) {
		AlertDialog dialog = latestDialog();
		// Rows are matched by the text of fresh getView calls, so the index found is the adapter's
		// own position.
		ListView list = (ListView) dialog.findViewById(R.id.listAlbum);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((CheckedTextView) list.getAdapter().getView(i, null, list)).getText().equals(name)) {
				// Selects the row as a click would, with no row view passed.
				list.performItemClick(null, i, i);
				// OK then acts on the album just picked.
				dialog.findViewById(R.id.tvOkay).performClick();
				return;
			}
		}
		// Reached only when no row carries that name.
		throw new AssertionError("no album " + name);
	}

	/**
	 * Taps Delete, then the confirmation's button; the dialog hands the tap on through the looper.
	 */
	private void confirmDelete(int button) {
		// Delete opens a support-library AlertDialog, found through ShadowDialog; getButton takes
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		click(R.id.lout_delete);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// idle runs every task queued on the main looper, so the delete has finished before the
		// checks that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rows(Uri table, File file) {
		// Selects rows whose DATA column equals the file's path: 1 means the row is there, 0 that
		// it is gone.
		Cursor cursor = context.getContentResolver().query(table, null,
				MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private List<MediaItem> stored(String json) {
		// Parses a stored JSON list with the same type MainActivity uses to read it.
		return new Gson().fromJson(json, new TypeToken<List<MediaItem>>(){}.getType());
	}

	private List<String> storedPaths(String json) {
		List<String> paths = new ArrayList<String>();
		for (MediaItem item : stored(json)) {
			paths.add(item.getPath());
		}
		return paths;
	}

	private MediaItem storedImage(int index) {
		// The stored photo list keeps MediaStore order, so index 0 stays IMG_1's entry even after
		// it is moved or renamed.
		return stored(SharedPrefs.getImageList(context)).get(index);
	}

	private File file(String path) {
		return new File(storage, path);
	}

	// 1. Start
	@Test
	public void startOpensViewerOnPhotosThenVideos() {
		// Three photos and one video give four pages.
		assertEquals(4, pager().getAdapter().getCount());
		String[] names = {"IMG_1.png", "IMG_2.png", "IMG_3.png", "VID_1.mp4"};
		for (int i = 0; i < names.length; i++) {
			// Photos come first, in the order Host entered them, then the video.
			assertEquals(names[i], ImageSlidingActivity.mediaItems.get(i).getName());
		}
		// The video keeps type "1" from the video table.
		assertEquals("1", ImageSlidingActivity.mediaItems.get(3).getMediaType());
		// Start wrote both lists: three photo entries and one video entry.
		assertEquals(3, storedPaths(SharedPrefs.getImageList(context)).size());
		assertEquals(1, storedPaths(SharedPrefs.getVideoList(context)).size());
	}

	@Test
	public void startWithoutMediaShowsToastAndNoViewer() {
		// Emptying both tables leaves MainActivity nothing to show.
		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
		// startApp gives null because MainActivity started no activity.
		assertNull(Host.startApp());
		assertEquals("No photos or videos found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startAsksForStorageAndFinishesWhenRefused() {
		// Only WRITE is denied, the one permission MainActivity checks.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 1 of the requested array is WRITE, and READ is index 0.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
		// Robolectric records the permission request as a started activity with this action.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		// The refusal is delivered by hand; request code 1 is STORAGE_REQUEST.
		main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(main.isFinishing());
		// The request intent was taken by the check above, so null here means no viewer was
		// started after the refusal.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Storage permission is needed to show photos and videos", ShadowToast.getTextOfLatestToast());
	}

	// 2. View and swipe
	@Test
	public void nameFollowsPageAndRotateShowsForPhotosOnly() {
		// Page 0 is a photo, so the rotate control is shown.
		assertEquals("IMG_1.png", nameShown());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.lout_rotate).getVisibility());
		// Hands the current list over again, as MainActivity does, before building a second
		// viewer.
		ImageSlidingActivity.setMediaItems(ImageSlidingActivity.mediaItems);
		// Position 3 opens straight on the video.
		Intent atVideo = new Intent(context, ImageSlidingActivity.class).putExtra("position", 3);
		viewer = Robolectric.buildActivity(ImageSlidingActivity.class, atVideo).setup().get();
		assertEquals("VID_1.mp4", nameShown());
		assertEquals(View.GONE, viewer.findViewById(R.id.lout_rotate).getVisibility());
		// Swiping to a photo shows rotate again, and swiping to the video hides it with GONE.
		swipeTo(1);
		assertEquals("IMG_2.png", nameShown());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.lout_rotate).getVisibility());
		swipeTo(3);
		assertEquals("VID_1.mp4", nameShown());
		assertEquals(View.GONE, viewer.findViewById(R.id.lout_rotate).getVisibility());
	}

	@Test
	public void pagesShowPhotoTurnedByRotationAndVideoPlaceholder() {
		// Set on the viewer's item before the page is built, since the page reads the rotation
		// when it is made.
		ImageSlidingActivity.mediaItems.get(0).setRotation(90);
		// A throwaway container is enough, and instantiateItem adds the view to it.
		ImageView photo = (ImageView) pager().getAdapter().instantiateItem(new FrameLayout(viewer), 0);
		Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// Host's photo is 64 wide and 48 high, so a 48 by 64 bitmap shows it was turned by 90
		// degrees and not scaled down.
		assertEquals(48, bitmap.getWidth());
		assertEquals(64, bitmap.getHeight());
		// Host's video file holds no real video data, so no frame is read and the placeholder is
		// expected.
		ImageView video = (ImageView) pager().getAdapter().instantiateItem(new FrameLayout(viewer), 3);
		// getCreatedFromResId shows the drawable came from the placeholder resource.
		assertEquals(R.drawable.video_placeholder, shadowOf(video.getDrawable()).getCreatedFromResId());
	}

	// 3. Back
	@Test
	public void backButtonAndBackKeyFinishWithOkAndAskForAnAdOnce() throws Exception {
		// The on-screen back arrow finishes with RESULT_OK.
		click(R.id.ivBack);
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

		// adShown is static and survives between viewers, so it is reset and the log cleared
		// before counting.
		ImageSlidingActivity.adShown = false;
		ShadowLog.clear();
		// Two fresh viewers, each left by a full back key press, down then up.
		for (int i = 0; i < 2; i++) {
			viewer = Host.startApp();
			viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(viewer.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		}
		// Across both backs exactly one AdManager log entry is expected.
		assertEquals(1, ShadowLog.getLogsForTag("AdManager").size());
	}

	// 4. Share
	@Test
	public void shareSendsContentUriOfPhotoOrVideo() {
		click(R.id.lout_share);
		Intent send = chooserTarget();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file goes out as a content URI under the app's provider authority, not as a file
		// URI.
		assertEquals("content", stream.getScheme());
		assertEquals("com.lannelix.secretalbum.provider", stream.getAuthority());
		swipeTo(3);
		click(R.id.lout_share);
		assertEquals("video/*", chooserTarget().getType());
	}

	// 5. Rotate
	@Test
	public void rotateCyclesAndIsStoredAndKeptOnNextStart() {
		swipeTo(1);
		// Each tap adds 90 degrees and wraps after 270, so five taps give 90, 180, 270, 0 and 90.
		for (int expected : new int[]{90, 180, 270, 0, 90}) {
			click(R.id.lout_rotate);
			assertEquals(expected, ImageSlidingActivity.mediaItems.get(1).getRotation());
			// Stored entry 1 is still IMG_2, and it holds the same rotation after every tap.
			assertEquals(file("DCIM/Camera/IMG_2.png").getPath(), storedImage(1).getPath());
			assertEquals(expected, storedImage(1).getRotation());
		}
		// A second start rebuilds the lists from MediaStore. readMedia copies the stored rotation
		// by path, so IMG_2 keeps 90 and IMG_1 stays 0.
		viewer = Host.startApp();
		assertEquals(90, ImageSlidingActivity.mediaItems.get(1).getRotation());
		assertEquals(0, ImageSlidingActivity.mediaItems.get(0).getRotation());
	}

	// 6. Move
	@Test
	public void moveTakesPhotoAndVideoToChosenAlbum() {
		// Rotated first so the test can see the rotation follow the file to its new path.
		click(R.id.lout_rotate);
		click(R.id.lout_move);
		// Trips is offered because IMG_3 lives there.
		sendToAlbum("Trips");
		File moved = file("Pictures/Trips/IMG_1.png");
		assertTrue(moved.exists());
		assertFalse(file("DCIM/Camera/IMG_1.png").exists());
		// The MediaStore row moves with the file: one row at the new path and none at the old.
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, moved));
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/IMG_1.png")));
		// The stored entry keeps its place and rotation but takes the new path.
		assertEquals(moved.getPath(), storedImage(0).getPath());
		assertEquals(90, storedImage(0).getRotation());
		// The moved item leaves this viewer, so four pages become three.
		assertEquals(3, pager().getAdapter().getCount());
		// equals compares paths, so this shows no viewer item has the new path.
		assertFalse(ImageSlidingActivity.mediaItems.contains(storedImage(0)));
		assertEquals("Photo/Video moved to Trips", ShadowToast.getTextOfLatestToast());

		// After the move the pages are IMG_2, IMG_3 and VID_1, so page 2 is the video.
		swipeTo(2);
		click(R.id.lout_move);
		sendToAlbum("Trips");
		File movedVideo = file("Pictures/Trips/VID_1.mp4");
		assertTrue(movedVideo.exists());
		assertFalse(file("DCIM/Camera/VID_1.mp4").exists());
		assertEquals(1, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, movedVideo));
		assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/VID_1.mp4")));
		// The video list's only entry now has the moved path.
		assertEquals(movedVideo.getPath(), storedPaths(SharedPrefs.getVideoList(context)).get(0));
		// Three pages become two.
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals("Photo/Video moved to Trips", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveToAFolderThatIsGoneKeepsThePhoto() {
		// Deleting the files leaves IMG_3's MediaStore row, so Trips is still offered although its
		// folder is gone.
		File trips = file("Pictures/Trips");
		new File(trips, "IMG_3.png").delete();
		trips.delete();
		click(R.id.lout_move);
		sendToAlbum("Trips");
		File first = file("DCIM/Camera/IMG_1.png");
		// The photo stays where it was, with its row, and the viewer keeps all four pages.
		assertTrue(first.exists());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first));
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals("Failed to move file", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Rename, move, rotate, copy and delete while no photo or video list is stored yet.
	 */
	@Test
	public void jobsBeforeAnyListIsStoredKeepTheListsReadable() {
		// Both lists go back to the empty value they have before any start wrote them.
		SharedPrefs.setImageList(context, "");
		SharedPrefs.setVideoList(context, "");
		popup(R.id.menu_rename);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.etPhotoName)).setText("Beach");
		dialog.findViewById(R.id.tvSave).performClick();
		// The shown name keeps the .png extension.
		assertEquals("Beach.png", nameShown());
		click(R.id.lout_move);
		sendToAlbum("Trips");
		click(R.id.lout_rotate);
		// The rotation reaches stored entry 0 even though the list began empty.
		assertEquals(90, storedImage(0).getRotation());

		// Three pages remain after the move, so page 2 is VID_1.
		swipeTo(2);
		// Copies the video to Trips and then deletes the original, and the copy must outlive the
		// delete.
		popup(R.id.menu_copy);
		sendToAlbum("Trips");
		confirmDelete(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file("DCIM/Camera/VID_1.mp4").exists());
		assertTrue(file("Pictures/Trips/VID_1.mp4").exists());
	}

	// 7. Copy
	@Test
	public void copyAddsFileRowAndEntryAndRefusesItsOwnFolder() {
		// Copy opens the same album dialog, and Trips is picked as for a move.
		popup(R.id.menu_copy);
		sendToAlbum("Trips");
		File copy = file("Pictures/Trips/IMG_1.png");
		assertTrue(copy.exists());
		// Unlike a move, the original stays.
		assertTrue(file("DCIM/Camera/IMG_1.png").exists());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, copy));
		// The copy joins the stored photo list under its own path.
		assertTrue(storedPaths(SharedPrefs.getImageList(context)).contains(copy.getPath()));
		assertEquals("Photo/Video copied to Trips", ShadowToast.getTextOfLatestToast());
		// A copy does not change the viewer's page count.
		assertEquals(4, pager().getAdapter().getCount());

		popup(R.id.menu_copy);
		// With OK and no album picked the target stays the item's own folder, Camera, so the copy
		// is refused.
		latestDialog().findViewById(R.id.tvOkay).performClick();
		assertEquals("Photo/Video already exists to Camera", ShadowToast.getTextOfLatestToast());
	}

	// 8. Add album
	@Test
	public void addAlbumMakesFolderListsAndChecksItAndMovesThere() {
		click(R.id.lout_move);
		AlertDialog moveDialog = latestDialog();
		moveDialog.findViewById(R.id.tvAddAlbum).performClick();
		AlertDialog addDialog = latestDialog();
		// Saving with an empty name creates nothing, not even the parent folders.
		addDialog.findViewById(R.id.tvSave).performClick();
		// New albums are made under PhotoGallery/Pictures on external storage.
		File albums = file("PhotoGallery/Pictures");
		assertFalse(albums.exists());

		moveDialog.findViewById(R.id.tvAddAlbum).performClick();
		addDialog = latestDialog();
		((EditText) addDialog.findViewById(R.id.etAlbumName)).setText("Holiday");
		addDialog.findViewById(R.id.tvSave).performClick();
		File album = new File(albums, "Holiday");
		// A real, empty folder is made for the album.
		assertTrue(album.isDirectory());
		ListView list = (ListView) moveDialog.findViewById(R.id.listAlbum);
		// The new album is expected as the last row, and it is the checked one.
		int last = list.getAdapter().getCount() - 1;
		CheckedTextView row = (CheckedTextView) list.getAdapter().getView(last, null, list);
		assertEquals("Holiday", row.getText());
		assertTrue(row.isChecked());
		// Row 0 is no longer checked, so only the new album is chosen.
		assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());

		// OK moves the current photo into the new folder.
		moveDialog.findViewById(R.id.tvOkay).performClick();
		assertTrue(new File(album, "IMG_1.png").exists());
		assertEquals("Photo/Video moved to Holiday", ShadowToast.getTextOfLatestToast());
	}

	// 9. Delete
	@Test
	public void deleteYesRemovesFileRowAndEntryAndNoKeepsIt() {
		// No leaves the file and the pages as they are.
		confirmDelete(DialogInterface.BUTTON_NEGATIVE);
		File first = file("DCIM/Camera/IMG_1.png");
		assertTrue(first.exists());
		assertEquals(4, pager().getAdapter().getCount());

		// Yes removes the file, its MediaStore row and its stored entry.
		confirmDelete(DialogInterface.BUTTON_POSITIVE);
		assertFalse(first.exists());
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first));
		assertFalse(storedPaths(SharedPrefs.getImageList(context)).contains(first.getPath()));
		assertEquals(3, pager().getAdapter().getCount());
		// The next item, IMG_2, takes the freed page.
		assertEquals("IMG_2.png", nameShown());
		assertEquals("photo/video deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingTheLastItemFinishesWithOk() {
		// Starts on the video, the last page, and four deletes remove every item.
		swipeTo(3);
		for (int i = 0; i < 4; i++) {
			confirmDelete(DialogInterface.BUTTON_POSITIVE);
		}
		// With nothing left, the viewer finishes with RESULT_OK.
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// All three photo entries are gone from the stored list.
		assertTrue(storedPaths(SharedPrefs.getImageList(context)).isEmpty());
	}

	// 10. Properties
	@Test
	public void propertiesShowsDetailsAndLeavingBringsBothBarsBack() {
		swipeTo(1);
		// Rotated once, so the details show Rotation: 90.
		click(R.id.lout_rotate);
		popup(R.id.menu_properties);
		// Both the top bar and the bottom bar are hidden while the details screen is open.
		assertEquals(View.GONE, viewer.findViewById(R.id.lout_back).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.loutBottom).getVisibility());
		// The details screen is started for a result, and its intent is taken here and reused to
		// build it.
		Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
		MediaItem item = ImageSlidingActivity.mediaItems.get(1);
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, request).setup().get();
		// The details screen's only view is the TextView set as its content, the first child of
		// android.R.id.content.
		TextView details = (TextView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		String text = details.getText().toString();
		assertTrue(text, text.contains("Name: IMG_2.png"));
		assertTrue(text, text.contains("Folder: " + file("DCIM/Camera").getPath()));
		assertTrue(text, text.contains("Type: Photo"));
		assertTrue(text, text.contains("Rotation: 90"));
		DateFormat format = DateFormat.getDateTimeInstance();
		// Taken is read as milliseconds and Modified as seconds times 1000, matching formatDate's
		// two units.
		assertTrue(text, text.contains("Taken: " + format.format(new Date(Long.parseLong(item.getDateTaken())))));
		assertTrue(text, text.contains("Modified: "
				+ format.format(new Date(Long.parseLong(item.getDateModified()) * 1000))));

		// Back on the details screen shows the top bar again before finishing.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Delivers the result by hand, so the viewer's result handling brings the bottom bar back.
		shadowOf(viewer).receiveResult(request, shadowOf(detail).getResultCode(), null);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.lout_back).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.loutBottom).getVisibility());
	}

	// 11. Settings
	@Test
	public void settingsSavesIntervalAndRefusesEmptyField() {
		// Settings is started for a result, and the same intent builds the screen.
		popup(R.id.menu_setting);
		Intent request = shadowOf(viewer).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
		EditText interval = (EditText) settings.findViewById(R.id.etInterval);
		// 3 is the value shown when no interval is stored.
		assertEquals("3", interval.getText().toString());
		// An empty field is refused: the screen stays open and the stored value is still 3.
		interval.setText("");
		settings.findViewById(R.id.btnSave).performClick();
		assertFalse(settings.isFinishing());
		assertEquals("Enter the interval in whole seconds, at least 1", ShadowToast.getTextOfLatestToast());
		assertEquals(3, AppSettings.getInt(context, "param_valid_slideshow_interval"));
		// 5 is saved and the screen closes.
		interval.setText("5");
		settings.findViewById(R.id.btnSave).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(5, AppSettings.getInt(context, "param_valid_slideshow_interval"));
	}

	// 12. Set as wallpaper
	@Test
	public void setAsWallpaperAttachesPhotoUri() {
		// Wallpaper goes through a chooser wrapped around ATTACH_DATA.
		popup(R.id.menu_setwallpaper);
		Intent attach = chooserTarget();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		assertEquals("com.lannelix.secretalbum.provider", attach.getData().getAuthority());
		// The data URI names the current photo, IMG_1.
		assertTrue(attach.getData().getPath().endsWith("IMG_1.png"));
	}

	// 13. Edit
	@Test
	public void editedFileBecomesCurrentItemAndJoinsStoredList() throws Exception {
		// Edits the photo on page 1, IMG_2.
		swipeTo(1);
		popup(R.id.menu_ivEdit);
		// peek leaves the request in the queue for the next line, which takes it and checks
		// request code 500.
		Intent chooser = shadowOf(viewer).peekNextStartedActivityForResult().intent;
		assertEquals(500, shadowOf(viewer).getNextStartedActivityForResult().requestCode);
		Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// A new photo with its own MediaStore row serves as the editor's result.
		File edited = Host.photo("Pictures/Edited", "IMG_2_edit.png", Color.YELLOW);
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_id"}, MediaStore.MediaColumns.DATA + "=?", new String[]{edited.getPath()}, null);
		cursor.moveToFirst();
		// The result data is that row's content URI, built from its _id.
		Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
		cursor.close();
		shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(row));
		// Page 1 now shows the edited file, and the stored photo list has gained it.
		assertEquals(edited.getPath(), ImageSlidingActivity.mediaItems.get(1).getPath());
		assertTrue(storedPaths(SharedPrefs.getImageList(context)).contains(edited.getPath()));

		// An editor that wrote back to the item's own file: the picture is saved again as a new PNG.
		shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
		// The new name is the old base name, an underscore, digits and .png, in the same folder.
		File saved = new File(ImageSlidingActivity.mediaItems.get(1).getPath());
		assertTrue(saved.getName(), saved.getName().matches("IMG_2_edit_\\d+\\.png"));
		assertEquals(edited.getParent(), saved.getParent());
		assertTrue(saved.exists());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved));
		assertTrue(storedPaths(SharedPrefs.getImageList(context)).contains(saved.getPath()));
	}

	@Test
	public void editedPhotoThatCannotBeSavedAgainStaysAsItIs() throws Exception {
		// The new name adds a timestamp, which takes this one past the 255 bytes a file name has.
		File photo = Host.photo("DCIM/Camera", new String(new char[240]).replace('\0', 'a') + ".png", Color.CYAN);
		// Restarts so the long-named photo becomes a page.
		viewer = Host.startApp();
		// The long-named photo was entered after the other three, so it is page 3 and the video
		// moves to page 4.
		swipeTo(3);
		popup(R.id.menu_ivEdit);
		Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
		shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Saving again fails, so the item keeps its path.
		assertEquals(photo.getPath(), ImageSlidingActivity.mediaItems.get(3).getPath());
		// DCIM/Camera still holds only IMG_1, IMG_2, VID_1 and the long-named photo, so no file
		// was left behind.
		assertEquals(4, photo.getParentFile().list().length);
	}

	// 14. Slideshow
	@Test
	public void slideshowAdvancesEachIntervalStopsAtLastAndOnStop() {
		// Starting changes the item's title to Stop slideshow.
		MenuItem item = popup(R.id.menu_startslideshow);
		assertEquals("Stop slideshow", item.getTitle().toString());
		// At the default 3-second interval, successive 3-second steps give pages 0, 1, 2, 3 and 3,
		// so the show reaches the last page and stays there.
		for (int position : new int[]{0, 1, 2, 3, 3}) {
			idleSeconds(3);
			assertEquals(position, pager().getCurrentItem());
		}

		swipeTo(0);
		// The title reads Stop slideshow again, so reaching the last page ended the first run and
		// this click starts a new one.
		item = popup(R.id.menu_startslideshow);
		assertEquals("Stop slideshow", item.getTitle().toString());
		// Six seconds from page 0 reach page 1.
		idleSeconds(6);
		assertEquals(1, pager().getCurrentItem());
		// Clicking the same item again stops the show, and the title returns to Start slideshow.
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
		assertEquals("Start slideshow", item.getTitle().toString());
		// Thirty more seconds leave the pager where it stopped.
		idleSeconds(30);
		assertEquals(1, pager().getCurrentItem());
	}

	private void idleSeconds(int seconds) {
		// idleFor moves the main looper's clock forward and runs every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// 15. Rename
	@Test
	public void renameKeepsExtensionAndUpdatesMediaStoreAndStoredEntry() {
		popup(R.id.menu_rename);
		AlertDialog dialog = latestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.etPhotoName);
		// The rename field shows the name without its extension.
		assertEquals("IMG_1", name.getText().toString());
		name.setText("Beach");
		// Saving keeps .png, so Beach becomes Beach.png.
		dialog.findViewById(R.id.tvSave).performClick();
		File renamed = file("DCIM/Camera/Beach.png");
		assertTrue(renamed.exists());
		assertFalse(file("DCIM/Camera/IMG_1.png").exists());
		// The MediaStore row and the stored entry follow the new path.
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, renamed));
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/IMG_1.png")));
		assertEquals(renamed.getPath(), storedImage(0).getPath());
		assertEquals("Beach.png", nameShown());

		popup(R.id.menu_rename);
		dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.etPhotoName)).setText("no/such/folder");
		// A name with slashes points into folders that do not exist, so the rename fails.
		dialog.findViewById(R.id.tvSave).performClick();
		assertEquals("Failed to rename file", ShadowToast.getTextOfLatestToast());
		// The file and the viewer's item keep their old path.
		assertTrue(renamed.exists());
		assertEquals(renamed.getPath(), ImageSlidingActivity.mediaItems.get(0).getPath());
	}

	// 16. A video's popup
	@Test
	public void videoPopupHidesWallpaperSlideshowAndEdit() {
		// Popup items that a photo's popup shows and a video's hides.
		int[] photoOnly = {R.id.menu_setwallpaper, R.id.menu_startslideshow, R.id.menu_ivEdit};
		click(R.id.lout_setting);
		for (int id : photoOnly) {
			assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id).isVisible());
		}
		// Page 3 is the video.
		swipeTo(3);
		click(R.id.lout_setting);
		for (int id : photoOnly) {
			assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id).isVisible());
		}
		// Copy is offered for videos too.
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_copy).isVisible());
	}
}
