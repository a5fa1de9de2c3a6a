package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.data.TrackRepository;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

/**
 * Grid of tracks for one id with endless scrolling; a tap plays from that position.
 */
public class GridTracksFragment extends TrackListFragment {
    private TrackRepository repository;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.playTracks(c(), adapter, position);
    }

    public static GridTracksFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);

        GridTracksFragment fragment = new GridTracksFragment();
        fragment.b(bundle);
        return fragment;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // The repository is created after super.d here, unlike the sibling classes; loading starts
        // later in view creation, so it is set by then.
        super.d(savedInstanceState);
        repository = new TrackRepository(c(), this);
    }

    @Override
    protected List<Track> loadTracks() {
        // Loads with extraId and page; page stays 1 unless setPage is called.
        return repository.getGridTracks(extraId, page);
    }
}
