/*
 * Starts MainActivity under Robolectric against the server the Host rule runs. It checks the start
 * screen with its banner, that the page chosen in one instance is the page the next instance
 * opens, and that back warns first and leaves only on a second press within the window. Each test
 * builds its own activity. The bookmark test builds a second, fresh instance, so the choice must
 * outlast the first.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void startShowsTheCategoriesMenuAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the category grid has filled from the server.
        AbsListView grid = CategoriesTest.waitForList(activity);
        assertEquals(4, grid.getCount());
        assertEquals("Animation", ((Track) grid.getItemAtPosition(0)).getName());
        // One child in the ad container means the banner view was added at start.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void theLastChosenPageOpensNextTime() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.findViewById(R.id.bookmarkButton).performClick();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> next.findViewById(R.id.grid) != null);
        // The second instance shows the bookmark button in its active drawable, so the first click
        // was stored and read back on start.
        assertEquals(R.drawable.ic_bookmark_active,
                shadowOf(((android.widget.ImageView) next.findViewById(R.id.bookmarkButton)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backWarnsOnceAndLeavesOnASecondPressWithinThreeSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Four seconds of looper time pass the three-second window, so the next press only warns
        // again. The press straight after it falls inside the window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
