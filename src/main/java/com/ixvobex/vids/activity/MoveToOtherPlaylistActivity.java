/*
 * Shows the playlists from the content provider in a list. When one is tapped, it passes the track
 * from EXTRA_TRACK and that playlist's name to TrackDao.setTrackPlaylist on a background thread,
 * then reports the outcome through the activity result and finishes. A CursorLoader with id 12345
 * feeds the adapter through onLoadFinished and updateCursor, and onLoaderReset detaches the
 * cursor. The new-playlist button opens MakePlaylistActivity with request code 3340, and a
 * returned title goes to TrackDao.createPlaylist off the main thread. A successful create restarts
 * the loader so the new playlist appears. The shared Handler carries every background result back
 * to the UI thread.
 */
package com.ixvobex.vids.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

/**
 * Lists the playlists and moves the given track into the one the user picks.
 */
public class MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    private ListView listView;
    private LinearLayout promptLayout;
    protected PlaylistAdapter playlistAdapter;
    private Track track;
    private String trackName;
    /**
     * Created along with the activity on the main thread, so the worker threads below post their
     * toasts, results and finish calls through it instead of touching the UI directly.
     */
    private Handler handler = new Handler();
    private ImageView newPlaylistButton;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCursor(loader, (Cursor) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        // With no track there is nothing to move, and the return keeps the layout from being built
        // for an activity that is already finishing.
        if (track==null) {
            finish();
            return;
        }
        trackName = track.getViews();

        setContentView(R.layout.activity_move_to_other_playlist);
        listView = (ListView) findViewById(R.id.grid);
        promptLayout = (LinearLayout) findViewById(R.id.promptSec);
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        newPlaylistButton =(ImageView) findViewById(R.id.newButton);
        newPlaylistButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent intent=new Intent();
                intent.setClass(MoveToOtherPlaylistActivity.this, MakePlaylistActivity.class);
                // Request code 3340 is the value onActivityResult checks to recognise a reply from
                // MakePlaylistActivity.
                MoveToOtherPlaylistActivity.this.startActivityForResult(intent,3340);
            }
        });
        loadPlaylists();
    }

    private void loadPlaylists() {
        String[] uiBindFrom = {"playlist_name"};
        int[] uiBindTo = {R.id.title};

        // Starts with no cursor, so rows appear only once the loader hands one to updateCursor;
        // the playlist_name column is bound to the row's title view.
        playlistAdapter = new PlaylistAdapter(this, R.layout.row_add_to_playlist, null, uiBindFrom, uiBindTo, 0);
        listView.setAdapter(playlistAdapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cursor adapter returns its shared cursor moved to the tapped row, so the name
                // is read at once, before anything else moves it.
                Cursor clickedCursor = (Cursor) parent.getItemAtPosition(position);
                if (clickedCursor != null) {
                    String name = clickedCursor.getString(clickedCursor.getColumnIndex("playlist_name"));
                    addTrackToPlaylist(name);
                }
            }
        });

        // initLoader reuses an existing loader with id 12345, for example across a configuration
        // change, instead of querying again; onActivityResult restarts the same id to force a
        // fresh query.
        getLoaderManager().initLoader(12345, null, this);
    }

    /**
     * The database write runs off the main thread. Then, on the handler, success shows a toast and
     * sets RESULT_OK, and failure sets RESULT_CANCELED. The activity finishes in both cases, so
     * the caller learns only whether the move happened.
     */
    private void addTrackToPlaylist(final String playlistName) {
        new Thread(new Runnable() {
            public void run() {
                final boolean success = TrackDao.setTrackPlaylist(getApplicationContext(), track, playlistName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(MoveToOtherPlaylistActivity.this, track.getName() + " " + getResources().getString(R.string.moved_to_playlist) + " " + playlistName, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });

            }
        }).start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
        // No projection, selection or sort order, so the list shows every row and column the
        // playlist URI returns, in the provider's default order.
        return new CursorLoader(this, MyProvider.playlistUri, null, null, null, null);
    }

    /**
     * A null cursor is ignored and the adapter keeps what it had. swapCursor does not close the
     * old cursor, which remains owned by the loader.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
        if (playlistAdapter != null) {
            if (cursor != null) {
                playlistAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (playlistAdapter != null) {
            // Drops the adapter's reference before the loader closes its cursor, so the list never
            // reads a closed cursor.
            playlistAdapter.swapCursor(null);
        }
    }



    /* Inner classes */

    protected class PlaylistAdapter extends SimpleCursorAdapter {

        public PlaylistAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            LayoutInflater li = LayoutInflater.from(context);
            li.inflate(layout, null);
        }

        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            TextView name = (TextView) view.findViewById(R.id.title);

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK reply to request 3340 creates a playlist; a cancelled or unrelated result
        // does nothing.
        if (resultCode == RESULT_OK&&requestCode == 3340) {
            final Context context = this;
            final String albumTitle = data.getStringExtra("EXTRA_ALBUM_TITLE");
            new Thread(new Runnable() {
                public void run() {
                    final boolean result = TrackDao.createPlaylist(context.getApplicationContext(), albumTitle);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                // Restarting discards the old loader's data, so the query runs
                                // again and includes the new playlist.
                                getLoaderManager().restartLoader(12345, null, MoveToOtherPlaylistActivity.this);
                            } else {
                                Toast.makeText(context, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }


    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setting a result, so the caller receives the default
        // RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                addTrackToPlaylist("");
                break;
        }
    }
}
