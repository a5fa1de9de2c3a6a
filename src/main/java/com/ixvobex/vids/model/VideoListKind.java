package com.ixvobex.vids.model;

/**
 * What NewWindowActivity shows; the name is also stored as a bookmark's type.
 */
public enum VideoListKind {
	/**
	 * Renaming a constant strands bookmarks stored under its old name.
	 */
	CATEGORIES, CHANNEL, SEARCH, RELATED_VIDEOS, COMMENTS
}
