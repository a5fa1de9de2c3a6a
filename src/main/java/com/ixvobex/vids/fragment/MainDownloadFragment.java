/*
 * Lists downloaded videos newest first: the view inflates the shared list or grid layout, fills it
 * from a CursorLoader over the download provider, and plays the tapped item through AppUtils. Each
 * new view restarts the loader under a fresh id taken from a static counter.
 */
package com.ixvobex.vids.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixvobex.vids.adapter.DownloadAdapter;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

public class MainDownloadFragment extends CursorFragment {

	protected AbsListView gridView;

	/**
	 * Static, so the counter survives across instances; it holds the id the next view will use.
	 */
	protected static int downloadLoaderId = "MainDownload".hashCode();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutId(), container, false);
		gridView = (AbsListView) view.findViewById(R.id.grid);
		setupAdapter();
		return view;
	}

	protected void setupAdapter() {
		String[] from = { "track_name" };
		int[] to = { R.id.title };
		adapter = new DownloadAdapter(getActivity(), R.layout.row_video, null, from, to);

		gridView.setAdapter(adapter);
		// Restarts with a new id each time, so the loader follows this view rather than any
		// earlier one; the earlier view's loader is destroyed.
		getActivity().getLoaderManager().destroyLoader(downloadLoaderId - 1);
		getActivity().getLoaderManager().restartLoader(nextLoaderId(), null, this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AppUtils.playCursorTracks(getActivity(), parent, position, false);
			}
		});
	}

	protected int nextLoaderId() {
		// Post-increment: with counter n, this view's loader gets n and the counter becomes n+1,
		// so the next view's destroyLoader(n+1 - 1) removes exactly this loader.
		return downloadLoaderId++;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		// A null projection queries all columns, sorted by date_added descending.
		return new CursorLoader(getActivity(), MyProvider.downloadUri, null, null, null, "date_added DESC");
	}
}
