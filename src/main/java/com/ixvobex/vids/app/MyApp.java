/*
 * Application class that, at startup, publishes itself as a static singleton, creates the shared
 * image loader, initialises DownloadManager, copies saved settings into BaseActivity's static
 * fields and loads favourites into an in-memory map. The map keys are track paths; isFavorite
 * reads it and loadFavorites refills it. The player volume lives in default shared preferences.
 */
package com.ixvobex.vids.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.download.DownloadManager;
import com.ixvobex.vids.model.PrefKeys;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;
import com.ixvobex.vids.util.ImageLoader;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Main application configuration
 */
public class MyApp extends Application {

    /**
     * Set in initialize; getInstance returns null until onCreate has run.
     */
    private static MyApp instance;

    private ImageLoader imageLoader;

    private ConcurrentHashMap<String, String> trackCache = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    private void initialize() {
        instance = this;

        this.imageLoader = new ImageLoader(this);

        DownloadManager.init(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        BaseActivity.highQuality = prefs.getBoolean("high_quality", false);
        BaseActivity.keepScreenOn = prefs.getBoolean("sleep_mode_off", false);
        BaseActivity.searchOrder = AppUtils.loadPrefInt(this, PrefKeys.SEARCH_ORDERS_KEY, 0);
        // The layout value is stored as a string; a non-numeric value makes Integer.valueOf throw
        // at startup.
        BaseActivity.layoutType = Integer.valueOf(prefs.getString("layout", "0"));

        loadFavorites();
    }

    /**
     * Fills trackCache anew from the favourites table: track path to playlist name.
     */
    public void loadFavorites() {
        Cursor cursor = getContentResolver().query(MyProvider.favoriteUri, new String[] { "track_id", "playlist_name" },
                null, null, null);
        // Cleared before refilling so removed favourites vanish; when a track has several rows,
        // the last row's playlist wins.
        trackCache.clear();
        while (cursor != null && cursor.moveToNext()) {
            String playlist = cursor.getString(1);
            // ConcurrentHashMap rejects nulls, so a null playlist becomes an empty string; a null
            // track_id would throw.
            trackCache.put(cursor.getString(0), playlist == null ? "" : playlist);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * A track that is still in another playlist stays a favourite.
     */
    public void onFavoriteRemoved(Track track) {
        loadFavorites();
    }

    public boolean isFavorite(Track track) {
        // Keyed by getVimeoPath, matching the track_id values stored in the map.
        return trackCache.containsKey(track.getVimeoPath());
    }

    public void setPlayerVolume(int volume) {
        // commit writes synchronously; values come from the 0..100 volume slider.
        getPreferences(this).edit().putInt("player_volum_video", volume).commit();
    }

    public int getPlayerVolume() {
        return getPreferences(this).getInt("player_volum_video", 100);
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
