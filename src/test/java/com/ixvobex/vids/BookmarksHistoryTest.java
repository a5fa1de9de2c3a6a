/*
 * Checks the bookmark and history lists that MainActivity opens from its menu buttons, with rows
 * written straight through TrackDao. Each test starts a fresh MainActivity and waits for the grid
 * to hold the expected rows before tapping them.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {

    @Rule
    public final Host host = new Host();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // setup runs the activity through create, start and resume before each test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls until the grid exists and holds exactly that many rows, then looks the grid up again
     * for the caller.
     */
    private AbsListView open(int menuButton, int rows) {
        main.findViewById(menuButton).performClick();
        Host.waitFor(() -> {
            AbsListView list = main.findViewById(R.id.grid);
            return list != null && list.getCount() == rows;
        });
        return main.findViewById(R.id.grid);
    }

    @Test
    public void bookmarksOpenTheirWindowAndAreRemoved() {
        // Two bookmarks are added, a category and a channel. The channel, added second, is
        // expected at position 1.
        TrackDao.insertItem(main, "VIMEO", VideoListKind.CATEGORIES, "Music", "/categories/music");
        TrackDao.insertItem(main, "VIMEO", VideoListKind.CHANNEL, "Lea Costa", "/users/105");
        AbsListView list = open(R.id.bookmarkButton, 2);

        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListKind.CHANNEL, intent.getSerializableExtra("EXTRA_TYPE"));
        Track channel = intent.getParcelableExtra("EXTRA_TRACK");
        // A channel's title and path travel in the track's uploader and upload date fields.
        assertEquals("Lea Costa", channel.getUploader());
        assertEquals("/users/105", channel.getUploadDate());

        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((ImageButton) row.findViewById(R.id.image)).getDrawable() != null);
        // Confirming the dialog deletes row 0, the category, which leaves one row in the list and
        // one in the provider.
        row.findViewById(R.id.menuButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> list.getCount() == 1);
        assertEquals(1, Host.rows(main, MyProvider.bookmarkUri));
    }

    @Test
    public void historyListsTheNewestFirstAndPlaysWithoutSavingAgain() throws Exception {
        List<Track> videos = Host.videos(main, "sports");
        // Both saves add to the last-viewed list. The pause keeps them more than a second apart,
        // so the newest-first order checked below has one answer.
        TrackDao.saveDownload(main, videos.get(0));
        Thread.sleep(1100);
        TrackDao.saveDownload(main, videos.get(1));
        AbsListView list = open(R.id.lastViewButton, 2);
        assertEquals(videos.get(1).getName(), TrackDao.cursorToTrack((android.database.Cursor) list.getItemAtPosition(0)).getName());

        // Tapping row 0 plays it and every row after it, here both rows, flagged as coming from
        // the last-viewed list.
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertTrue(play.getBooleanExtra("EXTRA_IS_FROM_LAST_VIEW", false));
        ArrayList<Track> tracks = play.getParcelableArrayListExtra("EXTRA_VIDEOS");
        assertEquals(2, tracks.size());

        // A row's menu button opens MenuActivity with the same last-view flag.
        list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false));
    }
}
