/*
 * Full-screen pager over a shared static list of media items, where each page shows one image or
 * video and a bottom bar acts on the page on screen: share, rotate, move, copy, delete, rename,
 * edit, set as wallpaper and slideshow. Actions that change files keep three records in step: the
 * file on disk, its MediaStore row (deleted and reinserted under a new path), and a per-type JSON
 * list in SharedPrefs that holds extra state such as rotation, looked up by path. After each
 * change the adapter is reassigned so the pages are rebuilt. When the list becomes empty the
 * activity finishes with RESULT_OK. setMediaItems must run before launch, because initViews reads
 * the list at the "position" extra.
 */
package com.lannelix.secretalbum.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.secretalbum.R;
import com.lannelix.secretalbum.adapters.AlbumListAdapter;
import com.lannelix.secretalbum.adapters.ImagePagerAdapter;
import com.lannelix.secretalbum.models.AlbumFolder;
import com.lannelix.secretalbum.models.MediaItem;
import com.lannelix.secretalbum.utils.AdManager;
import com.lannelix.secretalbum.utils.AlbumScanner;
import com.lannelix.secretalbum.utils.AppSettings;
import com.lannelix.secretalbum.utils.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Throughout, a mediaType of "0" marks an image and any other value is handled as a video; "1" is
 * the value the video code paths write.
 */
public class ImageSlidingActivity extends AppCompatActivity {

	/**
	 * Filled through setMediaItems and passed to the pager adapter; delete and move remove entries
	 * from this same list in place.
	 */
	public static ArrayList<MediaItem> mediaItems;
	ViewPager pager;
	ImagePagerAdapter pagerAdapter;
	/**
	 * Static, so both bars can be reached without an instance; the properties action hides both,
	 * and a RESULT_OK for request 11 shows only the bottom bar again.
	 */
	public static RelativeLayout backLayout;
	public static LinearLayout	bottomLayout;
	LinearLayout shareLayout,rotateLayout,moveLayout,deleteLayout,settingLayout;
	ImageView backButton;
	TextView photoNameView;
	/**
	 * Start page taken from the launching intent's "position" extra, with 0 as the default.
	 */
	int currentPosition;
	/**
	 * Rotation in degrees of the page last passed to setTitle; rotateImage advances it by 90 and
	 * wraps 270 back to 0.
	 */
	int rotation;
	/**
	 * Created by startSlideshow; the menu toggle, the last slideshow tick and onDestroy clear its
	 * queued runnables.
	 */
	Handler handler;
	/**
	 * True from the slideshow's start until it reaches the last page or the toggle stops it.
	 */
	boolean slideshowRunning=false;
	//photo move
	AlbumListAdapter albumListAdapter;
	ListView albumListView;
	/**
	 * Move/copy target: the album name used in toasts, the destination folder, and the full target
	 * file path built when the dialog is confirmed.
	 */
	String destAlbumName,destParentPath,destPath;
	final int mode = 1;
	/**
	 * Albums listed in the move dialog, reloaded after a new album is created.
	 */
	ArrayList<AlbumFolder> albumFolders;
	/**
	 * True for the bottom-bar move button and false for the popup's copy item; showMoveDialog
	 * receives it as its move argument.
	 */
	boolean moveFlag=false;
	Gson gson = new Gson();
	/**
	 * The TypeToken keeps the generic List<MediaItem> type so Gson can rebuild a typed list from
	 * the JSON held in SharedPrefs.
	 */
	Type listType = new TypeToken<List<MediaItem>>(){}.getType();
	/**
	 * Scratch copy of a stored JSON list, loaded by deleteMedia and the rename dialog before they
	 * change it and write it back.
	 */
	ArrayList<MediaItem> mediaList=null;
    /**
     * Static, so after the first back press shows an ad it stays true for the rest of the process.
     */
    public static boolean adShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView adds content; the fullscreen flag
		// hides the status bar for the viewer.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imagesliding);
		
		initViews();
	}

    public static void setMediaItems(ArrayList<MediaItem> mediaItems){
		ImageSlidingActivity.mediaItems=mediaItems;
	}

	public void initViews(){
		// The pager opens at this index, so it must be a valid index into mediaItems.
		currentPosition = getIntent().getIntExtra("position",0);
		backButton=findViewById(R.id.ivBack);
		backLayout=findViewById(R.id.lout_back);
		bottomLayout=findViewById(R.id.loutBottom);
		shareLayout=findViewById(R.id.lout_share);
		rotateLayout=findViewById(R.id.lout_rotate);
		moveLayout=findViewById(R.id.lout_move);
		deleteLayout=findViewById(R.id.lout_delete);
		settingLayout=findViewById(R.id.lout_setting);
		photoNameView = findViewById(R.id.tvPhotoName);
		pager = findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(ImageSlidingActivity.this,mediaItems);
		pager.setAdapter(pagerAdapter);
		// setTitle is called by hand for the first page because the page-change listener is only
		// added afterwards and never sees this selection.
		pager.setCurrentItem(currentPosition);
		setTitle(currentPosition);
		// Rotation applies only to images, so the rotate button shows for mediaType "0" and is
		// hidden otherwise; onPageSelected repeats this check for every newly selected page.
		if(mediaItems.get(currentPosition).getMediaType().equals("0")){
			rotateLayout.setVisibility(View.VISIBLE);
		}else{
			rotateLayout.setVisibility(View.GONE);
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the file name label and the rotation field in step with the page now on
				// screen.
				setTitle(position);
				if(mediaItems.get(position).getMediaType().equals("0")){
					rotateLayout.setVisibility(View.VISIBLE);
				}else{
					rotateLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int index) {
				
			}
		});
		setListeners();
	}
	
	public void setListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Returns RESULT_OK without data, the same result onBackPressed sends.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both the path and the index are read from the pager at tap time, so the action
				// follows the page on screen.
				shareMedia(mediaItems.get(pager.getCurrentItem()).getPath(),pager.getCurrentItem());
			}
		});
		
		rotateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the rotation that setTitle stored when this page was selected.
				rotateImage(rotation,pager.getCurrentItem());
			}
		});
		
		moveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				moveFlag = true;
				showMoveDialog(mediaItems.get(pager.getCurrentItem()).getBucketName(),
						mediaItems.get(pager.getCurrentItem()).getPath(), moveFlag,pager.getCurrentItem());
			}
		});
		
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				confirmDelete();
			}
		});
		settingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// PopupMenu needs API 11 (Honeycomb); older devices only get a toast.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					showPopupMenu(view,pager.getCurrentItem());
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Your Device have not supported",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void setTitle(int position){
		rotation = mediaItems.get(position).getRotation();
		File file = new File(mediaItems.get(position).getPath());
		photoNameView.setText(file.getName());
	}
	
	private void shareMedia(String media,int position) {

	    Intent intent = new Intent(Intent.ACTION_SEND);
	    if(mediaItems.get(position).getMediaType().equals("0")){
	    	intent.setType("image/*");
	    }else{
	    	intent.setType("video/*");
	    }
	    Uri uriToImage = FileProvider.getUriForFile(ImageSlidingActivity.this,"com.lannelix.secretalbum.provider",new File(media));
	    intent.putExtra(Intent.EXTRA_STREAM,uriToImage);
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(intent, "Share Image!"));

	}
	
	/**
	 * Advances the rotation one step in the cycle 0, 90, 180, 270, 0; any other value leaves the
	 * field unchanged. The new value is saved to the stored image list, set on the in-memory item,
	 * and the pager is rebuilt so the page redraws.
	 */
	public void rotateImage(int oldRotation,int position){
		switch (oldRotation) {
		case 0:
			rotation = 90;
			break;

		case 90:
			rotation = 180;
			break;

		case 180:
			rotation = 270;
			break;

		case 270:
			rotation = 0;
			break;
		}
		
		ArrayList<MediaItem> mediaList=null;
		// An empty string means no list has been stored yet, so a new list is started instead of
		// parsing.
		if(!SharedPrefs.getImageList(getApplicationContext()).equals("")){
			mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()),listType);
		}else{
			mediaList = new ArrayList<MediaItem>();
		}
		// A probe item carrying only the path; finding it with contains and indexOf depends on how
		// MediaItem.equals compares items. A match gets its rotation changed, otherwise the probe
		// itself is added with the new rotation.
		MediaItem mediaItem = new MediaItem();
		mediaItem.setPath(mediaItems.get(position).getPath());
		if(mediaList.contains(mediaItem)){
			if(mediaList.indexOf(mediaItem)!=-1){
				mediaList.get(mediaList.indexOf(mediaItem)).setRotation(rotation);
			}
		}else{
			mediaItem.setRotation(rotation);
			mediaList.add(mediaItem);
		}
		// Writing the whole list back as JSON is what persists the rotation, e.g. an entry at 90
		// is stored as 180 after one tap.
		SharedPrefs.setImageList(getApplicationContext(),gson.toJson(mediaList));
		Log.e("rotation", ""+rotation);
		mediaItems.get(pager.getCurrentItem()).setRotation(rotation);
		// Reassigning the same adapter makes the pager rebuild its pages so the new rotation
		// shows; setAdapter starts the pager at page 0 again, so setCurrentItem returns to this
		// page.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
	}
	
	/**
	 * Deletes the file at src and what tracks it: the MediaStore row in the image or video table
	 * chosen by mediaType, the matching entry in the stored JSON list, then the file itself. A
	 * scan broadcast follows, and the item leaves mediaItems so the pager can move to a neighbour.
	 */
	public void deleteMedia(String src, int position){
		File file = new File(src);
		if(mediaItems.get(position).getMediaType().equals("0")){
			if (!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
				mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);
			} else {
				mediaList = new ArrayList<MediaItem>();
			}
			// The row is matched on its DATA column, the file path, through a bound selection
			// argument.
			getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "=?",
					new String[]{file.getPath()});
			MediaItem mediaItem = new MediaItem();
			mediaItem.setPath(src);
			// The stored list is rewritten only when the path was found in it; otherwise
			// SharedPrefs keeps its value.
			if (mediaList.contains(mediaItem)) {
				if (mediaList.indexOf(mediaItem) != -1) {
					int index = mediaList.indexOf(mediaItem);
					mediaList.remove(index);
				}
				SharedPrefs.setImageList(getApplicationContext(),gson.toJson(mediaList));
			}
		}else{
			if (!SharedPrefs.getVideoList(getApplicationContext()).equals("")) {
				mediaList = gson.fromJson(SharedPrefs.getVideoList(getApplicationContext()), listType);
			} else {
				mediaList = new ArrayList<MediaItem>();
			}
			getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "=?",
					new String[]{file.getPath()});
			MediaItem mediaItem = new MediaItem();
			mediaItem.setPath(src);
			if (mediaList.contains(mediaItem)) {
				if (mediaList.indexOf(mediaItem) != -1) {
					int index = mediaList.indexOf(mediaItem);
					mediaList.remove(index);
				}
				SharedPrefs.setVideoList(getApplicationContext(),gson.toJson(mediaList));
			}
		}
		// The file goes last, after its MediaStore row and stored entry are removed.
		file.delete();
		
		
		notifyMediaScanner();
		
		// With 5 items, deleting index 4 leaves size 4, equal to position, so page 3 shows;
		// deleting index 2 leaves size 4 and page 2 now holds the item that was at 3. Deleting the
		// only item empties the list and finishes, returning the empty list under "data".
		mediaItems.remove(position);
		if (mediaItems.size() > 0 && position == mediaItems.size()) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position - 1);
			photoNameView.setText(mediaItems.get(position - 1).getName());
		} else if (mediaItems.size() > 0 && position != mediaItems.size()) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position);
			photoNameView.setText(mediaItems.get(position).getName());
		} else {
			Intent intent = new Intent();
			intent.putExtra("data",mediaItems);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
		Toast.makeText(getApplicationContext(), "photo/video deleted",
				Toast.LENGTH_SHORT).show();
		// Sets the shared AppSettings.mediaChanged flag, as a successful copy also does.
		AppSettings.mediaChanged=true;
	}
	
	/**
	 * Asks the system to rescan, pointing at the whole external storage root rather than at the
	 * changed file: KitKat and later get ACTION_MEDIA_SCANNER_SCAN_FILE, older releases an
	 * ACTION_MEDIA_MOUNTED broadcast.
	 */
	public void notifyMediaScanner(){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = Environment.getExternalStorageDirectory();
			Uri contentUri = Uri.parse("file://" + f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}
	
	/**
	 * Each tick shows position, then either stops at the last index or advances and reposts
	 * itself. The interval setting is multiplied by 1000 for postDelayed, so a stored 3 gives 3000
	 * ms. Starting at 2 of 5 items, ticks show 2, 3 and 4 and stop; the first tick shows the page
	 * already on screen, so the first visible change comes one interval later.
	 */
	public void startSlideshow(final int startPosition){
		handler = new Handler();
        handler.postDelayed(new Runnable() {
            // The runnable keeps its own counter, so each repost continues from the next index.
            int position = startPosition;
            public void run() {
                pager.setCurrentItem(position);
                // Reaching the last index clears slideshowRunning and the queue, so the next
                // toggle starts a fresh run.
                if (position == mediaItems.size()-1) {
                	slideshowRunning = false;
                	handler.removeCallbacksAndMessages(null);
                	return;
                }else{
                	position++;
                }
                handler.postDelayed(this,AppSettings.getInt(getApplicationContext(),
                        "param_valid_slideshow_interval")*1000);
            }
        }, AppSettings.getInt(getApplicationContext(),
                "param_valid_slideshow_interval")*1000);
	}

	/**
	 * Inflates the overflow menu anchored on view; for a video (mediaType "1") it hides the
	 * wallpaper, slideshow and edit items. The size check keeps a position past the end of the
	 * list from being read.
	 */
	private void showPopupMenu(View view, int position) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(),R.style.YourActionBarWidget);
		PopupMenu popup = new PopupMenu(ctw, view);
		popup.getMenuInflater().inflate(R.menu.menu_popup,popup.getMenu());
		if(mediaItems.size() > position && mediaItems.get(position).getMediaType().equals("1")){
			popup.getMenu().findItem(R.id.menu_setwallpaper).setVisible(false);
			popup.getMenu().findItem(R.id.menu_startslideshow).setVisible(false);
			popup.getMenu().findItem(R.id.menu_ivEdit).setVisible(false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.menu_copy:
					// Opens the same dialog as move, with moveFlag false so the confirm button
					// copies instead of moving.
					moveFlag = false;
					showMoveDialog(mediaItems.get(pager.getCurrentItem()).getBucketName(),
							mediaItems.get(pager.getCurrentItem()).getPath(), moveFlag,pager.getCurrentItem());
					return true;
				case R.id.menu_properties:
					// Both bars are hidden while details are open; a RESULT_OK for request 11
					// brings the bottom bar back.
					backLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					Intent detailIntent = new Intent(ImageSlidingActivity.this,ImageDetailActivity.class);
					detailIntent.putExtra("imagepath",""+mediaItems.get(pager.getCurrentItem()).getPath());
					// The rotation sent is the field setTitle filled for the page on screen;
					// dates, type and resolution go as the item holds them.
					detailIntent.putExtra("rotate",rotation);
					detailIntent.putExtra("createdate",mediaItems.get(pager.getCurrentItem()).getDateTaken());
					detailIntent.putExtra("addeddate",mediaItems.get(pager.getCurrentItem()).getDateModified());
					detailIntent.putExtra("albumtype",""+mediaItems.get(pager.getCurrentItem()).getMediaType());
					detailIntent.putExtra("resolution",""+mediaItems.get(pager.getCurrentItem()).getResolution());
					startActivityForResult(detailIntent, 11);
					return true;
				case R.id.menu_delete:
					confirmDelete();
					return true;
				case R.id.menu_setting:
					Intent intent = new Intent(ImageSlidingActivity.this,SettingActivity.class);
					startActivityForResult(intent, 50);
					return true;

				case R.id.menu_setwallpaper:
					setAsWallpaper(mediaItems.get(pager.getCurrentItem()).getPath());
					return true;
				case R.id.menu_ivEdit:
					editImage(mediaItems.get(pager.getCurrentItem()).getPath());
					return true;
				case R.id.menu_startslideshow:
					// First tap starts from the current page and relabels the item; a tap while
					// running relabels it back and clears the handler's queue.
					if(!slideshowRunning){
	            		item.setTitle("Stop slideshow");
	            		slideshowRunning = true;
	            		startSlideshow(pager.getCurrentItem());
	            	}else{
	            		item.setTitle("Start slideshow");
	            		slideshowRunning = false;
	            		handler.removeCallbacksAndMessages(null);
				    }
					return true;
				case R.id.menu_rename:
					File file = new File(mediaItems.get(pager.getCurrentItem()).getPath());
					// The extension is the text after the last dot of the full path, e.g. "jpg"
					// for "/a/IMG_1.jpg"; parent folder and full name are passed separately.
					showRenameDialog(file.getParent(), file.getName(), mediaItems.get(pager.getCurrentItem()).getPath().substring(mediaItems.get(pager.getCurrentItem()).getPath().lastIndexOf(".")+1), pager.getCurrentItem());
					return true;
				default:
					break;
				}
				return false;
			}
		});
		popup.show();
	}
	public void editImage(String src){
		// Opens an external editor on a FileProvider URI with read permission only; its result
		// comes back to onActivityResult as request 500.
		Uri uri = FileProvider.getUriForFile(this, "com.lannelix.secretalbum.provider", new File(src));
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setDataAndType(uri, "image/*");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(Intent.createChooser(intent,null),500);
	}
	/**
	 * fileName is the full name, and extension the part after the last dot. Only the
	 * part before the last dot is editable. The EditText is pre-filled only when a dot appears
	 * after index 0, so "IMG_1.jpg" shows "IMG_1".
	 */
	public void showRenameDialog(final String parentPath, final String fileName, final String extension, final int position){
		Log.e("parent path", ""+parentPath);
		Log.e("filename", ""+fileName);
		Log.e("extension", ""+extension);
		View promptsView = LayoutInflater.from(ImageSlidingActivity.this).inflate(R.layout.dialog_lout_rename, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageSlidingActivity.this);
		
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		TextView cancelText = promptsView.findViewById(R.id.tvCancel);
		TextView saveText = promptsView.findViewById(R.id.tvSave);
		final EditText renamePhotoEdit = promptsView.findViewById(R.id.etPhotoName);
		if(fileName.indexOf(".")>0){
			renamePhotoEdit.setText(fileName.substring(0, fileName.lastIndexOf(".")));
		}
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		saveText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both paths are rebuilt from parent and name: "IMG_1.jpg" renamed to "Beach"
				// becomes "Beach.jpg" in the same folder, with the extension passed in.
				File oldFile = new File(parentPath + "/" + fileName);
				File newFile = new File(parentPath+"/"+renamePhotoEdit.getText()+"."+extension);
				// Nothing else changes unless renameTo succeeds; on failure only a toast appears
				// and the dialog closes.
				boolean success = oldFile.renameTo(newFile);
				if(success){
					// The in-memory item takes the new path first; the MediaStore and stored-list
					// updates below look up oldFile's path.
					mediaItems.get(position).setPath(parentPath+"/"+renamePhotoEdit.getText()+"."+extension);
					if (mediaItems.get(position).getMediaType().equals("0")) {
						if (!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
							mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);
						} else {
							mediaList = new ArrayList<MediaItem>();
						}
						// The MediaStore row is replaced rather than edited: deleted by the old
						// path, reinserted with the new path and the file's lastModified as
						// DATE_TAKEN, then notifyChange is sent.
						getContentResolver().delete(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.MediaColumns.DATA + "=?",
								new String[]{oldFile.getPath()});
						
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA,newFile.getPath());
					    values.put(MediaStore.Images.Media.DATE_TAKEN,newFile.lastModified());
					    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					    Uri uri;
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", newFile);
				        } else{
				             uri = Uri.fromFile(newFile);
				        }
						getContentResolver().notifyChange(uri, null);
						MediaItem mediaItem = new MediaItem();
						mediaItem.setPath(oldFile.getPath());
						// The stored entry keeps its position and other fields; only its path
						// switches to the new one.
						if (mediaList.contains(mediaItem)) {
							if (mediaList.indexOf(mediaItem) != -1) {
								int index = mediaList.indexOf(mediaItem);
								mediaList.get(index).setPath(newFile.getPath());
							}
							SharedPrefs.setImageList(getApplicationContext(),gson.toJson(mediaList));
						}
						
					}else{
						// Video branch: the same steps against the video table and the stored
						// video list.
						if (!SharedPrefs.getVideoList(getApplicationContext()).equals("")) {
							mediaList = gson.fromJson(SharedPrefs.getVideoList(getApplicationContext()), listType);
						} else {
							mediaList = new ArrayList<MediaItem>();
						}
						getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								MediaStore.MediaColumns.DATA + "=?",
								new String[]{oldFile.getPath()});
						ContentValues values = new ContentValues();
						values.put(MediaStore.Video.Media.DATA,newFile.getPath());
					    values.put(MediaStore.Video.Media.DATE_TAKEN,newFile.lastModified());
					    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					    Uri uri;
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", newFile);
				        } else{
				             uri = Uri.fromFile(newFile);
				        }
						getContentResolver().notifyChange(uri, null);
						MediaItem mediaItem = new MediaItem();
						mediaItem.setPath(oldFile.getPath());
						if (mediaList.contains(mediaItem)) {
							if (mediaList.indexOf(mediaItem) != -1) {
								int index = mediaList.indexOf(mediaItem);
								mediaList.get(index).setPath(newFile.getPath());
							}
							SharedPrefs.setVideoList(getApplicationContext(),gson.toJson(mediaList));
						}
					}
					photoNameView.setText(newFile.getName());
					// Reassigning the adapter rebuilds the pages for the new path, and
					// setCurrentItem returns to the renamed page.
					pager.setAdapter(pagerAdapter);
					pager.setCurrentItem(position);
					notifyMediaScanner();
					Toast.makeText(getApplicationContext(), "File suceesfully renamed", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}else{
					Toast.makeText(getApplicationContext(), "Failed to rename file", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	public void setAsWallpaper(String src){
		File aFile = new File(src);
		Uri imageUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.lannelix.secretalbum.provider", aFile);
		}else{
			imageUri = Uri.fromFile(aFile);
		}
		final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("mimeType", "image/*");

		startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
	}
	
	/**
	 * Asks before deleting; only "Yes" calls deleteMedia, and because the dialog is cancelable a
	 * back press closes it as "No" does.
	 */
	public void confirmDelete(){
		android.support.v7.app.AlertDialog.Builder alert;
		if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Alert_Dialog);
			alert=new android.support.v7.app.AlertDialog.Builder(ctw);
		}else {
			ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Alert_Dialog);
			alert=new android.support.v7.app.AlertDialog.Builder(ctw);
		}
		alert.setMessage("Do you want to Delete it?");
		alert.setCancelable(true);
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						// The index from pager.getCurrentItem() is read when "Yes" is tapped, not when the
						// dialog opened.
						deleteMedia(mediaItems.get(pager.getCurrentItem()).getPath(),pager.getCurrentItem());
						dialog.dismiss();
					}
				});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.create();
		alert.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 11){
				bottomLayout.setVisibility(View.VISIBLE);
			}
			if (requestCode == 1) {
				if (data != null) {
					// Without a data URI the bitmap comes from the "data" extra and is saved
					// beside the current item as a new PNG; isFromGallery 0 leaves the current
					// page's path alone.
					if (data.getData() == null) {
						final Bundle extras = data.getExtras();
						Log.e("intent data", "" + extras);
						final Bitmap photo = extras.getParcelable("data");
						File file = new File(mediaItems.get(pager.getCurrentItem()).getPath());
						saveBitmap(file.getParent(),file.getName()+"_"+System.currentTimeMillis(),photo,0);
					} else {
						Bitmap bitmap = null;
						// With a URI the image is decoded from the resolved path and saved next to
						// it, and isFromGallery 1 points the current page at the new file.
						File file = new File(getPathFromUri(data.getData()));
						BitmapFactory.Options bmpFactoryOptions;
						bmpFactoryOptions = new BitmapFactory.Options();
						Log.e("imagefile", ""+file.getPath());
						bitmap = BitmapFactory.decodeFile(file.getPath(), bmpFactoryOptions);
						saveBitmap(file.getParent(),file.getName()+"_"+System.currentTimeMillis(),bitmap, 1);
					}
				}
			}
			if(requestCode == 500){
				if(data!=null){
					Log.e("uri", ""+data.getData());
					File file = new File(getPathFromUri(data.getData()));
					// If the editor returned the same file, a copy is written as a new PNG and
					// shown; a different file is added to the stored list and the current page is
					// switched to it.
					if(file.getPath().equals(mediaItems.get(pager.getCurrentItem()).getPath())){
						Bitmap bitmap = null;
						BitmapFactory.Options bmpFactoryOptions;
						bmpFactoryOptions = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeFile(file.getPath(), bmpFactoryOptions);
						saveBitmap(file.getParent(),file.getName()+"_"+System.currentTimeMillis(),bitmap, 1);	
					}else{
						addImageToList(file.getPath());
						int position = pager.getCurrentItem();
						mediaItems.get(pager.getCurrentItem()).setPath(file.getPath());
						pager.setAdapter(pagerAdapter);
						pager.setCurrentItem(position);
					}					
				}
			}
		}
	}

	/**
	 * Writes bitmap as a PNG in folder path, registers it in MediaStore and the stored image list,
	 * and with isFromGallery 1 repoints the current page at it. If the output stream can't be
	 * opened the method returns before any registration.
	 */
	private void saveBitmap(String path,String name,Bitmap bitmap,int isFromGallery) {
		File file = null;
		String file_name = null;

		// name arrives as a file name plus "_" and a timestamp, so the part before the last dot is
		// the base: "IMG_1.jpg_1000" gives "IMG_1", and the file becomes "IMG_1_" plus the current
		// time plus ".png". With no dot after index 0 the base is null, which string concatenation
		// writes as "null".
		file_name =  name.indexOf(".")>0 ? name.substring(0, name.lastIndexOf(".")) : null;

		file = new File(path);
		if (!file.exists()) {
			// mkdirs creates the folder together with any missing parents.
			file.mkdirs();
		}
		file = new File(file, file_name + "_" + System.currentTimeMillis()
				+ ".png");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// PNG is lossless, so the compressor ignores the quality hint of 85.
		bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA,file.getPath());
	    values.put(MediaStore.Images.Media.DATE_TAKEN,file.lastModified());
	    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    Uri uri;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", file);
        } else{
             uri = Uri.fromFile(file);
        }
		getContentResolver().notifyChange(uri, null);
		notifyMediaScanner();
		// Runs after the MediaStore insert because addImageToList finds the new file by querying
		// MediaStore for its path.
		addImageToList(file.getPath());
		if(isFromGallery == 1){
			int position = pager.getCurrentItem();
			mediaItems.get(pager.getCurrentItem()).setPath(file.getPath());
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position);
		}
	}

	private String getPathFromUri(Uri uri) {
		String filePath ;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			filePath = uri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			filePath = cursor.getString(idx);
			cursor.close();
		}
		return filePath;
	}
	
	/**
	 * The album's name, albumName, is shown as destAlbumName until another
	 * album is picked. The destination folder starts as the source's own folder. With no pick, a
	 * move is skipped because the paths are equal, and a copy reports "already exists" because
	 * copyFile returns false.
	 */
	public void showMoveDialog(String albumName, final String srcPath, final boolean move,final int position){
		destAlbumName = albumName;
		albumFolders = new ArrayList<AlbumFolder>();
		View promptsView = LayoutInflater.from(ImageSlidingActivity.this).inflate(R.layout.lout_photomove_dialogue, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageSlidingActivity.this);
		
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		TextView addAlbum = promptsView.findViewById(R.id.tvAddAlbum);
		TextView cancel = promptsView.findViewById(R.id.tvCancel);
		TextView okay = promptsView.findViewById(R.id.tvOkay);
		albumListView = promptsView.findViewById(R.id.listAlbum);
		albumListAdapter = new AlbumListAdapter(ImageSlidingActivity.this);
		albumListView.setAdapter(albumListAdapter);
		File file = new File(srcPath);
		// The destination starts as the source's own folder and is handed to the adapter with the
		// album list; each pick or new album passes the updated folder again.
		destParentPath = file.getParent();
		AlbumScanner albumScanner = new AlbumScanner();
		albumFolders = albumScanner.getAlbumFolders(getApplicationContext());
		albumListAdapter.setAlbums(albumFolders,destParentPath);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The album name changes on every click; an album whose path is a file yields that
				// file's parent folder, and an empty directory is used as the folder itself.
				destAlbumName = albumFolders.get(position).getName();
				File file = new File(albumFolders.get(position).getPath());
				if(file.isDirectory()){
					if(file.listFiles().length==0){
						destParentPath = file.getPath();
					}
				}else{
					destParentPath = file.getParent();
				}
				albumListAdapter.setAlbums(albumFolders,destParentPath);
				
			}
		});
		addAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddAlbumDialog();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		
		okay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				File file = new File(srcPath);
				// The target keeps the source's file name: "/a/IMG_1.jpg" with folder "/b" gives
				// "/b/IMG_1.jpg".
				destPath = destParentPath+"/"+file.getName();
				File destFile = new File(destPath);
				if(move){
					// A move into the folder the file already sits in is skipped with no toast.
					if(!srcPath.equals(destPath)){
						if (mediaItems.get(position).getMediaType().equals("0")) {
							moveImage(file, destFile, destAlbumName,position);
						}else{
							moveVideo(file,destFile,destAlbumName,position);
						}
					}
				}else{
					// copyFile returns false for identical paths and throws on I/O errors; both
					// leave result false and end in the "already exists" toast.
					boolean result = false;
					try {
						result = copyFile(file, destFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(result){
						if (mediaItems.get(position).getMediaType().equals("0")) {
							// The copy gets its own MediaStore row first; addImageEntry then reads
							// that row back by path, so the insert must come before it.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,destFile.getPath());
						    values.put(MediaStore.Images.Media.DATE_TAKEN,destFile.lastModified());
						    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						    Uri uri;
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", file);
					        } else{
					             uri = Uri.fromFile(file);
					        }
							getContentResolver().notifyChange(uri, null);
							addImageEntry(destFile.getPath(),file.getPath());
						}else{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Video.Media.DATA,destFile.getPath());
						    values.put(MediaStore.Video.Media.DATE_TAKEN,destFile.lastModified());
						    // Duration is copied from the source item and has to parse as a long
						    // for the insert to go ahead.
						    values.put(MediaStore.Video.Media.DURATION,Long.valueOf(mediaItems.get(position).getDuration()));
						    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
						    Uri uri;
						    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", file);
					        } else{
					             uri = Uri.fromFile(file);
					        }
							getContentResolver().notifyChange(uri, null);
							addVideoEntry(destFile.getPath(),file.getPath());
						}
						notifyMediaScanner();
						AppSettings.mediaChanged=true;
						Toast.makeText(getApplicationContext(), "Photo/Video copied to "+destAlbumName, Toast.LENGTH_SHORT).show();
						
					}else{
						Toast.makeText(getApplicationContext(), "Photo/Video already exists to "+destAlbumName, Toast.LENGTH_SHORT).show();
					}
				}
				// The dialog closes after every confirm, whatever the outcome.
				dialog.cancel();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.show();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Sized to 70% of screen height and 80% of width, e.g. 1920 by 1080 pixels gives 1344 by
		// 864; the size is applied after show().
		int height = (int) (displaymetrics.heightPixels * 0.7);
		int width = (int) (displaymetrics.widthPixels * 0.8);
        dialog.getWindow().setLayout(width, height);
	}
	
	/**
	 * Reads the MediaStore row for newPath and, when the stored video list already holds oldPath,
	 * appends an entry for the copy with rotation 0 and the row's bucket, dates, title and
	 * resolution. The list is written back only if it was loaded, i.e. a row matched and the
	 * stored list was non-empty.
	 */
	public void addVideoEntry(String newPath,String oldPath) {
		String[] projection = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION};

		String selection = MediaStore.Video.Media.DATA+"=?";

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
				new String[]{newPath},
				null);
		if (cursor != null) {
			int displayColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int idColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
			int titleColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.TITLE);
			int durationColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.DURATION);
			int resolutionColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
			MediaItem mediaItem;
			ArrayList<MediaItem> mediaList = null;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				// Date and path columns are looked up through the Images constants, which name the
				// same MediaStore columns as the Video ones.
				String dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateModified = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = cursor.getString(titleColumn);
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				try {
					mediaItem = new MediaItem();

					mediaItem.setPath(path);
					mediaItem.setTitle(title);
					mediaItem.setDateTaken(dateTaken);
					mediaItem.setDateModified(dateModified);
					mediaItem.setBucketName(cursor.getString(displayColumn));
					mediaItem.setBucketId(cursor.getString(idColumn));
					mediaItem.setMediaType("1");
					mediaItem.setRotation(0);
					mediaItem.setResolution(cursor.getString(resolutionColumn));
					if(!SharedPrefs.getVideoList(getApplicationContext()).equals("")) {
						mediaList = gson.fromJson(SharedPrefs.getVideoList(getApplicationContext()), listType);
						MediaItem sourceItem = new MediaItem();
						sourceItem.setPath(oldPath);
						if (mediaList.contains(sourceItem)) {
							if (mediaList.indexOf(sourceItem) != -1) {
								mediaList.add(mediaItem);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (mediaList != null) {
				SharedPrefs.setVideoList(getApplicationContext(), gson.toJson(mediaList));
			}
			cursor.close();
		}
	}
	
	/**
	 * Image counterpart of addVideoEntry: the copy's entry is appended only when oldPath is in the
	 * stored image list, and it inherits that entry's rotation so the copy shows turned the same
	 * way. An empty stored list or no MediaStore row for newPath writes nothing.
	 */
	public void addImageEntry(String newPath,String oldPath) {
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.ORIENTATION };

		String selection = MediaStore.Images.Media.DATA+"=?";

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
				new String[]{newPath},
				null);
		if (cursor != null) {
			int displayColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int idColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int titleColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orientationColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			MediaItem mediaItem;
			ArrayList<MediaItem> mediaList = null;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateModified = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = cursor.getString(titleColumn);
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				try {
					mediaItem = new MediaItem();

					mediaItem.setPath(path);
					mediaItem.setTitle(title);
					mediaItem.setDateTaken(dateTaken);
					mediaItem.setDateModified(dateModified);
					mediaItem.setBucketName(cursor.getString(displayColumn));
					mediaItem.setBucketId(cursor.getString(idColumn));
					mediaItem.setMediaType("0");
					mediaItem.setResolution("");
					if(!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
						mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);

						MediaItem sourceItem = new MediaItem();
						sourceItem.setPath(oldPath);
						if (mediaList.contains(sourceItem)) {
							if (mediaList.indexOf(sourceItem) != -1) {
								int index = mediaList.indexOf(sourceItem);
								mediaItem.setRotation(mediaList.get(index).getRotation());
								mediaList.add(mediaItem);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mediaList != null) {
				SharedPrefs.setImageList(getApplicationContext(), gson.toJson(mediaList));
			}
			cursor.close();
		}
	}
	
	/**
	 * Adds one stored image entry for newPath from its MediaStore row unless an equal item is
	 * already present; nothing is stored while the stored list is still empty.
	 */
	public void addImageToList(String newPath){
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.ORIENTATION };

		String selection = MediaStore.Images.Media.DATA + "=?";
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, new String[]{newPath}, null);
		if (cursor != null) {
			int displayColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int idColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int titleColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orientationColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			MediaItem mediaItem;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateModified = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = cursor.getString(titleColumn);
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				try {
					mediaItem = new MediaItem();

					mediaItem.setPath(path);
					mediaItem.setTitle(title);
					// A null date column is replaced by the current time in milliseconds, written
					// as a string like the column values.
					if (dateTaken == null) {
						mediaItem.setDateTaken("" + (System.currentTimeMillis()));
					} else {
						mediaItem.setDateTaken("" + dateTaken);
					}
					if (dateModified == null) {
						mediaItem.setDateModified("" + (System.currentTimeMillis()));
					} else {
						mediaItem.setDateModified("" + dateModified);
					}
					mediaItem.setBucketName(cursor.getString(displayColumn));
					mediaItem.setBucketId(cursor.getString(idColumn));
					mediaItem.setMediaType("0");
					mediaItem.setResolution("");
					mediaItem.setRotation(0);
					if (!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
						ArrayList<MediaItem> mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);
						// contains depends on MediaItem.equals; when it finds a match the stored
						// list is left unwritten.
						if(!mediaList.contains(mediaItem)) {
							mediaList.add(mediaItem);
							SharedPrefs.setImageList(getApplicationContext(), gson.toJson(mediaList));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Used after a move: swaps the stored entry for oldPath with one built from newPath's
	 * MediaStore row, at the same index and with the old rotation, so list order and orientation
	 * carry over. If oldPath isn't stored, the loaded list is written back unchanged.
	 */
	public void replaceImageEntry(String newPath,String oldPath) {
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.ORIENTATION };

		String selection = MediaStore.Images.Media.DATA+"=?";

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
				new String[]{newPath},
				null);
		if (cursor != null) {
			int displayColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int idColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int titleColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orientationColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			MediaItem mediaItem;
			ArrayList<MediaItem> mediaList = null;

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateModified = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = cursor.getString(titleColumn);
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				try {
					mediaItem = new MediaItem();

					mediaItem.setPath(path);
					mediaItem.setTitle(title);
					mediaItem.setDateTaken(dateTaken);
					mediaItem.setDateModified(dateModified);
					mediaItem.setBucketName(cursor.getString(displayColumn));
					mediaItem.setBucketId(cursor.getString(idColumn));
					mediaItem.setMediaType("0");
					mediaItem.setResolution("");
					if (!SharedPrefs.getImageList(getApplicationContext()).equals("")) {
						mediaList = gson.fromJson(SharedPrefs.getImageList(getApplicationContext()), listType);
						MediaItem sourceItem = new MediaItem();
						sourceItem.setPath(oldPath);
						if (mediaList.contains(sourceItem)) {
							if (mediaList.indexOf(sourceItem) != -1) {
								int index = mediaList.indexOf(sourceItem);
								mediaItem.setRotation(mediaList.get(index).getRotation());
								// Removing and then adding at the same index keeps neighbours in
								// place: an entry in slot 3 is replaced in slot 3.
								mediaList.remove(index);
								mediaList.add(index, mediaItem);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (mediaList != null) {
				SharedPrefs.setImageList(getApplicationContext(), gson.toJson(mediaList));
			}
			cursor.close();
		}
	}
	
	/**
	 * Moves an image file and rewrites its records: the MediaStore row for the old path is deleted
	 * and one for the new path inserted, the stored entry is replaced in place, and the item
	 * leaves mediaItems with the pager moved as in deleteMedia. Equal source and dest do nothing.
	 */
	public void moveImage(File source,File dest,String albumname,int position){
		
		if(!source.equals(dest)){
			// File.renameTo fails across filesystems, for example from internal storage to an SD
			// card. In that case the fallback below copies the file and then deletes the source; a
			// failed copy ends the move there.
			if (source.renameTo(dest)) {
				getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns.DATA + "=?",
						new String[]{source.getPath()});
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA,dest.getPath());
			    values.put(MediaStore.Images.Media.DATE_TAKEN,dest.lastModified());
			    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    Uri uri;
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", dest);
		        } else{
		             uri = Uri.fromFile(dest);
		        }
				getContentResolver().notifyChange(uri, null);
			} else {
				try {
					copyFile(source, dest);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Failed to move file", Toast.LENGTH_SHORT).show();
					return;
				}
				getContentResolver().delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns.DATA + "=?",
						new String[]{source.getPath()});
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA,dest.getPath());
			    values.put(MediaStore.Images.Media.DATE_TAKEN,dest.lastModified());
			    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    Uri uri;
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		             uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", dest);
		        } else{
		             uri = Uri.fromFile(dest);
		        }
				getContentResolver().notifyChange(uri, null);
				source.delete();
			}
			notifyMediaScanner();

			// replaceImageEntry reads the row inserted above, so it has to run after the insert.
			replaceImageEntry(dest.getPath(),source.getPath());
			// Same neighbour choice as deleteMedia; an emptied list finishes with RESULT_OK and
			// the empty list under "data".
			mediaItems.remove(position);
			if (mediaItems.size() > 0 && position == mediaItems.size()) {
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(position - 1);
			} else if (mediaItems.size() > 0
					&& position != mediaItems.size()) {
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(position);
			} else {
				Intent intent = new Intent();
				intent.putExtra("data", mediaItems);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			Toast.makeText(getApplicationContext(), "Photo/Video moved to "+albumname, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Video version of moveImage with the same rename-or-copy fallback, carrying the source item's
	 * duration into the new row. It has no equal-path check of its own; showMoveDialog calls it
	 * only when the paths differ.
	 */
	public void moveVideo(File source,File dest,String albumname,int position){
		if (source.renameTo(dest)) {
			getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "=?",
					new String[]{source.getPath()});
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA,dest.getPath());
			values.put(MediaStore.Video.Media.DATE_TAKEN,dest.lastModified());
			values.put(MediaStore.Video.Media.DURATION, Long.valueOf(mediaItems.get(position).getDuration()));
			getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		         uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", dest);
		    } else{
		         uri = Uri.fromFile(dest);
		    }
			getContentResolver().notifyChange(uri, null);
		} else {
			try {
				// When renameTo fails the file is copied and the source deleted afterwards; an
				// IOException from the copy shows a toast and returns with no records changed.
				copyFile(source, dest);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Failed to move file", Toast.LENGTH_SHORT).show();
				return;
			}
			getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.MediaColumns.DATA + "=?",
					new String[]{source.getPath()});
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA,dest.getPath());
			values.put(MediaStore.Video.Media.DATE_TAKEN,dest.lastModified());
			values.put(MediaStore.Video.Media.DURATION, Long.valueOf(mediaItems.get(position).getDuration()));
			getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		         uri = FileProvider.getUriForFile(ImageSlidingActivity.this, "com.lannelix.secretalbum.provider", dest);
		    } else{
		         uri = Uri.fromFile(dest);
		    }
			getContentResolver().notifyChange(uri, null);
			source.delete();
		}
		notifyMediaScanner();
		replaceVideoEntry(dest.getPath(),source.getPath());
		mediaItems.remove(position);
		if (mediaItems.size() > 0 && position == mediaItems.size()) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position - 1);
		} else if (mediaItems.size() > 0 && position != mediaItems.size()) {
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position);
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", mediaItems);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		Toast.makeText(getApplicationContext(), "Photo/Video moved to "+albumname, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Video counterpart of replaceImageEntry: swaps the stored entry for oldPath in place with one
	 * built from newPath's row, with rotation 0 and the row's resolution.
	 */
	public void replaceVideoEntry(String newPath,String oldPath) {
		String[] projection = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION};

		String selection = MediaStore.Video.Media.DATA+"=?";

		Cursor cursor = this.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
				new String[]{newPath},
				null);
		if (cursor != null) {
			int displayColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int idColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
			int titleColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.TITLE);
			int durationColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.DURATION);
			int resolutionColumn = cursor
					.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
			MediaItem mediaItem;
			ArrayList<MediaItem> mediaList = null;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateModified = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String title = cursor.getString(titleColumn);
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				try {
					mediaItem = new MediaItem();

					mediaItem.setPath(path);
					mediaItem.setTitle(title);
					mediaItem.setDateTaken(dateTaken);
					mediaItem.setDateModified(dateModified);
					mediaItem.setBucketName(cursor.getString(displayColumn));
					mediaItem.setBucketId(cursor.getString(idColumn));
					mediaItem.setMediaType("1");
					mediaItem.setRotation(0);
					mediaItem.setResolution(cursor.getString(resolutionColumn));
					if(!SharedPrefs.getVideoList(getApplicationContext()).equals("")) {
						mediaList = gson.fromJson(SharedPrefs.getVideoList(getApplicationContext()), listType);
						MediaItem sourceItem = new MediaItem();
						sourceItem.setPath(oldPath);
						if (mediaList.contains(sourceItem)) {
							if (mediaList.indexOf(sourceItem) != -1) {
								int index = mediaList.indexOf(sourceItem);
								mediaList.remove(index);
								mediaList.add(index, mediaItem);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (mediaList != null) {
				SharedPrefs.setVideoList(getApplicationContext(), gson.toJson(mediaList));
			}
			cursor.close();
		}
	}
	
	/**
	 * Streams source into dest in 1024-byte chunks, creating or overwriting dest, and returns
	 * true; identical absolute paths return false without opening either file. The finally block
	 * closes both streams, so a failed read or write still releases them before the IOException
	 * reaches the caller.
	 */
	private boolean copyFile(File source, File dest) throws IOException {
		boolean result = false;
		if (!source.getAbsolutePath().equals(dest.getAbsolutePath())) {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(dest);
			byte data[] = new byte[1024];
			int count;
			try {
				while ((count = in.read(data)) > 0) {
					out.write(data, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Lets the user name a new album and pick a storage volume; on save the folder is created
	 * under that volume's PhotoGallery/Pictures, made the move destination, and the move dialog's
	 * album list is reloaded.
	 */
	public void showAddAlbumDialog(){
		View promptsView = LayoutInflater.from(ImageSlidingActivity.this).inflate(R.layout.lout_add_album, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ImageSlidingActivity.this);
		alertDialogBuilder.setView(promptsView);
		final AlertDialog dialog = alertDialogBuilder.create();
		
		final EditText inputalbumname = promptsView.findViewById(R.id.etAlbumName);
		TextView cancel = promptsView.findViewById(R.id.tvCancel);
		TextView save = promptsView.findViewById(R.id.tvSave);
		final Spinner storagePathSpinner = promptsView.findViewById(R.id.storage);
		ArrayList<String> storagePaths;
		ArrayList<String> sdCardNames;
		// the stored path list is rebuilt from scratch either way
		if(!SharedPrefs.getStoragePaths(this).equals("")){
			storagePaths = new ArrayList<String>();
		}else{
			storagePaths = new ArrayList<String>();
		}
		// Spinner labels line up with storagePaths by index: 0 is internal storage and each later
		// index an SD card.
		sdCardNames = new ArrayList<String>();
		sdCardNames.add("Internal Storage");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			storagePaths.add(Environment.getExternalStorageDirectory().getPath()+"/PhotoGallery/Pictures");
		} else {
			// Before Lollipop the internal path depends on the isTab resource and the mount state;
			// a mounted phone uses the EMULATED_STORAGE_TARGET environment variable.
			Boolean isSDCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (getResources().getBoolean(R.bool.isTab)) {
				storagePaths.add(Environment.getExternalStorageDirectory().getPath()+"/PhotoGallery/Pictures");
			} else if (isSDCard) {
				storagePaths.add(System.getenv("EMULATED_STORAGE_TARGET")+"/PhotoGallery/Pictures");
			} else {
				storagePaths.add(Environment.getExternalStorageDirectory().getPath()+"/PhotoGallery/Pictures");
			}
		}
		AlbumScanner albumScanner = new AlbumScanner();
		for(String stPath : albumScanner.getSdCardPaths()){
			Log.e("sdcard path", ""+stPath);
			// The label is the last path segment, e.g. "/storage/sdcard1" gives "sdcard1", and the
			// album root is rebuilt under /storage with that name.
			String name = stPath.substring(stPath.lastIndexOf('/')+1);
			sdCardNames.add(name);
			String internalSdcardPath = "/storage/"+name+"/PhotoGallery/Pictures";
			storagePaths.add(internalSdcardPath);
		}
		// The rebuilt list is saved as JSON through SharedPrefs.setStoragePaths.
		SharedPrefs.setStoragePaths(getApplicationContext(),gson.toJson(storagePaths));
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, sdCardNames);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		storagePathSpinner.setAdapter(spinnerArrayAdapter);
		// The selection is read when Save is tapped, so this listener does nothing.
		storagePathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty name just closes the dialog.
				if (inputalbumname.getText().length() > 0) {
					String sdcardPath = null;
					// Index 0 uses the external storage directory; any other index rebuilds
					// /storage plus the label, matching the paths built in the loop above.
					if(storagePathSpinner.getSelectedItemPosition() == 0){
						sdcardPath = Environment.getExternalStorageDirectory().getPath();
					}else{
						sdcardPath = "/storage/"+storagePathSpinner.getSelectedItem().toString();
					}
					createAlbumDirectory(sdcardPath,inputalbumname.getText().toString());
					File file = new File(sdcardPath+"/PhotoGallery/Pictures"+"/"+inputalbumname.getText().toString());
					// A freshly made folder is an empty directory and becomes the destination; if
					// it wasn't made, file isn't a directory and its parent, the Pictures folder,
					// is used.
					if(file.isDirectory()){
						if(file.listFiles().length==0){
							destParentPath = file.getPath();
						}
					}else{
						destParentPath = file.getParent();
					}
					destAlbumName = inputalbumname.getText().toString();
					AlbumScanner albumScanner = new AlbumScanner();
					albumFolders = albumScanner.getAlbumFolders(getApplicationContext());
					albumListAdapter.setAlbums(albumFolders,destParentPath);
				}
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Creates sdcardPath/PhotoGallery/Pictures/albumName with any missing parents when it is
	 * absent or not a directory; the outcome is only printed to standard output.
	 */
	public void createAlbumDirectory(String sdcardPath,String albumName) {
		File albumFolder = new File(sdcardPath+"/PhotoGallery/Pictures"+"/"+albumName);
		if (!albumFolder.exists() || !albumFolder.isDirectory()) {
			try {
				boolean result = albumFolder.mkdirs();
				if (result)
					System.out.println("Album created");
				else
					System.out.println("Album is not created");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running slideshow stops with the screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// show the ad only once per process
            if(!adShown){
                AdManager.getInstance().showAd(this);
                adShown = true;
            }
		}catch (Exception e){}
		setResult(Activity.RESULT_OK);
		finish();
	}
}
