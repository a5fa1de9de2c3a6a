package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.loader.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

public class SearchTracksFragment extends TrackListFragment {

    private TrackLoader trackLoader;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        AppUtils.openTrack(c(), adapter, i);
    }

    public static SearchTracksFragment newInstance(String str) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_QUERY", str);
        SearchTracksFragment fragment = new SearchTracksFragment();
        fragment.b(extras);
        return fragment;
    }


    @Override
    public void d(Bundle savedInstanceState) {
        // The loader must exist before the superclass setup runs, since that setup may already
        // start loading through loadTracks.
        trackLoader = new TrackLoader(c(), this);
        super.d(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        // Reads the query and page fields kept by the superclass; each call fetches one page of
        // search results.
        return trackLoader.searchTracks(query, page);
    }
}
