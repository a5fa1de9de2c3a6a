/*
 * Shows favourite videos filtered by a playlist spinner whose first entry covers all favourites.
 * Picking an entry queries the favourite provider, installs a new PlaylistAdapter and stores the
 * position in preferences so the next load restores it. Rename and delete run TrackDao calls on
 * worker threads and then broadcast ACTION_UPDATE_MAIN_FAVORITE, which the receiver registered in
 * onCreate turns into a delayed reload of the spinner. Reordering instead rebuilds the whole
 * fragment.
 */
package com.ixvobex.vids.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.adapter.DragVideoAdapter;
import com.ixvobex.vids.adapter.PlaylistAdapter;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.dragsortlist.DragSortListView;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FavoriteFragment extends BaseFragment {


	protected static int favoriteLoaderId = "FavoriteAll".hashCode();

	private AbsListView gridView;
	private Spinner playlistSpinner;
	private ArrayAdapter<String> playlistAdapter;

	private PlaylistAdapter videoAdapter;
	private ImageView dragButton, renameButton, deleteButton;
	private String playlistName;

	private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
	/**
	 * Registered with the activity from onCreate to onDestroy, so it also receives the broadcasts
	 * this fragment's own worker threads send after a rename or delete.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first check waits one second; the runnable then reposts itself every second
			// while the fragment is detached, and reloads once it is added.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Retry until the fragment is added before reloading
					if (!isAdded())
						handler.postDelayed(this, 1000);
					else
						loadPlaylists();
				}
			}, 1000);
		}
	};

	/**
	 * Unregisters the receiver registered in onCreate() so the activity does not keep a receiver for a
	 * dead fragment.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(updateReceiver);
		// A pending reload would otherwise wait forever for this fragment to be added again.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Declared after the receiver that uses it; that is harmless because the receiver is only
	 * registered in onCreate, after all field initialisers have run.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity(), so the fragment must already be attached, which it is by onCreate.
		getActivity().registerReceiver(updateReceiver, updateFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getFavoriteLayoutId(), container, false);
		// gridView must be set before setupViews, which attaches its click listener and, through
		// loadPlaylists, its adapter.
		gridView = (AbsListView) view.findViewById(R.id.grid);
		setupViews(view);
		return view;
	}

	/**
	 * Same layoutType mapping as getLayoutId, but with favourite-specific layouts that carry the
	 * spinner and action buttons.
	 */
	private int getFavoriteLayoutId() {
		int layoutType = BaseActivity.layoutType;
		// The list layout is the default for 0 and for any value outside 1 to 3.
		int layoutId = R.layout.fragment_favorite_list;
		switch (layoutType) {
		case 1:
			layoutId = R.layout.fragment_favorite_grid_2;
			break;
		case 2:
			layoutId = R.layout.fragment_favorite_grid_3;
			break;
		case 3:
			layoutId = R.layout.fragment_favorite_grid_4;
			break;
		default:
			break;
		}
		return layoutId;
	}

	protected void setupViews(View view) {
		playlistSpinner = (Spinner) view.findViewById(R.id.spinnerPlaylist);

		android.view.View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.favoriteDrag:
					showDragDialog();
					break;
				case R.id.favoriteRename:
					showRenameDialog();
					break;
				case R.id.favoriteDelete:
					showDeleteDialog();
					break;
				default:
					break;
				}
			}
		};

		dragButton = (ImageView) view.findViewById(R.id.favoriteDrag);
		renameButton = (ImageView) view.findViewById(R.id.favoriteRename);
		deleteButton = (ImageView) view.findViewById(R.id.favoriteDelete);

		dragButton.setOnClickListener(clickListener);
		renameButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppUtils.playCursorTracks(getActivity(), parent, position, false);
			}

		});

		// Runs last because the selection listener it installs toggles the rename and delete
		// buttons found above.
		loadPlaylists();
	}

	private void loadPlaylists() {
		// Entry 0 is always the localized all-videos label; playlist names follow in the
		// provider's row order, so a spinner position p above 0 is row p-1.
		List<String> spinnerArray = new ArrayList<String>();

		String[] columns = new String[] { "playlist_name" };

		spinnerArray.add(getString(R.string.all_videos));
		Cursor cursor = getActivity().getContentResolver().query(MyProvider.playlistUri, columns, null, null, null);
		// A null or empty cursor leaves only the all-videos entry.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				spinnerArray.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			// The names have been copied into the list, so the cursor is no longer needed.
			cursor.close();
		}

		playlistAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, spinnerArray);
		playlistAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		playlistSpinner.setAdapter(playlistAdapter);

		playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String orderBy = null;
				String selection = null;
				String param1 = "";

				String[] from = { "track_name", "publishedAt" };
				int[] to = { R.id.title, R.id.titlePublishedAt };
				String[] selectionArgs = null;

				String selectedName = (String) parent.getItemAtPosition(position);
				// Position 0 uses no selection, lists every favourite by position_video and sets
				// the marker name that showDragDialog passes to setNewPosition. Otherwise it
				// filters by name: for entries ["All videos", "Road"], choosing 1 gives selection
				// "playlist_name = ?", args ["Road"] and order position_playlist.
				if (position != 0) {
					param1 = selectedName;
					orderBy = "position_playlist";
					selection = "playlist_name = ?";
					selectionArgs = new String[] { param1 };
					playlistName = selectedName;
					renameButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					orderBy = "position_video";
					playlistName = "---video---";
					renameButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
				}

				Cursor cursor = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs,
						orderBy);
				// The list shown before closes its cursor as the new one takes its place.
				if (videoAdapter != null) {
					videoAdapter.changeCursor(null);
				}
				// param1 is empty for the all-videos entry and the playlist name otherwise.
				videoAdapter = new PlaylistAdapter(getActivity(), R.layout.row_video, cursor, from, to, param1);
				gridView.setAdapter(videoAdapter);
				videoAdapter.notifyDataSetChanged();
				// Read back below the next time playlists are loaded.
				AppUtils.savePrefInt(getActivity(), "SPINNER_POSITION_FAVORITE", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A saved position past the end falls back to 0: with saved 3 and entries ["All videos",
		// "A", "B"], 3 < 3 fails and the first entry is chosen. Setting the selection makes the
		// listener above run the query.
		int position = AppUtils.loadPrefInt(getActivity(), "SPINNER_POSITION_FAVORITE", 0);
		if (position < playlistAdapter.getCount()) {
			playlistSpinner.setSelection(position);
		} else
			playlistSpinner.setSelection(0);
	}

	private void showRenameDialog() {
		final Activity activity = getActivity();
		LayoutInflater factory = LayoutInflater.from(activity);
		View view = factory.inflate(R.layout.dialog_edit_video, null);
		final EditText editText = (EditText) view.findViewById(R.id.titleEdit);
		// playlistName must be non-null here because length() is called on it; the spinner
		// listener sets it on every selection.
		editText.setText(playlistName);
		editText.setSelection(playlistName.length());

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_edit_playlist);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed before both checks, so a name that differs only by surrounding
				// spaces counts as unchanged.
				final String value = editText.getText().toString().trim();
				if (value.equals(playlistName)) {
					Toast.makeText(activity, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(value)) {
					Toast.makeText(activity, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs off the main thread; the broadcast then triggers the receiver's
							// delayed reload.
							TrackDao.renamePlaylist(activity, playlistName, value);
							activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));// Update Screen
						}
					}).start();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setView(view);
		builder.show();
	}

	private void showDeleteDialog() {
		// Nothing to delete without a selected playlist name.
		if (TextUtils.isEmpty(playlistName))
			return;

		final Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_remove_playlist, null);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkboxIsRemoveItems);

		builder.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + playlistName + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.e("checkbox.isChecked()", checkbox.isChecked() + "");
				// Checked calls TrackDao.deletePlaylist, unchecked calls
				// TrackDao.clearPlaylistTracks; both get the application context.
				if (checkbox.isChecked())
					new Thread(new Runnable() {
						public void run() {
							if (TrackDao.deletePlaylist(activity.getApplicationContext(), playlistName)) {
								// Only on success is the saved position reset to 0 and the reload
								// broadcast, so the reloaded spinner opens on all videos.
								AppUtils.savePrefInt(activity, "SPINNER_POSITION_FAVORITE", 0);
								activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
							}
						}
					}).start();
				else {
					new Thread(new Runnable() {
						public void run() {
							if (TrackDao.clearPlaylistTracks(activity.getApplicationContext(), playlistName)) {
								AppUtils.savePrefInt(activity, "SPINNER_POSITION_FAVORITE", 0);
								activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
							}
						}
					}).start();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}

		});
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.show();
	}

	private void showDragDialog() {
		final Activity activity = getActivity();
		// No list has been shown yet, so there is nothing to reorder.
		if (videoAdapter == null)
			return;
		Cursor cursor = videoAdapter.getCursor();
		if (cursor != null) {
			LayoutInflater factory = LayoutInflater.from(activity);
			View view = factory.inflate(R.layout.fragment_list_drag, null);

			String[] from = { "track_name" };
			int[] to = { R.id.title };
			// The drag adapter is built over the same cursor the list is showing, so the dialog
			// starts in the list's current order.
			final DragVideoAdapter adapter = new DragVideoAdapter(activity, R.layout.row_video_drag, cursor, from, to,
					0);

			// A list local to the dialog, separate from the fragment's gridView field.
			DragSortListView gridView = (DragSortListView) view.findViewById(R.id.grid);
			gridView.setAdapter(adapter);

			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// setNewPosition stores the adapter's id order under playlistName, which is
					// the marker name when all videos are shown.
					LinkedList<String> ids = adapter.getIds();
					// Runs on the main thread before the replacement below, so the new fragment's
					// query sees the new order.
					TrackDao.setNewPosition(activity, ids, playlistName);

					// Replaces the whole fragment in the activity's main container to reload the
					// list with the new positions.
					replaceFragment(new FavoriteFragment());

					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setView(view);
			dialog.show();
		}
	}
}
