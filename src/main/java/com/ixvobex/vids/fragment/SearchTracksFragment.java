/*
 * Shows video search results: loadTracks has a TrackLoader search videos for the inherited query
 * and page, and a tapped row is handed with the adapter and its position to AppUtils.openTrack.
 * newInstance stores the query in the arguments Bundle under EXTRA_QUERY.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

public class SearchTracksFragment extends TrackListFragment {

    private TrackLoader trackLoader;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppUtils.openTrack(getActivity(), adapter, position);
    }

    public static SearchTracksFragment newInstance(String query) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_QUERY", query);
        SearchTracksFragment fragment = new SearchTracksFragment();
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so any load the superclass starts already finds the loader.
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        return trackLoader.searchVideos(query, page);
    }
}
