package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

/**
 * Paginated list of one category's tracks, chosen by the id in arguments.
 */
public class CategoryTracksFragment extends TrackListFragment {
    private String itemId;
    private TrackLoader trackLoader;

    public CategoryTracksFragment() {
        paginated = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.playTracks(getActivity(), adapter, position);
    }

    public static CategoryTracksFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);

        CategoryTracksFragment fragment = new CategoryTracksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // itemId and the loader are set before super.onCreate, so they exist before any load can
        // start; newInstance must be used, as the bundle is read without a null check.
        Bundle bundle = getArguments();
        itemId = bundle.getString("EXTRA_ID");
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        // Pages by pageNumber, which the page bar sets from 1 to 10.
        return trackLoader.getAlbum(itemId, pageNumber);
    }
}
