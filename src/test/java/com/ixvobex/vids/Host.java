package com.ixvobex.vids;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.fragment.CategoryTracksFragment;
import com.ixvobex.vids.model.Track;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import vimeo.standin.VimeoServer;

/**
 * The host's part around the app, for the tests and the start: the Vimeo stand-in on 127.0.0.1
 * with the app's address setting pointed at it, media info for the shadow MediaPlayer (which
 * records what the app asked it to play), and waiting for the app's background work.
 */
public class Host extends ExternalResource {

    public VimeoServer server;
    /**
     * The media info provider runs on the player's worker threads while tests read this list,
     * hence a list safe for concurrent use.
     */
    public final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        start();
        // Each data source the app prepares is recorded, with a 60000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        server = VimeoServer.start();
        // The app reads its server address from this property, so it must be set before the first
        // load.
        System.setProperty("vimeo.server", server.url());
    }

    /** The setting keeps the stopped stand-in's address, so the app's calls fail on this machine. */
    public void stop() {
        server.stop();
    }

    /** The category's videos as the app loads them (api/TrackLoader against the stand-in). */
    public static List<Track> videos(Context context, String category) {
        // Page 1 of the category.
        return new TrackLoader(context, new CategoryTracksFragment()).getAlbum("/categories/" + category, 1);
    }

    /** How many rows the provider holds under the URI. */
    public static int rows(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // The cursor is closed when the count has been read.
            return cursor.getCount();
        }
    }

    /** Runs what is queued on the main looper, such as a dialog button's click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where background work posts its results, until the condition holds;
     * the looper's clock moves on as the real one does.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the looper's clock 20 ms and then sleeps 20 ms for real, so
            // background threads get time and both clocks move together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Fails the test with an AssertionError instead of hanging it.
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
