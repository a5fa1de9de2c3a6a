/*
 * Static helpers that read and write favorites, playlists, downloads, recently viewed tracks,
 * search names and bookmarks through the app's content provider, each choosing a table by one of
 * the MyProvider URIs. A Track is flattened into a fixed set of columns by the save methods, and
 * cursorToTrack reads the same columns back, so both sides must change together. Favorites are
 * tied to playlists only by the playlist_name text, which is why renaming or deleting a playlist
 * also rewrites or removes matching favorite rows. Most writes report success as a row count above
 * zero or a non-null insert URI, and several swallow provider exceptions and return false instead.
 */
package com.ixvobex.vids.db;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Holds no state; every method works through the ContentResolver of the Context or Activity it is
 * given.
 */
public class TrackDao {

	/**
	 * Moves every favorite row of the track, matched by its vimeo path, into playlistName. It
	 * returns true when at least one row changed, and false when none matched or the update threw,
	 * since the exception is dropped and count stays 0.
	 */
	public static boolean setTrackPlaylist(Context cxt, Track track,
										   String playlistName) {
		boolean success = true;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("playlist_name", playlistName);
		String vimeoPath = track.getVimeoPath();
		String where = "track_id = ?";
		String[] args = new String[] { vimeoPath };
		Uri uri = MyProvider.favoriteUri;

		int count = 0;
		try {
			count = contentResolver.update(uri, values, where, args);
		} catch (Exception e) {

		}
		if (count > 0)
			success = true;
		else
			success = false;
		return success;
	}

	/**
	 * Removes the track's rows from the downloads table by vimeo path and returns true when at
	 * least one was deleted; provider exceptions are not caught here.
	 */
	public static boolean deleteTrack(Context cxt, Track track) {
		ContentResolver contentResolver = cxt.getContentResolver();
		String vimeoPath = track.getVimeoPath();
		String where = "track_id = ?";
		String[] args = new String[] { vimeoPath };

		int count = contentResolver.delete(MyProvider.downloadUri, where, args);
		return count > 0;
	}

	/**
	 * Inserts a playlist row holding only its name; a null insert URI and a thrown exception both
	 * give false.
	 */
	public static boolean createPlaylist(Context cxt, String playlistName) {
		boolean success = true;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put("playlist_name", playlistName);
		Uri uri = MyProvider.playlistUri;

		Uri result = null;

		try {
			result = contentResolver.insert(uri, values);
		} catch (Exception e) {
		}
		if (result != null) {
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Stores the track in playlistName with the shared column mapping: thumbnail URL in stream,
	 * author in artwork, upload date in channel_id, views in type and category in publishedAt.
	 * Only when the insert returns a URI does MyApp reload its favorites, so in-memory lists
	 * follow the table.
	 */
	public static boolean saveFavorite(Context cxt, Track track, String playlistName) {
		boolean success = false;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("track_id", track.getVimeoPath());
		values.put("track_name", track.getName());
		values.put("stream", track.getThumbnailUrl());
		values.put("artwork", track.getAuthor());
		values.put("channel_id", track.getUploadDate());
		values.put("channel_title", track.getUploader());
		values.put("type", track.getViews());
		values.put("publishedAt", track.getCategory());
		values.put("track_duration", track.getDuration());
		values.put("playlist_name", playlistName);
		Uri result = null;
		Uri uri = MyProvider.favoriteUri;

		try {
			result = contentResolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null) {
			success = true;
			MyApp.getInstance().loadFavorites();
		}
		return success;
	}

	/**
	 * Writes the same columns as saveTrack, with no playlist, into the lastViewUri table; true
	 * only when the insert returned a URI.
	 */
	public static boolean saveDownload(Context cxt, Track track) {
		boolean success = false;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("track_id", track.getVimeoPath());
		values.put("track_name", track.getName());
		values.put("stream", track.getThumbnailUrl());
		values.put("artwork", track.getAuthor());
		values.put("channel_id", track.getUploadDate());
		values.put("channel_title", track.getUploader());
		values.put("type", track.getViews());
		values.put("publishedAt", track.getCategory());
		values.put("track_duration", track.getDuration());
		Uri result = null;
		Uri uri = MyProvider.lastViewUri;

		try {
			result = contentResolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null) {
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Inserts the track into the downloads table, which deleteTrack later clears by the same
	 * track_id. FileDownloader calls it after a file finishes, when the thumbnail URL field
	 * already holds the local file path.
	 */
	public static boolean saveTrack(Context cxt, Track track) {
		boolean success = false;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("track_id", track.getVimeoPath());
		values.put("track_name", track.getName());
		values.put("stream", track.getThumbnailUrl());
		values.put("artwork", track.getAuthor());
		values.put("channel_id", track.getUploadDate());
		values.put("channel_title", track.getUploader());
		values.put("type", track.getViews());
		values.put("publishedAt", track.getCategory());
		values.put("track_duration", track.getDuration());
		Uri uri = MyProvider.downloadUri;
		Uri result = null;

		try {
			result = contentResolver.insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null) {
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Renames the playlist row first and only then retags favorites carrying the old name, so
	 * favorites are untouched when no playlist matched. The result follows the last update run:
	 * renaming "Mix" to "Road" when it holds no tracks returns false, because count then comes
	 * from the favorites update that matched 0 rows. A null or empty new name returns false before
	 * any query.
	 */
	public static boolean renamePlaylist(Context cxt, String oldName,
										 String newName) {
		boolean success = true;
		final Uri uri = MyProvider.playlistUri;
		if (newName == null || newName.length() <= 0)
			return false;
		ContentResolver contentResolver = cxt.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put("playlist_name", newName);
		String where = "playlist_name = ?";
		String[] arg = new String[] { oldName };
		int count = contentResolver.update(uri, values, where, arg);
		if (count > 0) {
			count = contentResolver.update(MyProvider.favoriteUri, values,
					where, arg);
		}
		if (count <= 0)
			success = false;

		return success;
	}

	/**
	 * Deletes the track's favorite rows, limited to one playlist when playlistName is non-empty
	 * and from every playlist otherwise. On success it tells MyApp and broadcasts
	 * ACTION_UPDATE_MAIN_FAVORITE with update_adapter set so screens refresh. A failure in that
	 * notification step is printed without changing the result, while a failure in the delete
	 * gives false.
	 */
	public static boolean removeFavorite(Context cxt, Track track,
										 String playlistName) {
		boolean success = true;
		try {
			final String vimeoPath = track.getVimeoPath();
			Log.i("removeFavorite", vimeoPath);
			String args[] = null;
			String where = "track_id = ?";
			args = new String[] { vimeoPath };
			if (!TextUtils.isEmpty(playlistName)) {
				where += " AND playlist_name = ?";
				args = new String[] { vimeoPath, playlistName };
			}
			int count = cxt.getContentResolver().delete(
					MyProvider.favoriteUri, where, args);
			if (count <= 0)
				success = false;
			else {
				success = true;
			}
			try {
				if (success) {

					MyApp.getInstance().onFavoriteRemoved(track);
					Intent upIntent = new Intent("ACTION_UPDATE_MAIN_FAVORITE")
							.putExtra("update_adapter", true);
					cxt.sendBroadcast(upIntent);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Sets track_name on the track's favorite rows, matched by track_id alone, so the title
	 * changes in every playlist holding the track. An empty newName returns false without touching
	 * the table, and any exception becomes false.
	 */
	public static boolean editFavorite(Context cxt, Track track,
									   String playlistName, String newName) {
		boolean success = true;
		Log.i("editFavorite", track.getVimeoPath());
		try {
			if (!TextUtils.isEmpty(newName)) {
				final String vimeoPath = track.getVimeoPath();
				final String where = "track_id = ?";
				final String[] arg = { vimeoPath };
				ContentResolver contentResolver = cxt.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("track_name", newName);
				int count = contentResolver.update(MyProvider.favoriteUri,
						values, where, arg);
				if (count > 0) {
					success = true;
				} else {
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Inserts the name into the search table on a new background thread and returns at once, so
	 * the caller gets no result and a failing insert is not reported back.
	 */
	public static void saveNameAsync(final Context cxt, final String value) {
		new Thread(new Runnable() {
					public void run() {
						final Uri uri = MyProvider.searchUri;
						ContentResolver contentResolver = cxt
								.getContentResolver();
						ContentValues values = new ContentValues(1);
						values.put("name", value);
						contentResolver.insert(uri, values);
					}

				}).start();

	}

	/**
	 * Rebuilds a Track from the current cursor row using the column mapping the save methods
	 * write, and marks it playable. The cursor must already sit on a row and is expected to
	 * include every column read here.
	 */
	public static Track cursorToTrack(Cursor cursor) {
		Track track = new Track();
		final String category = cursor.getString(cursor
				.getColumnIndex("publishedAt"));
		final String vimeoPathText = cursor.getString(cursor
				.getColumnIndex("track_id"));
		final String name = cursor.getString(cursor
				.getColumnIndex("track_name"));
		final String thumbnailUrl = cursor.getString(cursor
				.getColumnIndex("stream"));
		final String views = cursor.getString(cursor
				.getColumnIndex("type"));
		final String author = cursor.getString(cursor
				.getColumnIndex("artwork"));

		final String duration = cursor.getString(cursor
				.getColumnIndex("track_duration"));
		final String uploadDate = cursor.getString(cursor
				.getColumnIndex("channel_id"));
		final String channelTitle = cursor.getString(cursor
				.getColumnIndex("channel_title"));

		track.setVimeoPath(vimeoPathText);
		track.setPlayable(true);
		track.setDuration(duration);
		track.setThumbnailUrl(thumbnailUrl);
		track.setViews(views);
		track.setAuthor(author);
		track.setTitle(name);
		track.setUploadDate(uploadDate);
		track.setUploader(channelTitle);
		track.setCategory(category);

		return track;
	}

	/**
	 * Reads the same columns the same way as cursorToTrack and returns a new Track with equal
	 * fields.
	 */
	public static Track cursorToTrackCopy(Cursor cursor) {
		Track track = new Track();
		final String category = cursor.getString(cursor
				.getColumnIndex("publishedAt"));

		final String vimeoPathText = cursor.getString(cursor
				.getColumnIndex("track_id"));
		final String name = cursor.getString(cursor
				.getColumnIndex("track_name"));
		final String thumbnailUrl = cursor.getString(cursor
				.getColumnIndex("stream"));
		final String views = cursor.getString(cursor
				.getColumnIndex("type"));
		final String author = cursor.getString(cursor
				.getColumnIndex("artwork"));

		final String duration = cursor.getString(cursor
				.getColumnIndex("track_duration"));
		final String uploadDate = cursor.getString(cursor
				.getColumnIndex("channel_id"));
		final String channelTitle = cursor.getString(cursor
				.getColumnIndex("channel_title"));

		track.setVimeoPath(vimeoPathText);
		track.setPlayable(true);
		track.setDuration(duration);
		track.setThumbnailUrl(thumbnailUrl);
		track.setViews(views);
		track.setAuthor(author);
		track.setTitle(name);
		track.setUploadDate(uploadDate);
		track.setUploader(channelTitle);
		track.setCategory(category);

		return track;
	}

	/**
	 * Saves a new order for favorite rows: each _id in the list gets its list index as its
	 * position, all in one provider batch. The column depends on view: null or empty writes
	 * position, "---video---" writes position_video, anything else writes position_playlist. For
	 * ids [12, 5] and view "---video---", row 12 gets "0" and row 5 gets "1".
	 */
	public static void setNewPosition(Context context,
									  final LinkedList<String> id, String view) {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder;
		for (int i = 0; i < id.size(); i++) {

			String newId = id.get(i);
			String item = "position";
			if (!TextUtils.isEmpty(view)) {
				item = view.equals("---video---") ? "position_video"
						: "position_playlist";
			}
			builder = ContentProviderOperation.newUpdate(MyProvider.favoriteUri).withValue(item, String.valueOf(i));

			builder.withSelection("_id = " + newId, null);
			operationList.add(builder.build());

		}
		// applyBatch addresses the provider by authority name, which has to match the one
		// MyProvider is registered under. Per-operation counts are only logged, and remote or
		// operation failures are printed and dropped.
		try {
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch("com.ixvobex.sql.my_provider", operationList);
			for (ContentProviderResult contentProviderResult : results) {

				Log.i("setNewPosition()", contentProviderResult.count + "");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Track rows are deleted only after the playlist row was deleted. The result tells whether the
	 * playlist row was deleted, so an empty playlist returns true too.
	 */
	public static boolean deletePlaylist(Context cxt, final String name) {
		boolean success = false;
		final Uri uri = MyProvider.playlistUri;
		int count = 0;
		if (!TextUtils.isEmpty(name)) {
			ContentResolver contentResolver = cxt.getContentResolver();
			String where = "playlist_name = ? ";
			String[] args = new String[] { name };
			count = contentResolver.delete(uri, where, args);
			// Both the favorites delete and the MyApp reload sit in this branch, so in-memory
			// favorites are refreshed only when the result is true; how many favorites were
			// deleted is not checked.
			if (count > 0) {
				contentResolver.delete(MyProvider.favoriteUri, where,
						args);
				MyApp.getInstance().loadFavorites();
				success = true;
			}

		}
		return success;
	}

	/**
	 * Deletes the playlist row, then detaches its tracks by setting their playlist_name to an
	 * empty string. The playlist is looked up before it is deleted, and the result tells whether
	 * its row was deleted.
	 */
	public static boolean clearPlaylistTracks(Context cxt, final String name) {
		boolean success = false;
		final Uri uri = MyProvider.playlistUri;
		int count = 0;
		Cursor cur = null;
		if (!TextUtils.isEmpty(name)) {
			ContentResolver contentResolver = cxt.getContentResolver();
			String where = "playlist_name = ? ";
			String[] args = new String[] { name };
			cur = contentResolver.query(uri, null, where, args, null);
			// Read before the delete: the cursor fills its rows lazily.
			boolean found = cur != null && cur.moveToFirst();
			count = contentResolver.delete(uri, where, args);
			if (count > 0) {
				success = true;
			} else {
				success = false;
			}

			// The same update runs once per matched playlist row with the same selection. Rows
			// detached on the first pass no longer carry the name, so later passes change nothing,
			// and any exception ends the loop silently.
			if (found) {
				try {
					do {

						ContentValues cv = new ContentValues();
						cv.put("playlist_name", "");
                        contentResolver.update(MyProvider.favoriteUri,
                                cv, where, args);
					} while (cur.moveToNext());
				} catch (Exception e) {
				}
			}
			// The cursor is closed whether or not a row was found; an empty name skips the query
			// entirely and returns false.
			if (cur != null) {
				cur.close();
			}
		}
		return success;
	}

	/**
	 * Looks in the bookmarks table for a row with this name and list kind, where the kind is
	 * stored as kind.name(). name + "" turns a null name into the text "null", the same text
	 * insertItem stores for a null name. A null cursor counts as absent.
	 */
	public static boolean hasItem(Activity activity,
								  VideoListKind kind, String name) {
		ContentResolver contentResolver = activity.getContentResolver();
		String[] projection = null;
		String selection = "name = ? AND type = ?";
		String[] selectionArgs = new String[] { name + "",
				kind.name()
		};
		String sortOrder = null;

		Cursor cursor = contentResolver.query(MyProvider.bookmarkUri,
				projection, selection, selectionArgs, sortOrder);
		boolean hasItem = false;
		if (cursor != null) {
			hasItem = cursor.getCount() > 0;
			cursor.close();
		}
		return hasItem;
	}

	/**
	 * Adds a bookmark row. Name and id are appended to "", so null values are saved as the text
	 * "null". Returns whether the provider gave back a row URI.
	 */
	public static boolean insertItem(Activity activity, String videoType,
									 VideoListKind kind, String name, String id) {
		ContentResolver contentResolver = activity.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", name + "");
		values.put("id", id + "");
		values.put("type", kind
				.name());
		values.put("video_type", videoType);
		Uri result = contentResolver.insert(MyProvider.bookmarkUri, values);

		return result != null;
	}

	/**
	 * Argument order follows the selection.
	 */
	public static boolean deleteItem(Context context, String videoType,
									 String type, String name) {
		// type is compared as given, so removing a row saved by insertItem needs the VideoListKind
		// name here; true means at least one row was deleted.
		ContentResolver contentResolver = context.getContentResolver();
		String selection = "video_type = ? AND type = ? AND name = ?";
		String[] selectionArgs = new String[] { videoType, type, name };

		int count = contentResolver.delete(MyProvider.bookmarkUri, selection,
				selectionArgs);
		return count > 0;

	}
}
