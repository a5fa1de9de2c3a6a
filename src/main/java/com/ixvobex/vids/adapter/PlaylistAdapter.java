/*
 * Lists the tracks of one playlist from a database Cursor. SimpleCursorAdapter binds the from/to
 * columns, and bindView adds duration, published date, thumbnail and a menu button. The playlist
 * name given at construction is held for the adapter's lifetime and passed to MenuActivity.
 * Clicking a menu button moves the cursor to the stored row position, builds a Track with
 * TrackDao.cursorToTrack and opens the menu flagged as a favorite.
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

public class PlaylistAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    private int layoutResId;

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private boolean isGrid;
    /**
     * Forwarded unchanged as EXTRA_PLAYLIST_NAME on every menu launch; a null value is passed
     * through as it is.
     */
    private String playlistName;

    public PlaylistAdapter(android.support.v4.app.FragmentActivity context, int layout, Cursor c, String[] from, int[] to, String playlistName) {
        super(context, layout, c, from, to, 0);
        this.layoutResId = layout;
        this.playlistName = playlistName;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = MyApp.getInstance().getImageLoader();
        // Nonzero layoutType swaps in the grid row layout, fixed for this adapter's lifetime.
        isGrid = BaseActivity.layoutType != 0;
        if (isGrid) {
            layoutResId = R.layout.row_video_grid;
        }
    }

    /**
     * Uses layoutResId, so in grid mode row_video_grid replaces the layout handed to super.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutResId, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);

        TextView durationView = (TextView) view.findViewById(R.id.time);
        TextView publishedAtView = (TextView) view.findViewById(R.id.titlePublishedAt);

        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
        String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));

        // The row position, not a Track, is stored; onClick rebuilds the Track from the cursor at
        // that position.
        menuButton.setTag(cursor.getPosition());
        menuButton.setOnClickListener(this);

        durationView.setVisibility(View.VISIBLE);
        durationView.setText(duration);

        ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnailView.setImageBitmap(null);
        imageLoader.loadImage(artwork, thumbnailView);

        publishedAtView.setText(publishedAt);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.menuButton) {
            int position = (int) v.getTag();
            Cursor cursor = getCursor();
            // Moving the cursor again is needed because the shared cursor is left wherever the
            // last bind or move put it.
            cursor.moveToPosition(position);

            // Unlike the downloads and last-viewed adapters, this uses cursorToTrack rather than
            // cursorToTrackCopy.
            Track track = TrackDao.cursorToTrack(cursor);

            // Playlist entries are opened as favorites, together with the name of the playlist
            // they came from.
            context.startActivity(new Intent(context, MenuActivity.class)
                    .putExtra("EXTRA_TRACK", (Parcelable) track)
                    .putExtra("EXTRA_IS_FAVORITE", true)
                    .putExtra("EXTRA_PLAYLIST_NAME", playlistName));
        }
    }
}
