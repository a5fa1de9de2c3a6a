/*
 * Exercises MenuActivity, the per-video menu, under Robolectric. setUp loads the travel category
 * through Host and keeps its second video, and menu() opens the menu for that video with any extra
 * flags. Flows that span several activities are chained by hand: the intent the menu started is
 * read from its shadow and used to build the next activity, and results are handed back with
 * receiveResult. Stored changes are checked through the favourites content provider and
 * MyApp.isFavorite. Host.waitFor and Host.idle let queued and background work finish before each
 * check.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvobex.vids.activity.MakePlaylistActivity;
import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.activity.MoveToOtherPlaylistActivity;
import com.ixvobex.vids.activity.MoveToPlaylistActivity;
import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.db.MyProvider;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Rule
    public final Host host = new Host();

    /**
     * Index 1 of the travel videos; the comments test expects this one to show the comments entry,
     * unlike index 0.
     */
    private Track video;

    @Before
    public void setUp() throws Exception {
        video = Host.videos(RuntimeEnvironment.getApplication(), "travel").get(1);
    }

    private MenuActivity menu(Intent extras) {
        // The cast selects putExtra's Parcelable overload, so the activity receives the video
        // under EXTRA_TRACK.
        return Robolectric.buildActivity(MenuActivity.class, extras.putExtra("EXTRA_TRACK", (Parcelable) video)).setup().get();
    }

    /**
     * Returns the cursor moved to its first favourite row, and callers close it. Reading a column
     * assumes at least one row exists.
     */
    private static Cursor favorite(Activity activity) {
        Cursor cursor = activity.getContentResolver().query(MyProvider.favoriteUri, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void aVideoIsAddedToANewPlaylist() {
        MenuActivity menu = menu(new Intent());
        menu.findViewById(R.id.menuAddToFavorite).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivity();
        // Built from the exact intent the menu started, so the picker gets the same extras.
        MoveToPlaylistActivity picker = Robolectric.buildActivity(MoveToPlaylistActivity.class, pick).setup().get();

        picker.findViewById(R.id.newButton).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        MakePlaylistActivity make = Robolectric.buildActivity(MakePlaylistActivity.class, ask.intent).setup().get();
        // Creating with an empty name only shows a toast and keeps the screen open.
        make.findViewById(R.id.create).performClick();
        assertEquals(make.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        ((EditText) make.findViewById(R.id.playlist)).setText("Trips");
        make.findViewById(R.id.create).performClick();
        // Robolectric does not pass results between activities by itself, so the maker's result
        // code and data are delivered to the picker by hand.
        shadowOf(picker).receiveResult(ask.intent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());

        ListView playlists = picker.findViewById(R.id.grid);
        // The picker reloads and lists one entry, the new playlist Trips.
        Host.waitFor(() -> playlists.getCount() == 1);
        playlists.performItemClick(null, 0, 0);
        Host.waitFor(picker::isFinishing);
        // The single favourite row names Trips as its playlist.
        try (Cursor row = favorite(picker)) {
            assertEquals("Trips", row.getString(row.getColumnIndex("playlist_name")));
        }
        assertTrue(MyApp.getInstance().isFavorite(video));
        // A freshly opened menu shows the remove entry, because the video is now a favourite.
        assertEquals(View.VISIBLE, menu(new Intent()).findViewById(R.id.menuRemoveToFavorite).getVisibility());
    }

    @Test
    public void aFavouriteIsRenamedMovedAndRemoved() {
        TrackDao.createPlaylist(RuntimeEnvironment.getApplication(), "A");
        TrackDao.createPlaylist(RuntimeEnvironment.getApplication(), "B");
        TrackDao.saveFavorite(RuntimeEnvironment.getApplication(), video, "A");
        // Flags that open the menu as if the video came from playlist A's favourites; reused for
        // each menu opened on A.
        Intent inA = new Intent().putExtra("EXTRA_IS_FAVORITE", true).putExtra("EXTRA_PLAYLIST_NAME", "A");

        MenuActivity menu = menu(inA);
        menu.findViewById(R.id.menuEditFavorite).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("  ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through the main looper, so idling runs it before
        // the toast is read.
        Host.idle();
        assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        // Each attempt opens a fresh menu and rename dialog.
        menu = menu(inA);
        menu.findViewById(R.id.menuEditFavorite).performClick();
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.titleEdit)).setText("Best trip");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Copied into an effectively final local, because menu is reassigned later and the lambda
        // cannot capture it.
        MenuActivity renamed = menu;
        Host.waitFor(() -> {
            try (Cursor row = favorite(renamed)) {
                // Renaming changes the favourite's stored track_name, which is the value the wait
                // polls.
                return "Best trip".equals(row.getString(row.getColumnIndex("track_name")));
            }
        });

        menu = menu(inA);
        menu.findViewById(R.id.moveFavorite).performClick();
        ShadowActivity.IntentForResult move = shadowOf(menu).getNextStartedActivityForResult();
        MoveToOtherPlaylistActivity other = Robolectric.buildActivity(MoveToOtherPlaylistActivity.class, move.intent).setup().get();
        ListView playlists = other.findViewById(R.id.grid);
        // Two entries, A and B; the click on position 1 moves the favourite to B, as the check
        // below confirms.
        Host.waitFor(() -> playlists.getCount() == 2);
        playlists.performItemClick(null, 1, 1);
        Host.waitFor(other::isFinishing);
        try (Cursor row = favorite(other)) {
            assertEquals("B", row.getString(row.getColumnIndex("playlist_name")));
        }

        // The favourite now lives in B, so this menu is opened with B's flags to remove it.
        menu = menu(new Intent().putExtra("EXTRA_IS_FAVORITE", true).putExtra("EXTRA_PLAYLIST_NAME", "B"));
        menu.findViewById(R.id.menuRemoveToFavorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Host.waitFor(() -> !MyApp.getInstance().isFavorite(video));
        // No favourite rows remain in the provider.
        assertEquals(0, Host.rows(menu, MyProvider.favoriteUri));
    }

    @Test
    public void aLinkIsSharedAndADownloadAsItsFile() {
        // Registers an activity that accepts ACTION_SEND for any type, so the share intent has a
        // target to resolve to.
        ComponentName sharer = new ComponentName("com.example.share", "Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, filter);

        MenuActivity menu = menu(new Intent());
        menu.findViewById(R.id.menuShareLink).performClick();
        // The started intent is a chooser, and the share intent itself sits inside it under
        // EXTRA_INTENT.
        Intent shared = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A streamed video is shared as text: its name, a newline, then its video URL.
        assertEquals(video.getName() + "\n" + video.getVideoUrl(), shared.getStringExtra(Intent.EXTRA_TEXT));

        video.setThumbnailUrl("/sdcard/Download/a.mp4");
        menu = menu(new Intent().putExtra("EXTRA_IS_DOWNLOADED", true));
        menu.findViewById(R.id.menuShareLink).performClick();
        shared = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", shared.getType());
        assertEquals(Uri.parse("file:////sdcard/Download/a.mp4"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void commentsAreOfferedOnlyForVideosWithComments() {
        assertEquals(View.VISIBLE, menu(new Intent()).findViewById(R.id.menuComments).getVisibility());
        // The first travel video reports a comment count of "0", and for it the comments entry is
        // hidden.
        video = Host.videos(RuntimeEnvironment.getApplication(), "travel").get(0);
        assertEquals("0", video.getCommentCount());
        assertEquals(View.GONE, menu(new Intent()).findViewById(R.id.menuComments).getVisibility());
    }
}
