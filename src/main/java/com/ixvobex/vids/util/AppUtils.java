package com.ixvobex.vids.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.VideoPlayerActivity;
import com.ixvobex.vids.adapter.TrackAdapter;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;

import java.util.ArrayList;

public class AppUtils {

	public static int loadPrefInt(Context context, String key, int defaultValue) {
		// A key never saved gives defaultValue.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void savePrefInt(Context context, String key, int value) {
		// apply() writes in the background; reads in this process see the new value at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	/**
	 * Brings the app back up in this process: a fresh MainActivity in a new task replaces every
	 * open screen, so the layouts are built again from the current settings.
	 */
	public static void restartApp(Context context) {
		context.startActivity(new Intent(context, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that startActivity would pick for an implicit
		// intent.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Adds the track to the last-viewed list.
	 */
	public static void saveTrack(Context context, Track track) {
		TrackDao.saveDownload(context, track);
	}

	/**
	 * Plays the adapter's tracks from the tapped one on.
	 */
	public static void playTracks(Activity activity, TrackAdapter adapter, int position) {
		ArrayList<Track> tracks = new ArrayList<>();
		// Tapping the 2nd of 3 items plays 2 tracks, the tapped one first.
		for (int i = position; i < adapter.getCount(); i++) {
			tracks.add(adapter.getItem(i));
		}
		startPlayer(activity, tracks, false);
	}

	/**
	 * Plays only the tapped track.
	 */
	public static void openTrack(Activity activity, TrackAdapter adapter, int position) {
		ArrayList<Track> tracks = new ArrayList<>();
		tracks.add(adapter.getItem(position));
		startPlayer(activity, tracks, false);
	}

	/**
	 * Plays the rows of a cursor list from the tapped one on.
	 */
	public static void playCursorTracks(Activity activity, AdapterView<?> list, int position, boolean fromLastView) {
		ArrayList<Track> tracks = new ArrayList<>();
		for (int i = position; i < list.getCount(); i++) {
			// Rows are read through getItemAtPosition, so they play in the order the adapter
			// gives.
			tracks.add(TrackDao.cursorToTrack((Cursor) list.getItemAtPosition(i)));
		}
		startPlayer(activity, tracks, fromLastView);
	}

	private static void startPlayer(Activity activity, ArrayList<Track> tracks, boolean fromLastView) {
		String source = tracks.get(0).getThumbnailUrl();
		activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
				.putParcelableArrayListExtra("EXTRA_VIDEOS", tracks)
				.putExtra("EXTRA_IS_FROM_LAST_VIEW", fromLastView)
				.putExtra("EXTRA_IS_LOCAL", source != null && !source.startsWith("http")));
	}

	public static void setTextShadow(int color, TextView view) {
		// Blur radius 2, shifted 1 right and 1 down.
		view.setShadowLayer(2, 1, 1, color);
	}

	/**
	 * 65 gives "1:05", 3725 gives "1:02:05".
	 */
	public static String formatDuration(int seconds) {
		// Hours are not wrapped, so 90000 gives "25:00:00". Without hours the minutes are
		// unpadded: 59 gives "0:59".
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		int rest = seconds % 60;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, rest)
				: String.format("%d:%02d", minutes, rest);
	}
}
