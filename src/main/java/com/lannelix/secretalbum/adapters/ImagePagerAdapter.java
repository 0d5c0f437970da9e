/*
 * PagerAdapter that builds each page as a plain ImageView from the MediaItem list it was given,
 * keeping the caller's list itself rather than a copy. Photos ("0") are decoded at a power-of-two
 * reduction sized to the screen, then turned by the item's rotation. Any other type is treated as
 * video and shows a frame read from the file, or a placeholder drawable when no frame can be read.
 * The page view is its own key object, which is why isViewFromObject compares with ==.
 */
package com.lannelix.secretalbum.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannelix.secretalbum.R;
import com.lannelix.secretalbum.models.MediaItem;

import java.util.ArrayList;

/**
 * One page per item of the viewer's own list: a photo scaled down to the screen and turned by
 * its rotation, or a still frame of a video.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Context context;
	private final ArrayList<MediaItem> mediaItems;

	public ImagePagerAdapter(Context context, ArrayList<MediaItem> mediaItems) {
		this.context = context;
		this.mediaItems = mediaItems;
	}

	@Override
	public int getCount() {
		return mediaItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MediaItem mediaItem = mediaItems.get(position);
		ImageView imageView = new ImageView(context);
		// Only "0" decodes as a photo; every other media type goes to the video branch.
		if (mediaItem.getMediaType().equals("0")) {
			// decodeFile returns null for a missing or unreadable file, which leaves the page
			// blank.
			imageView.setImageBitmap(decodePhoto(mediaItem.getPath(), mediaItem.getRotation()));
		} else {
			Bitmap frame = videoFrame(mediaItem.getPath());
			if (frame != null) {
				imageView.setImageBitmap(frame);
			} else {
				imageView.setImageResource(R.drawable.video_placeholder);
			}
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view instantiateItem returned, since that view is the page's key.
		container.removeView((View) object);
	}

	private Bitmap decodePhoto(String path, int rotation) {
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while halving once more would still cover the screen in either
		// dimension. For example, a 4000x3000 photo on a 1080x1920 screen gives 4000/2=2000 ≥
		// 1080, so 2. Then 4000/4=1000 and 3000/4=750 are both below the screen, so it stops at 2
		// and decodes 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
				|| options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
			options.inSampleSize *= 2;
		}
		// The second pass decodes the pixels at that sample size.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode and a rotation of 0 both skip the matrix step.
		if (bitmap == null || rotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		// With a 90 or 270 degree matrix the new bitmap swaps width and height; filter true
		// smooths the turned pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private Bitmap videoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// Runs on every path so the retriever is always released; a failure here is only
				// printed.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
