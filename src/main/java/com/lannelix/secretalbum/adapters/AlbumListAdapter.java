/*
 * Adapter for the move dialog's single-choice album list. setAlbums swaps in the albums and the
 * chosen folder path, then redraws. Each row shows the album name and is checked when that album's
 * folder equals the chosen path, so the check comes from that path and not from ListView's own
 * choice state.
 */
package com.lannelix.secretalbum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lannelix.secretalbum.models.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums of the move dialog. The album whose folder is the chosen one is checked.
 */
public class AlbumListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Empty until setAlbums is called, so the list shows no rows before the first call.
	 */
	private List<AlbumFolder> albums = new ArrayList<AlbumFolder>();
	private String folder;

	public AlbumListAdapter(Context context) {
		this.context = context;
	}

	public void setAlbums(List<AlbumFolder> albums, String folder) {
		this.albums = albums;
		this.folder = folder;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so their text and check are always set again
		// below.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		AlbumFolder album = albums.get(position);
		File file = new File(album.getPath());
		// An album path may name a file in the folder or, for an empty album, the folder itself,
		// and both reduce to the folder path. For example, /x/Trips/IMG_3.png and the directory
		// /x/Trips both give /x/Trips.
		String albumFolder = file.isDirectory() ? file.getPath() : file.getParent();
		row.setText(album.getName());
		// folder is null before setAlbums, and equals(null) is false, so no row is checked then.
		row.setChecked(albumFolder.equals(folder));
		return row;
	}
}
