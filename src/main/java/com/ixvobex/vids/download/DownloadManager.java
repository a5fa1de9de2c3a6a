/*
 * Keeps one process-wide record of tracks being downloaded, keyed by vimeo path, and passes each
 * new download to DownloadService in an intent carrying the parcelled Track. init must run before
 * getInstance, which returns null until then. startDownload adds the entry and removeDownload
 * clears it when the download ends, blocking a second start meanwhile.
 */
package com.ixvobex.vids.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

	/**
	 * Set inside the constructor and volatile, so threads see the instance once init has run.
	 */
	private static volatile DownloadManager instance = null;
	private final Context context;
	private ConcurrentHashMap<String, DownloadState> loadingTracks;

	public static DownloadManager getInstance() {
		return instance;
	}

	private DownloadManager(Application cxt) {
		instance = this;
		context = cxt.getApplicationContext();
		loadingTracks = new ConcurrentHashMap<>();

		Log.d("DownloadManager", "DownloadManager create");
	}

	public void startDownload(Track track) {
		if (isDownloading(track)) {
			Toast.makeText(context, R.string.downloading_in_progress,
					Toast.LENGTH_SHORT).show();
		} else {
			Log.i("proccess", track.getThumbnailUrl());
			String id = track.getVimeoPath();
			loadingTracks.putIfAbsent(id, DownloadState.LOADING);

			Log.i("DownloadManager", "DownloadManager proccess: id " + id
					+ " url" + track.getVimeoPath());

			Intent intent = new Intent(context, DownloadService.class).putExtra("track_parcelable", (Parcelable) track);
			intent.setAction("com.ixvobex.action_download");
			context.startService(intent);
		}
	}

	public boolean isDownloading(Track track) {
		return loadingTracks.containsKey(track.getVimeoPath());
	}

	public static void init(Application cxt) {
		new DownloadManager(cxt);
	}

	public DownloadState removeDownload(String id) {

		return loadingTracks.remove(id);
	}

}
