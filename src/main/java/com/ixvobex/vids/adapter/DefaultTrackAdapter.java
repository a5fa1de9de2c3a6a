/*
 * Binds Track items held by the inherited ArrayAdapter into search result rows, reusing inflated
 * rows through a ViewHolder stored as the row tag. The constructor reads BaseActivity.layoutType
 * once to choose between the list and grid row layouts. getView then fills or hides fields based
 * on that choice and on whether the track is playable. Each row's menu button carries its Track as
 * tag, and onClick turns that tag into a MenuActivity launch.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

/**
 * Search result adapter; BaseActivity.layoutType at construction picks grid or list rows.
 */
public class DefaultTrackAdapter extends TrackAdapter implements View.OnClickListener {

    /**
     * List layout by default; the constructor replaces it when grid mode is on.
     */
    private int layoutResId = R.layout.row_search_video;
    private Context context;
    private boolean isGrid;

    public DefaultTrackAdapter(Context context) {
        super(context);
        this.context = context;
        isGrid = BaseActivity.layoutType != 0;
        if (isGrid) {
            layoutResId = R.layout.row_search_video_grid;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once. Recycled rows reuse the holder kept in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.viewsView = (TextView) convertView.findViewById(R.id.views);
            holder.likesView = (TextView) convertView.findViewById(R.id.likes);
            holder.publishedAtView = (TextView) convertView.findViewById(R.id.titlePublishedAt);
            holder.menuButton = (ImageButton) convertView.findViewById(R.id.menuButton);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track item = getItem(position);

        // The tag is replaced on every bind so a recycled row opens the menu for its current
        // track, not the one it showed before.
        holder.menuButton.setTag(item);
        holder.menuButton.setOnClickListener(this);

        holder.titleView.setText(item.getName());

        // Only the list layout gets the category text; in grid mode publishedAtView is left
        // untouched.
        if (!isGrid){
            holder.publishedAtView.setText(item.getCategory());
        }


            // Visibility is set in both branches because a recycled row may still carry the state
            // of a track of the other kind.
            if (item.isPlayable()) {
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.viewsView.setVisibility(View.VISIBLE);

                // The likes view is filled only in list mode and only when the inflated layout
                // contains one.
                if (!isGrid && holder.likesView != null) {
                    holder.likesView.setVisibility(View.VISIBLE);
                    holder.likesView.setText(item.getEmbedCode());
                }

                holder.timeView.setText(item.getDuration());
                holder.viewsView.setText(item.getTags());
            } else {
                holder.menuButton.setVisibility(View.GONE);
                if (!isGrid && holder.likesView != null) {
                    holder.likesView.setVisibility(View.GONE);
                }
                holder.timeView.setVisibility(View.GONE);
                holder.viewsView.setVisibility(View.GONE);
            }

        // Clearing the image first keeps a recycled row from showing the previous track's
        // thumbnail until loadImage sets the new one. The track's author value is what is handed
        // to the loader as the image source.
        holder.thumbnailView.setImageBitmap(null);
        imageLoader.loadImage(item.getAuthor(), holder.thumbnailView);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.menuButton) {
            Track track = (Track) v.getTag();

            // Search results are always opened as non-favorites.
            context.startActivity(new Intent(context, MenuActivity.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) track)
                    .putExtra("EXTRA_IS_FAVORITE", false));
        }
    }

    private static class ViewHolder {

        private TextView titleView;
        private TextView timeView;
        private TextView viewsView;
        private TextView likesView;
        private TextView publishedAtView;
        private ImageButton menuButton;
        private ImageView thumbnailView;
    }

}
