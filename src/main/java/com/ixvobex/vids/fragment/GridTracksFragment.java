package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

/**
 * Grid of tracks for one id with endless scrolling; a tap plays from that position.
 */
public class GridTracksFragment extends TrackListFragment {
    private TrackLoader trackLoader;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.playTracks(getActivity(), adapter, position);
    }

    public static GridTracksFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);

        GridTracksFragment fragment = new GridTracksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loader is created after super.onCreate here, unlike the sibling classes; loading
        // starts later in view creation, so it is set by then.
        super.onCreate(savedInstanceState);
        trackLoader = new TrackLoader(getActivity(), this);
    }

    @Override
    protected List<Track> loadTracks() {
        // Loads with extraId and page; page stays 1 unless setPage is called.
        return trackLoader.getFolderVideos(extraId, page);
    }
}
