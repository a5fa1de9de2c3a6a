/*
 * Lists recently viewed tracks from a database Cursor, built the same way as the downloads list.
 * SimpleCursorAdapter binds the from/to columns, and bindView adds duration, published date,
 * thumbnail and a menu button tagged with the row position. On click the adapter moves its cursor
 * to that position, copies the row into a Track through TrackDao and opens MenuActivity flagged as
 * coming from the last-viewed list.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.ImageLoader;
import com.videosforfreeview.player.R;

/**
 * Cursor adapter for recently viewed tracks; layout follows BaseActivity.layoutType at
 * construction.
 */
public class LastViewAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private int layoutResId;

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private boolean isGrid;
    public LastViewAdapter(android.support.v4.app.FragmentActivity context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, 0);
        // The given layout is kept for list mode and overwritten below when layoutType is nonzero.
        this.layoutResId = layout;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = MyApp.getInstance().getImageLoader();
        isGrid = BaseActivity.layoutType != 0;
        if (isGrid) {
            layoutResId = R.layout.row_video_grid;
        }
    }

    /**
     * Inflates from layoutResId, so the grid layout chosen in the constructor is used instead of
     * the one stored by super.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResId, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        TextView publishedAtView = (TextView) view.findViewById(R.id.titlePublishedAt);
        TextView durationView = (TextView) view.findViewById(R.id.time);
        String createdAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
        String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        // Rows are reused, so the position tag and listener are reset on every bind.
        menuButton.setTag(cursor.getPosition());
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.VISIBLE);

            durationView.setVisibility(View.VISIBLE);
            durationView.setText(duration);
        ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnailView.setImageBitmap(null);
        imageLoader.loadImage(artwork, thumbnailView);

         publishedAtView.setText(createdAt);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.menuButton) {
            int position = (int) v.getTag();
            Cursor cursor = getCursor();
            // Moving the shared cursor here does not disturb drawing, because each bind receives
            // the cursor already moved to its own row.
            cursor.moveToPosition(position);

            Track track = TrackDao.cursorToTrackCopy(cursor);

            // The extras mark the track as not a favorite and as opened from the last-viewed list;
            // no downloaded flag is sent.
            context.startActivity(new Intent(context, MenuActivity.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) track)
                    .putExtra("EXTRA_IS_FAVORITE", false)
                    .putExtra("EXTRA_FROM_LAST_VIEW", true));
        }
    }
}
