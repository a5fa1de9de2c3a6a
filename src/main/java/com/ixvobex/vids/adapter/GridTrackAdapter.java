/*
 * Fills a category-style grid cell for each Track held by the inherited ArrayAdapter, showing only
 * its name and thumbnail. Inflated cells are reused through a ViewHolder kept in the view tag.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

/**
 * Grid row showing only a title and a thumbnail; the layout is fixed and does not follow
 * BaseActivity.layoutType.
 */
public class GridTrackAdapter extends TrackAdapter {

    private int layoutResId = R.layout.row_categories;
    private Context context;

    public GridTrackAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New cells are inflated and their two child views are looked up once; recycled cells
        // reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track item = getItem(position);

        holder.titleView.setText(item.getName());

        // The old bitmap is cleared so a recycled cell does not keep the previous track's picture.
        // The author value is passed to the loader as the image source.
        holder.thumbnailView.setImageBitmap(null);
        imageLoader.loadImage(item.getAuthor(), holder.thumbnailView);

        return convertView;
    }

    private static class ViewHolder {

        private TextView titleView;
        private ImageView thumbnailView;
    }
}
