/*
 * Tests VideoPlayerActivity under Robolectric's MediaPlayer shadow. The Host rule's media info
 * provider records every data source the player opens in host.played, so tests check which stream
 * URL each track resolved to. play() starts the player with a list of tracks, and stream() builds
 * the URL the server serves for a track's id and quality. The tests cover lookup, playback,
 * controls and history; picking tracks while one is still being prepared; release on destroy; and
 * the error shown when opening or lookup fails.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvobex.vids.activity.MoveToPlaylistActivity;
import com.ixvobex.vids.activity.VideoPlayerActivity;
import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public final Host host = new Host();

    private List<Track> videos;

    @Before
    public void setUp() throws Exception {
        videos = Host.videos(RuntimeEnvironment.getApplication(), "music");
    }

    private VideoPlayerActivity play(Track... tracks) {
        // Copies the varargs into an ArrayList, the type putParcelableArrayListExtra takes.
        ArrayList<Track> list = new ArrayList<>(java.util.Arrays.asList(tracks));
        return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()
                .putParcelableArrayListExtra("EXTRA_VIDEOS", list)).setup().get();
    }

    /**
     * Drops the leading /videos/ to get the id. For example, /videos/5 with quality 360p gives the
     * server URL followed by /stream/5/360p.mp4.
     */
    private DataSource stream(Track track, String quality) {
        return DataSource.toDataSource(host.server.url() + "/stream/"
                + track.getVimeoPath().substring("/videos/".length()) + "/" + quality + ".mp4");
    }

    @Test
    public void aVideoIsLookedUpPlayedAndSavedToTheHistory() {
        VideoPlayerActivity player = play(videos.get(0), videos.get(1));
        // The overlay hides once playback starts; the first source opened should be the first
        // track's 360p stream.
        Host.waitFor(() -> player.findViewById(R.id.backgroundOverlay).getVisibility() == View.GONE);
        assertEquals(stream(videos.get(0), "360p"), host.played.get(0));
        // One history row is written after the first video plays.
        Host.waitFor(() -> Host.rows(player, MyProvider.lastViewUri) == 1);

        View container = player.findViewById(R.id.video_container);
        // A touch on the video brings up the controls, whose title shows the playing video's name.
        container.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(videos.get(0).getName(), ((TextView) player.findViewById(R.id.titleVideoFullscreen)).getText().toString());
        assertTrue(player.isPlaying());
        player.findViewById(R.id.pause).performClick();
        assertTrue(!player.isPlaying());

        ((SeekBar) player.findViewById(R.id.volumSeekBar)).setProgress(40);
        // setProgress does not call the listener's stop-tracking method, so the test fires it by
        // hand and then expects 40 to be saved in MyApp.
        shadowOf((SeekBar) player.findViewById(R.id.volumSeekBar)).getOnSeekBarChangeListener()
                .onStopTrackingTouch(player.findViewById(R.id.volumSeekBar));
        assertEquals(40, MyApp.getInstance().getPlayerVolume());

        player.findViewById(R.id.playlist).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.hlv).getVisibility());

        player.findViewById(R.id.menu).performClick();
        assertEquals(MoveToPlaylistActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Next opens the second track, which is recorded as the second played source.
        player.findViewById(R.id.nextButton).performClick();
        Host.waitFor(() -> host.played.size() == 2);
        assertEquals(stream(videos.get(1), "360p"), host.played.get(1));
    }

    @Test
    public void tracksPickedWhileOneLoadsPlayInTurnAndThePlayerIsReleasedAtTheEnd() throws Exception {
        ArrayList<Track> list = new ArrayList<>(videos.subList(0, 3));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putParcelableArrayListExtra("EXTRA_VIDEOS", list)).setup();
        VideoPlayerActivity player = controller.get();
        Host.waitFor(player::isPlaying);
        // The second stream's setup waits in the worker until the third track is picked; a call
        // on the player from the main thread meanwhile fails the test.
        CountDownLatch inSetup = new CountDownLatch(1);
        CountDownLatch picked = new CountDownLatch(1);
        // Replaces the Host provider for this test. It still records sources, but on the second
        // one it signals inSetup and blocks for up to ten seconds until picked is released. That
        // holds the second stream's preparation in its worker thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            host.played.add(source);
            if (host.played.size() == 2) {
                inSetup.countDown();
                try {
                    picked.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Reads the activity's private mediaPlayer field by reflection to reach its shadow, so
        // that field name must stay as it is.
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer"));
        // ASSERT makes any call that is invalid in the player's current state throw. The second
        // playNext, made while the second stream is held in preparation, must therefore not misuse
        // the player.
        shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.playNext();
        assertTrue(inSetup.await(10, TimeUnit.SECONDS));
        player.playNext();
        // Set back to SILENT before the worker is released, so the steps after that point are not
        // checked against state rules.
        shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        picked.countDown();
        // The third source recorded must be the third track's stream, the one picked during the
        // wait.
        Host.waitFor(() -> host.played.size() == 3 && player.isPlaying());
        assertEquals(stream(videos.get(2), "360p"), host.played.get(2));

        // Destroying the activity must release the player, leaving its shadow in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsTheErrorAndIsNotSaved() {
        // Opening the first track's stream now throws an IOException, as a refused connection
        // would.
        ShadowMediaPlayer.addException(stream(videos.get(0), "360p"), new IOException("refused"));
        VideoPlayerActivity player = play(videos.get(0));
        Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(player.getString(R.string.msg_cannot_load_video), ShadowToast.getTextOfLatestToast());
        // The overlay is hidden on failure too.
        assertEquals(View.GONE, player.findViewById(R.id.backgroundOverlay).getVisibility());

        // A local track: its thumbnail URL holds the file path that is opened, and that missing
        // file throws as well.
        Track local = new Track();
        local.setVimeoPath("/videos/5");
        local.setThumbnailUrl("/sdcard/missing.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.mp4"), new IOException("no file"));
        play(local);
        Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Neither failed video was written to the history.
        assertEquals(0, Host.rows(player, MyProvider.lastViewUri));
    }

    @Test
    public void aFailedLookupShowsTheError() {
        Track missing = new Track();
        missing.setVimeoPath("/videos/999");
        missing.setThumbnailUrl(missing.getVideoUrl());
        VideoPlayerActivity player = play(missing);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.msg_cannot_load_video), ShadowToast.getTextOfLatestToast());
        // No source was ever opened, so the failure came before the player was used.
        assertEquals(0, host.played.size());
    }
}
