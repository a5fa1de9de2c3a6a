/*
 * Drives the favourites page of MainActivity under Robolectric. setUp loads the music category's
 * videos through Host, stores four of them as favourites across two playlists, opens the
 * favourites page and waits until the grid lists all four. Each test then works the page through
 * its spinner, dialogs, drag list or an update broadcast, and checks the grid's rows or the intent
 * it started. Results of background work arrive on the main looper, so each check that follows a
 * change goes through Host.waitFor, which runs that looper until the condition holds.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public final Host host = new Host();

    /**
     * The category's videos in the order the loader returns them; tests compare grid names against
     * these by index.
     */
    private List<Track> videos;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        videos = Host.videos(app, "music");
        TrackDao.createPlaylist(app, "A");
        TrackDao.createPlaylist(app, "B");
        // Indexes 0 to 2 go to playlist A and index 3 goes to B. A therefore holds three
        // favourites, B holds one, and the unfiltered page shows four.
        for (int i = 0; i < 4; i++) {
            TrackDao.saveFavorite(app, videos.get(i), i < 3 ? "A" : "B");
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.favoriteButton).performClick();
        // Waits on the count instead of asserting at once, because the grid fills after a
        // background load.
        Host.waitFor(() -> shown() == 4);
    }

    /**
     * Returns -1 while the grid is not yet in the layout, so a wait on the count polls instead of
     * throwing before the page appears.
     */
    private int shown() {
        AbsListView list = main.findViewById(R.id.grid);
        return list == null ? -1 : list.getCount();
    }

    /**
     * Reads each row's track_name column in display order, so it relies on the grid's adapter
     * handing out Cursor rows.
     */
    private List<String> names() {
        AbsListView list = main.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            names.add(row.getString(row.getColumnIndex("track_name")));
        }
        return names;
    }

    /**
     * Selects the entry whose text equals the name and leaves the selection as it was when none
     * matches. The always-true wait then runs the looper once, so the selection's listener and the
     * work it queues get to run.
     */
    private void choose(String playlist) {
        Spinner spinner = main.findViewById(R.id.spinnerPlaylist);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(playlist)) {
                spinner.setSelection(i);
            }
        }
        Host.waitFor(() -> true);
    }

    @Test
    public void aPlaylistShowsItsVideosAndPlaysThem() {
        Spinner spinner = main.findViewById(R.id.spinnerPlaylist);
        // Three entries for two playlists; the rename test finds A's entry at position 1.
        assertEquals(3, spinner.getCount());
        choose("A");
        assertEquals(3, shown());
        ((AbsListView) main.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(2, play.getParcelableArrayListExtra("EXTRA_VIDEOS").size());
    }

    @Test
    public void aPlaylistIsRenamed() {
        choose("A");
        main.findViewById(R.id.favoriteRename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleEdit)).setText("Calm");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Position 1 held A, so reading the new name there shows the spinner has reloaded after
        // the rename.
        Host.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerPlaylist)).getItemAtPosition(1).equals("Calm"));
        choose("Calm");
        // All three of A's favourites stay under the new name.
        assertEquals(3, shown());
    }

    /**
     * withVideos sets the checkbox that decides whether the playlist's favourites go as well. The
     * count is read before any looper idle, so before is the old count; the waits then expect one
     * entry fewer and the selection back at position 0.
     */
    private void delete(String playlist, boolean withVideos) {
        choose(playlist);
        main.findViewById(R.id.favoriteDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkboxIsRemoveItems)).setChecked(withVideos);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spinner spinner = main.findViewById(R.id.spinnerPlaylist);
        int before = spinner.getCount();
        Host.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerPlaylist)).getCount() == before - 1);
        Host.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerPlaylist)).getSelectedItemPosition() == 0);
    }

    @Test
    public void aPlaylistIsDeletedWithOrWithoutItsVideos() {
        // Deleting A without its videos still leaves four rows on the page.
        delete("A", false);
        Host.waitFor(() -> shown() == 4);
        // The playlist is written straight to the database, so only the broadcast makes the page
        // reload its spinner. The new A is empty because its old favourites were not moved back
        // into it.
        TrackDao.createPlaylist(main, "A");
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        Host.waitFor(() -> ((Spinner) main.findViewById(R.id.spinnerPlaylist)).getCount() == 3);
        choose("A");
        assertEquals(0, shown());

        // Deleting the empty A, then B with its one video, leaves 4 − 1 = 3 rows: the favourites
        // kept by the first delete.
        delete("A", true);
        delete("B", true);
        Host.waitFor(() -> shown() == 3);
    }

    @Test
    public void videosAreReorderedByDragging() {
        main.findViewById(R.id.favoriteDrag).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AbsListView rows = dialog.findViewById(R.id.grid);
        Host.waitFor(() -> rows.getChildCount() == 4);
        View first = rows.getChildAt(0);
        View third = rows.getChildAt(2);
        // The press is held for one second of looper time before the release, so the list treats
        // it as a long press and starts a drag. The release lands on the third row, which moves
        // the first video to index 2.
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, third.getTop() + 5, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected order after saving is videos 1, 2, 0, 3.
        Host.waitFor(() -> names().size() == 4 && names().get(2).equals(videos.get(0).getName()));
        assertEquals(videos.get(1).getName(), names().get(0));
    }

    @Test
    public void theListFollowsFavouritesChangedElsewhere() {
        // Saved from outside the page, so only the broadcast makes the page reload; five rows
        // means the new video joined the four without a restart.
        TrackDao.saveFavorite(main, videos.get(4), "B");
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        Host.waitFor(() -> shown() == 5);
    }
}
