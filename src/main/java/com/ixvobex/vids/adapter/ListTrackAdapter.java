/*
 * Binds Track items held by the inherited ArrayAdapter into comment-style rows. The uploader goes
 * in the title, the track name in the body and the category in the date field, and the thumbnail
 * is loaded from the author value. Rows are recycled through a ViewHolder in the view tag. onClick
 * reacts only to a view whose id is menuButton and expects that view's tag to be a Track.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

public class ListTrackAdapter extends TrackAdapter implements View.OnClickListener {

    /**
     * Single fixed layout; unlike DefaultTrackAdapter, this adapter does not look at
     * BaseActivity.layoutType.
     */
    private int layoutResId = R.layout.row_comment_video;
    private Context context;

    public ListTrackAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.bodyView =  (TextView) convertView.findViewById(R.id.body);
            holder.dateView =  (TextView) convertView.findViewById(R.id.date);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Track item = getItem(position);

        holder.titleView.setText(item.getUploader());
        holder.bodyView.setText(item.getName());
        holder.dateView.setText(item.getCategory());

        // Clearing first keeps a recycled row from showing the previous item's thumbnail until the
        // loader sets the new one.
        holder.thumbnailView.setImageBitmap(null);
        imageLoader.loadImage(item.getAuthor(), holder.thumbnailView);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.menuButton) {
            Track track = (Track) v.getTag();

            context.startActivity(new Intent(context, MenuActivity.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) track)
                    .putExtra("EXTRA_IS_FAVORITE", false));
        }
    }

    private static class ViewHolder {

        private TextView titleView;
        private TextView bodyView;
        private TextView dateView;
        private ImageView thumbnailView;

    }
}
