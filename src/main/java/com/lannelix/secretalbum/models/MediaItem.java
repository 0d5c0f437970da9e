/*
 * Plain bean describing one media row. Gson writes and reads lists of these as the stored JSON by
 * field name, so renaming a field stops already stored lists from filling it. equals and hashCode
 * look at path alone and ignore rotation, type and dates.
 */
package com.lannelix.secretalbum.models;

import java.io.File;
import java.io.Serializable;

/**
 * One photo (mediaType "0") or video ("1"). Two items are equal when their paths are, so a
 * stored list can be searched with an item that carries only a path.
 */
public class MediaItem implements Serializable {

	private String path;
	private String title;
	private String dateTaken;
	private String dateModified;
	private String bucketName;
	private String bucketId;
	private String mediaType;
	/**
	 * Degrees the photo is turned when shown. The viewer cycles it through 0, 90, 180 and 270, and
	 * a new item starts at 0.
	 */
	private int rotation;
	/**
	 * Only videos get a value from MediaStore; MainActivity gives photos "".
	 */
	private String resolution;
	private String duration;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The file's name, as the viewer shows it.
	 */
	public String getName() {
		// Derived from the path on each call, so it follows renames and moves without a separate
		// field.
		return new File(path).getName();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	/**
	 * Milliseconds, as a String.
	 */
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public boolean equals(Object other) {
		// String.valueOf turns a null path into "null", so two items without paths count as equal
		// and no NullPointerException arises.
		return other instanceof MediaItem && String.valueOf(path).equals(String.valueOf(((MediaItem) other).path));
	}

	@Override
	public int hashCode() {
		// Hashes the same text equals compares, keeping the two consistent for hash-based
		// collections.
		return String.valueOf(path).hashCode();
	}
}
