/*
 * Grid screen that fills itself from the api TrackLoader's getLikes call in one unpaginated load
 * with no scroll listener, and opens a tapped track through launchTrackWindow under the CATEGORIES
 * list kind. It replaces the base view setup with its own grid layout and GridTrackAdapter but
 * keeps the base loader callbacks, so results still arrive through the shared onLoadFinished.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixvobex.vids.adapter.GridTrackAdapter;
import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

import java.util.List;

public class CategoriesFragment2 extends TrackListFragment {
    private TrackLoader trackLoader;

    public CategoriesFragment2() {
        hasHeader = false;
        paginated = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Track track = (Track) parent.getItemAtPosition(position);
        launchTrackWindow(VideoListKind.CATEGORIES, track);
    }

    @Override
    protected List<Track> loadTracks() {
        return trackLoader.getLikes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loader is built before super.onCreate, so it exists before onCreateView starts the
        // first load.
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grid_2, container, false);

        ViewGroup parent = (ViewGroup) errorView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ((ViewGroup) rootView).addView(errorView);
        ((ViewGroup) rootView).addView(progressBar);

        listView = (AbsListView) rootView.findViewById(R.id.grid);
        listView.setOnItemClickListener(this);

        adapter = new GridTrackAdapter(getActivity());

        listView.setAdapter(adapter);

        // This is the only automatic load: with neither a page bar nor a scroll listener, later
        // loads come only from tapping the error label.
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, loaderCallbacks).forceLoad();
        return rootView;
    }
}
