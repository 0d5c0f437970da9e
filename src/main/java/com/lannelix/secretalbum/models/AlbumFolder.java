/*
 * Immutable name and path pair. AlbumListAdapter derives the folder from path, so path may name a
 * file inside the album or the album folder itself.
 */
package com.lannelix.secretalbum.models;

/**
 * An album in the move dialog: its name, and the path of one of its files, or of the folder
 * itself when it is empty.
 */
public class AlbumFolder {

	private final String name;
	private final String path;

	public AlbumFolder(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
