/*
 * Exercises MyProvider through the content resolver and TrackDao's helpers, checking return values
 * rather than screens. Second copies of unique names are refused, id-suffixed URIs touch one row,
 * unknown URIs throw, and the favourites held in MyApp follow the store. The ids used rely on each
 * test starting with empty tables, so rows number from 1.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyProvider's URIs and UNIQUE names, and what TrackDao reports. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Paths take the /videos/<id> form, the same one written raw as track_id in the favourites
     * test.
     */
    private static Track track(String id) {
        Track track = new Track();
        track.setVimeoPath("/videos/" + id);
        track.setTitle("Video " + id);
        return track;
    }

    @Test
    public void namesThatMustBeUniqueAreStoredOnce() {
        assertTrue(TrackDao.createPlaylist(app, "Mine"));
        // createPlaylist reports false, not an exception, for a name already stored.
        assertFalse(TrackDao.createPlaylist(app, "Mine"));
        ContentValues query = new ContentValues();
        query.put("name", "fox");
        app.getContentResolver().insert(MyProvider.searchUri, query);
        // A repeated search name gives a null URI, and the table keeps one row.
        assertNull(app.getContentResolver().insert(MyProvider.searchUri, query));
        assertEquals(1, Host.rows(app, MyProvider.searchUri));
    }

    @Test
    public void singleRowUrisAndUnknownUris() {
        TrackDao.saveFavorite(app, track("7"), "");
        TrackDao.saveFavorite(app, track("8"), "");
        // The two favourites are rows 1 and 2, and the id suffix narrows the query to row 2.
        assertEquals(1, Host.rows(app, Uri.withAppendedPath(MyProvider.favoriteUri, "2")));
        TrackDao.createPlaylist(app, "Mine");
        ContentValues name = new ContentValues();
        name.put("playlist_name", "Ours");
        assertEquals(1, app.getContentResolver().update(Uri.withAppendedPath(MyProvider.playlistUri, "1"), name, null, null));
        for (String query : new String[] { "fox", "owl", "elk" }) {
            ContentValues row = new ContentValues();
            row.put("name", query);
            app.getContentResolver().insert(MyProvider.searchUri, row);
        }
        // Deleting row 1 by id removes fox; the bare table URI with no selection then removes owl
        // and elk, which counts 2.
        assertEquals(1, app.getContentResolver().delete(Uri.withAppendedPath(MyProvider.searchUri, "1"), null, null));
        assertEquals(2, app.getContentResolver().delete(MyProvider.searchUri, null, null));
        assertEquals("vnd.android.cursor.item/vnd.endcodedev.single_download",
                app.getContentResolver().getType(Uri.withAppendedPath(MyProvider.downloadUri, "1")));
        try {
            // An unmatched path must throw IllegalArgumentException; the AssertionError runs only
            // when nothing was thrown.
            app.getContentResolver().query(Uri.withAppendedPath(MyProvider.baseUri, "table_other"), null, null, null, null);
            throw new AssertionError("an unknown URI is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void favouritesAreKnownAfterARestartAndUntilTheirLastPlaylistDropsThem() {
        for (String playlist : new String[] { "A", "B" }) {
            ContentValues row = new ContentValues();
            row.put("track_id", "/videos/1");
            row.put("playlist_name", playlist);
            app.getContentResolver().insert(MyProvider.favoriteUri, row);
        }
        // Rows inserted straight through the resolver bypass MyApp's favourites, which see them
        // only after onCreate reloads from the store, as on a restart.
        assertFalse(MyApp.getInstance().isFavorite(track("1")));
        MyApp.getInstance().onCreate();
        assertTrue(MyApp.getInstance().isFavorite(track("1")));

        // The track sits in A and B, so leaving A keeps it a favourite; the empty name then clears
        // it, and a further removal finds no row and returns false.
        assertTrue(TrackDao.removeFavorite(app, track("1"), "A"));
        assertTrue(MyApp.getInstance().isFavorite(track("1")));
        assertTrue(TrackDao.removeFavorite(app, track("1"), ""));
        assertFalse(MyApp.getInstance().isFavorite(track("1")));
        assertFalse(TrackDao.removeFavorite(app, track("1"), ""));
    }

    @Test
    public void playlistChangesReportWhatHappened() {
        // renamePlaylist returns false while the old playlist holds no favourite, even right after
        // createPlaylist, and setTrackPlaylist returns false for a track not yet saved; both
        // return true once saveFavorite has stored track 3 in B. Deleting C drops that favourite,
        // and a second delete finds nothing.
        assertFalse(TrackDao.renamePlaylist(app, "A", ""));
        TrackDao.createPlaylist(app, "A");
        assertFalse(TrackDao.renamePlaylist(app, "A", "B"));
        assertFalse(TrackDao.setTrackPlaylist(app, track("3"), "B"));
        TrackDao.saveFavorite(app, track("3"), "B");
        assertTrue(TrackDao.renamePlaylist(app, "B", "C"));
        assertTrue(TrackDao.setTrackPlaylist(app, track("3"), "C"));
        assertTrue(TrackDao.deletePlaylist(app, "C"));
        assertFalse(MyApp.getInstance().isFavorite(track("3")));
        assertFalse(TrackDao.deletePlaylist(app, "C"));
    }
}
