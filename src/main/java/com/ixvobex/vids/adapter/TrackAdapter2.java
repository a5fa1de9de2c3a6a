/*
 * Shows a list of tracks with one row marked by a play icon. The constructor copies the given list
 * into the ArrayAdapter. getView fills the title and image of a recycled row and shows the play
 * icon only at selectedPosition, which callers change through setSelectedPosition.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.ImageLoader;
import com.videosforfreeview.player.R;

import java.util.ArrayList;

public class TrackAdapter2 extends ArrayAdapter<Track> {
    /**
     * Starts at 0, so the first row shows the play icon until another position is set.
     */
    private int selectedPosition;
    private int layoutResId = R.layout.row_track_list_video;
    private Context context;
    private ArrayList<Track> tracks;
    protected LayoutInflater inflater;
    protected MyApp app;
    private ImageLoader imageLoader;


    public TrackAdapter2(Context context, ArrayList<Track> list) {
        super(context, 0);
        this.context = context;
        tracks = list;
        inflater = LayoutInflater.from(context);
        app = MyApp.getInstance();
        imageLoader = app.getImageLoader();

        // The items are added to the adapter's own list, so later changes to list are not seen by
        // getView, even though the tracks field still points at it.
        addAll(list);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This does not refresh the list; rows show the new marker only after the adapter is notified
     * or its views are rebuilt.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.playView = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track item = getItem(position);

        holder.titleView.setText(item.getName());

        imageLoader.loadImage(item.getAuthor(), holder.imageView);

        // Both branches are needed for recycled rows. With selectedPosition 2, row 2 gets VISIBLE,
        // and a reused view that showed the icon at row 2 but is now bound to row 5 gets GONE.
        if (getSelectedPosition() == position) {
            holder.playView.setVisibility(View.VISIBLE);
        } else {
            holder.playView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {

        private TextView titleView;
        private ImageView imageView;

        private ImageView playView;
    }

}
