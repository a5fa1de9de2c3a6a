/*
 * Checks paging, failed loads and Vimeo link handling under Robolectric, against the data served
 * while the Host rule runs. The tests expect 25 videos a page and a retry view after a failed
 * category load. They also expect a video link's config request to carry the page the link came
 * from as its Referer.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.api.TrackLoader;
import com.ixvobex.vids.fragment.SearchTracksFragment;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.vimeo.VideoInfo;
import com.ixvobex.vids.vimeo.VimeoApi;
import com.ixvobex.vids.vimeo.VimeoCallback;
import com.videosforfreeview.player.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Rule
    public final Host host = new Host();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void pagesEndWithAShortPageAndThenAnEmptyOne() {
        SearchTracksFragment paging = new SearchTracksFragment();
        TrackLoader loader = new TrackLoader(app, paging);
        // With 25 videos a page, a query matching between 26 and 49 videos gives a full first
        // page, a short second page and an empty third, as asserted below.
        assertEquals(25, loader.searchVideos("e", 1).size());
        List<Track> last = loader.searchVideos("e", 2);
        assertTrue(last.size() > 0 && last.size() < 25);
        assertEquals(0, loader.searchVideos("e", 3).size());
        assertEquals(0, loader.searchVideos("no such video", 1).size());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewWhichLoadsAgain() throws Exception {
        // With the host stopped before the window opens, the first category load fails.
        host.stop();
        NewWindowActivity window = CategoriesTest.openCategory("Music", "/categories/music");
        Host.waitFor(() -> retryView(window) != null);
        assertNull(videos(window));

        // Starting the host again lets the reload after the retry click succeed with the
        // category's six videos.
        host.start();
        retryView(window).performClick();
        Host.waitFor(() -> videos(window) != null && videos(window) == 6);
    }

    private static TextView retryView(NewWindowActivity window) {
        // The retry view is looked for among the grid's siblings, by its visible text.
        ViewGroup root = (ViewGroup) window.findViewById(R.id.grid).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                    && window.getString(R.string.dialog_fail_load).equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        // Null means there is no retry view yet, which waitFor reads as a condition not met.
        return null;
    }

    private static Integer videos(NewWindowActivity window) {
        int count = ((AbsListView) window.findViewById(R.id.grid)).getCount();
        // An empty grid gives null, so the wait and assertNull both treat no rows as no videos.
        return count == 0 ? null : count;
    }

    @Test
    public void theConfigIsAskedForTheLinksVideoWithItsPageAsReferer() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        config.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Referer"));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        config.start();
        // BaseApiClient.host reads this property, so requests meant for Vimeo's hosts reach this
        // local server, which answers every request with 404.
        System.setProperty("vimeo.server", "http://127.0.0.1:" + config.getAddress().getPort());
        VimeoCallback ignored = new VimeoCallback() {
            @Override
            public void onSuccess(VideoInfo video) {
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        // This first link has no referer argument, so its own page, without the query or fragment,
        // is expected as the Referer. Both calls must reach the server before it stops.
        VimeoApi.loadVideoFromUrl("https://vimeo.com/1040?autoplay=1#t=5", null, ignored);
        VimeoApi.loadVideoFromUrl("https://vimeo.com/1040", "https://blog.example.org/race", ignored);
        config.stop(0);
        assertEquals(Arrays.asList("/video/1040/config https://vimeo.com/1040",
                "/video/1040/config https://blog.example.org/race"), asked);
    }

    @Test
    public void aLinkWithoutAVideoIdIsRefused() {
        Throwable[] error = new Throwable[1];
        VimeoApi.loadVideoFromUrl("https://vimeo.com/channels", null, new VimeoCallback() {
            @Override
            public void onSuccess(VideoInfo video) {
            }

            @Override
            public void onError(Throwable t) {
                // The error must arrive before loadVideoFromUrl returns, since the assertion reads
                // it right after the call.
                error[0] = t;
            }
        });
        assertEquals("Vimeo URL is not valid", error[0].getMessage());
    }
}
