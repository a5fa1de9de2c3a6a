/*
 * Shows channel search results: loadTracks asks a TrackLoader to search channels for the inherited
 * query and page, and tapping a row opens that row's Track in a track window of the CHANNEL kind.
 * newInstance stores the query in the arguments Bundle under EXTRA_QUERY.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;

import java.util.List;

public class ChannelTracksFragment extends TrackListFragment {
    private TrackLoader trackLoader;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped item is cast to Track, so the adapter must hold Track items.
        launchTrackWindow(VideoListKind.CHANNEL, (Track) adapterView.getItemAtPosition(position));
    }

    public static ChannelTracksFragment newInstance(String query) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_QUERY", query);
        ChannelTracksFragment channelFragment = new ChannelTracksFragment();
        channelFragment.setArguments(extras);
        return channelFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that any load started by the superclass finds the loader
        // set.
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        // Uses the loader built in onCreate, so this must not run before onCreate.
        return trackLoader.searchChannels(query, page);
    }

}
