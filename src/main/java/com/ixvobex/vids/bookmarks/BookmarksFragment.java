/*
 * Shows the bookmarks behind MyProvider.bookmarkUri in a list. setupList builds the adapter with
 * no cursor and restarts the loader whose cursor comes from createLoader, and updateCursor swaps
 * each loaded cursor into the adapter. Clicking a row turns its columns into a Track and opens a
 * track window of the kind named in the row's type column.
 */
package com.ixvobex.vids.bookmarks;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.fragment.CursorFragment;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

public class BookmarksFragment extends CursorFragment {

	/**
	 * One fixed id derived from the string's hash, so restartLoader replaces an earlier bookmarks
	 * load instead of starting a second one.
	 */
	protected static int loaderId = "Bookmarks".hashCode();

	private BookmarksAdapter bookmarksAdapter;

	public BookmarksFragment() {
	}

	private int index;

	@Override
	public void updateCursor(Loader<Cursor> loader, Cursor data) {
		// Skips the swap while the adapter is not yet built or the cursor is null.
		if (bookmarksAdapter != null && data != null) {
			bookmarksAdapter.swapCursor(data);
			Log.i("onLoadFinished", "" + data.getCount());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			index = args.getInt("EXTRA_INDEX");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (AbsListView) view.findViewById(R.id.grid);
		setupList();
		return view;
	}

	protected void setupList() {

		String[] cols = new String[] { "name" };
		int[] ids = new int[] { R.id.title  };
		bookmarksAdapter = new BookmarksAdapter(getActivity(), R.layout.row_bookmarks, null, cols, ids);

		listView.setAdapter(bookmarksAdapter);
		listView.setTextFilterEnabled(true);
		// The adapter is attached before the loader restarts, so a loaded cursor has an adapter to
		// land in.
		getActivity().getLoaderManager().restartLoader(loaderId, null, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {

				Cursor cursor = (Cursor) list.getItemAtPosition(pos);

				// Prefixing with "" turns a null id into the text "null" instead of a null
				// reference.
				String videoPath = "" + cursor.getString(cursor.getColumnIndex("id"));
				String itemName = cursor.getString(cursor.getColumnIndex("name"));
				String videoKind = cursor.getString(cursor.getColumnIndex("type"));
				String videoType = cursor.getString(cursor.getColumnIndex("video_type"));

				Track track = new Track();
				track.setViews(videoType);
				track.setVimeoPath(videoPath);
				track.setTitle(itemName);
				track.setUploadDate(videoPath);
				track.setUploader(itemName);

				// CHANNEL is the fallback for a non-empty type outside the four known kinds; an
				// empty or null type opens nothing.
				VideoListKind targetType = VideoListKind.CHANNEL;
				if (!TextUtils.isEmpty(videoKind)) {
					if (VideoListKind.COMMENTS.name().equals(videoKind)) { 
						targetType = VideoListKind.COMMENTS;
					} else if (VideoListKind.CHANNEL.name().equals(videoKind)) { 
						targetType = VideoListKind.CHANNEL;
					} else if (VideoListKind.CATEGORIES.name().equals(videoKind)) { 
						targetType = VideoListKind.CATEGORIES;
					} else if (VideoListKind.RELATED_VIDEOS.name().equals(videoKind)) { 
						targetType = VideoListKind.RELATED_VIDEOS;
					}

					launchTrackWindow(targetType, track);
				}
			}
		});
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), MyProvider.bookmarkUri, null, null, null, null);
	}

}
