/*
 * Base ArrayAdapter for Track lists that gives subclasses an inflater, the app instance and its
 * image loader. It passes resource 0 to super, so subclasses supply their own getView.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.ImageLoader;

public class TrackAdapter extends ArrayAdapter<Track> {

    protected BaseActivity activity;
    protected LayoutInflater inflater;
    protected MyApp app;
    protected ImageLoader imageLoader;

    public TrackAdapter(Context context) {
        super(context, 0);
        // This cast makes the constructor throw ClassCastException unless the context is a
        // BaseActivity.
        activity = (BaseActivity) context;
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();
    }

}
