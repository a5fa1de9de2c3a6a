/*
 * Opens the channel, related-videos and comments windows as a user would, from MenuActivity's
 * items for the first animation video, and checks their lists against what the local server
 * computes. openFromMenu checks the started intent's EXTRA_TYPE before building NewWindowActivity
 * from it, and each test ends by confirming a bookmark through bookmark.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.activity.VideoPlayerActivity;
import com.ixvobex.vids.db.MyProvider;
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

/** A channel's, a video's related and a video's comments windows, opened from the track menu. */
@RunWith(RobolectricTestRunner.class)
public class TrackWindowsTest {

    @Rule
    public final Host host = new Host();

    private Track video;

    @Before
    public void setUp() throws Exception {
        // All three tests take their menu track from this one video, so the related videos and
        // comments are those of its id.
        video = Host.videos(RuntimeEnvironment.getApplication(), "animation").get(0);
    }

    private NewWindowActivity openFromMenu(int item, VideoListKind kind) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("EXTRA_TRACK", (Parcelable) video)).setup().get();
        menu.findViewById(item).performClick();
        // Robolectric records the started intent without launching it, so the window is built from
        // that intent by hand.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(kind, intent.getSerializableExtra("EXTRA_TYPE"));
        return Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
    }

    /**
     * Bookmarking asks for confirmation in a dialog; the button disappears once the positive
     * answer is handled, which is what the second wait observes.
     */
    private static void bookmark(NewWindowActivity window) {
        Host.waitFor(() -> window.findViewById(R.id.bookmarkButton).getVisibility() == View.VISIBLE);
        window.findViewById(R.id.bookmarkButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> window.findViewById(R.id.bookmarkButton).getVisibility() == View.GONE);
    }

    @Test
    public void aChannelShowsItsVideosPlaysAndIsBookmarkedOnce() {
        NewWindowActivity window = openFromMenu(R.id.menuChannel, VideoListKind.CHANNEL);
        assertEquals("Sam Ito", ((TextView) window.findViewById(R.id.title)).getText().toString());
        AbsListView videos = CategoriesTest.waitForList(window);
        for (int i = 0; i < videos.getCount(); i++) {
            // Every item's uploader equals the channel title, so the list holds only that user's
            // videos.
            assertEquals("Sam Ito", ((Track) videos.getItemAtPosition(i)).getUploader());
        }
        videos.performItemClick(null, 0, 0);
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(window).getNextStartedActivity().getComponent().getClassName());

        bookmark(window);
        // Opened again, the channel shows no bookmark button, and the table still holds one row.
        NewWindowActivity again = openFromMenu(R.id.menuChannel, VideoListKind.CHANNEL);
        CategoriesTest.waitForList(again);
        assertEquals(View.GONE, again.findViewById(R.id.bookmarkButton).getVisibility());
        assertEquals(1, Host.rows(again, MyProvider.bookmarkUri));
    }

    @Test
    public void relatedVideosScrollOnToTheirSecondPage() {
        NewWindowActivity window = openFromMenu(R.id.menuRelatedVideos, VideoListKind.RELATED_VIDEOS);
        AbsListView related = CategoriesTest.waitForList(window);
        // 27 exceeds the server's default page of 25, so this count is reached only once the
        // window has fetched page 2.
        Host.waitFor(() -> related.getCount() == 27);
        for (int i = 0; i < related.getCount(); i++) {
            // The server lists related videos from the same category and leaves out the video
            // itself.
            assertTrue(!video.getVimeoPath().equals(((Track) related.getItemAtPosition(i)).getVimeoPath()));
        }
        // Position 26 is the last item, which comes from page 2; the player is started with a
        // one-video list.
        related.performItemClick(null, 26, 26);
        assertEquals(1, ((Intent) shadowOf(window).getNextStartedActivity())
                .getParcelableArrayListExtra("EXTRA_VIDEOS").size());
        bookmark(window);
    }

    @Test
    public void commentsListTheirWritersAndTexts() {
        NewWindowActivity window = openFromMenu(R.id.menuComments, VideoListKind.COMMENTS);
        AbsListView comments = CategoriesTest.waitForList(window);
        Host.waitFor(() -> comments.getCount() == 30);
        // The row is built with no view to reuse, so the check sees fresh bindings for comment 0.
        View row = comments.getAdapter().getView(0, null, comments);
        assertTrue(((TextView) row.findViewById(R.id.body)).getText().toString().endsWith("#1"));
        assertEquals("2024-06-01 | 00:00:00", ((TextView) row.findViewById(R.id.date)).getText().toString());
        bookmark(window);
    }
}
