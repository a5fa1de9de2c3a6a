/*
 * Background loader that passes each load to its owner fragment's loadTracks, so the list fragment
 * decides what to fetch while this class runs the call off the main thread.
 */
package com.ixvobex.vids.fragment;

import android.content.Context;

import com.ixvobex.vids.model.Track;

import java.util.List;

public class TrackLoader extends android.support.v4.content.AsyncTaskLoader {
    private TrackListFragment owner;

    public TrackLoader(Context context, TrackListFragment owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    public Object loadInBackground() {
        return fetchTracks();
    }

    public List<Track> fetchTracks() {
        return owner.loadTracks();
    }
}
