/*
 * Follows a category from the categories grid to its paged video list, then to playback and a
 * bookmark. It also checks that the page bar still works after the fragment is rebuilt. The served
 * Animation category gives a full page of 25 and a second page of 3, so the button for page three
 * is hidden.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.activity.VideoPlayerActivity;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void aCategoryOpensPagedAndPlaysFromTheTappedVideo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first category in the grid is expected to be Animation, as the title check below
        // shows.
        AbsListView categories = waitForList(main);
        categories.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListKind.CATEGORIES, intent.getSerializableExtra("EXTRA_TYPE"));

        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        AbsListView videos = waitForList(window);
        assertEquals("Animation", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals(25, videos.getCount());

        // Page two holds only 3 videos, so the bar hides the button for page three.
        window.findViewById(R.id.two).performClick();
        Host.waitFor(() -> videos.getCount() == 3);
        assertEquals(View.GONE, window.findViewById(R.id.three).getVisibility());

        // Tapping position 1 of 3 plays from there to the end: 3 minus 1 gives the 2 tracks
        // asserted, led by the tapped one.
        videos.performItemClick(null, 1, 0);
        Intent play = shadowOf(window).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<Track> tracks = play.getParcelableArrayListExtra("EXTRA_VIDEOS");
        assertEquals(2, tracks.size());
        assertEquals(((Track) videos.getItemAtPosition(1)).getVimeoPath(), tracks.get(0).getVimeoPath());

        // Confirming the bookmark hides the button and stores the category's path as the row's id.
        window.findViewById(R.id.bookmarkButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> window.findViewById(R.id.bookmarkButton).getVisibility() == View.GONE);
        Cursor cursor = window.getContentResolver().query(MyProvider.bookmarkUri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/categories/animation", cursor.getString(cursor.getColumnIndex("id")));
    }

    @Test
    public void aPageBarBuiltAgainHidesOnlyThePagesPastAShortOne() {
        NewWindowActivity window = openCategory("Animation", "/categories/animation");
        waitForList(window);
        Fragment shown = window.getSupportFragmentManager().findFragmentById(R.id.main);
        // Detaching and attaching the shown fragment rebuilds its views, page bar included.
        // Host.idle is called after each commit so it takes effect before the next one.
        window.getSupportFragmentManager().beginTransaction().detach(shown).commit();
        Host.idle();
        window.getSupportFragmentManager().beginTransaction().attach(shown).commit();
        Host.idle();
        AbsListView videos = waitForList(window);
        // The rebuilt list loads page one again before page two is asked for.
        Host.waitFor(() -> videos.getCount() == 25);
        window.findViewById(R.id.two).performClick();
        Host.waitFor(() -> videos.getCount() == 3);
        // After the rebuild, only the pages past the short one are hidden, so page two stays
        // visible.
        assertEquals(View.VISIBLE, window.findViewById(R.id.two).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.three).getVisibility());
    }

    /** A category's window as a tap on the categories grid opens it. */
    static NewWindowActivity openCategory(String title, String path) {
        Track category = new Track();
        category.setTitle(title);
        category.setVimeoPath(path);
        // The cast picks the Parcelable overload of putExtra. Track is also Serializable, so
        // without the cast the call would be ambiguous.
        return Robolectric.buildActivity(NewWindowActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) category)
                .putExtra("EXTRA_TYPE", VideoListKind.CATEGORIES)).setup().get();
    }

    static AbsListView waitForList(android.app.Activity activity) {
        Host.waitFor(() -> {
            AbsListView list = activity.findViewById(R.id.grid);
            // Any row at all ends the wait, so callers that need an exact count wait again.
            return list != null && list.getCount() > 0;
        });
        // The grid is looked up again after the wait, since it may not have existed before.
        return activity.findViewById(R.id.grid);
    }
}
