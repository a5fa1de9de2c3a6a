/*
 * List screen that fills a ListView from the api TrackLoader's getComments call, passing the
 * extraId read by the base onCreate and the current page field, and showing rows with
 * ListTrackAdapter. It repeats the base view setup with its own layout and adapter but never adds
 * the page bar. Further items come only through the base endless-scroll listener, whose loads
 * append to the same adapter.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvobex.vids.adapter.ListTrackAdapter;
import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import java.util.List;

public class ListTracksFragment extends TrackListFragment {

    private TrackLoader trackLoader;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Track track = (Track) parent.getItemAtPosition(position);
    }

    /**
     * The id is stored under EXTRA_ID, which the base onCreate reads into extraId for loadTracks
     * to pass on.
     */
    public static ListTracksFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);

        ListTracksFragment fragment = new ListTracksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the loader exists before any load can start.
        trackLoader = new TrackLoader(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> loadTracks() {
        return trackLoader.getComments(extraId, page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // The overlays from onCreate() may still sit in a previous view tree and must be detached first.
        ViewGroup parent = (ViewGroup) errorView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ((ViewGroup) rootView).addView(errorView);
        ((ViewGroup) rootView).addView(progressBar);

        // The cast needs the layout's grid view to be a ListView, while the base field is only
        // typed as AbsListView.
        listView = (ListView) rootView.findViewById(R.id.grid);
        listView.setOnItemClickListener(this);

        if (infiniteScroll) {
            listView.setOnScrollListener(createScrollListener());
        }

        adapter = new ListTrackAdapter(getActivity());

        listView.setAdapter(adapter);

        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, loaderCallbacks).forceLoad();
        return rootView;
    }
}
