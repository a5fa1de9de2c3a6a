/*
 * Lists recently viewed videos, newest first, in the same way as the download list: a CursorLoader
 * over the last-view provider feeds LastViewAdapter, a static counter gives each view a fresh
 * loader id, and tapping a row plays the cursor's tracks with true as the last flag to AppUtils.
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

import com.ixvobex.vids.adapter.LastViewAdapter;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

public class MainLastViewFragment extends CursorFragment {

	protected AbsListView gridView;

	/**
	 * Static counter holding the id the next view's loader will get; it starts at the string's
	 * hashCode.
	 */
	protected static int lastViewLoaderId = "MainLastView".hashCode();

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
		adapter = new LastViewAdapter(getActivity(), R.layout.row_video, null, from, to);

		gridView.setAdapter(adapter);
		// The earlier view's loader is destroyed, so only this view's loader calls back.
		getActivity().getLoaderManager().destroyLoader(lastViewLoaderId - 1);
		getActivity().getLoaderManager().restartLoader(nextLoaderId(), null, this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Differs from the download list only in passing true here.
				AppUtils.playCursorTracks(getActivity(), parent, position, true);
			}
		});
	}

	protected int nextLoaderId() {
		return lastViewLoaderId++;
	}

	@Override
	protected Loader<Cursor> createLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), MyProvider.lastViewUri, null, null, null, "date_added DESC");
	}

	
}
