/*
 * Paginated list of a channel's videos: the id from newInstance selects the channel, and the base
 * page bar's pageNumber selects the page passed to the api TrackLoader's getChannelVideos. Taps
 * hand the adapter and position to AppUtils.playTracks.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;

import java.util.List;

public class PagedTracksFragment extends TrackListFragment {
    private String itemId;
    private TrackLoader trackLoader;

    public PagedTracksFragment() {
        hasHeader = true;
        paginated = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.playTracks(getActivity(), adapter, position);
    }

    public static PagedTracksFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);

        PagedTracksFragment fragment = new PagedTracksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so itemId is set before loading; without
        // newInstance the bundle is null.
        Bundle bundle = getArguments();
        itemId = bundle.getString("EXTRA_ID");
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        // pageNumber, not page, is used here: the base page-button listener sets it to 1 through
        // 10 before restarting the loader, so clicking "three" fetches page 3.
        return trackLoader.getChannelVideos(itemId, pageNumber);
    }
}
