/*
 * Runs three download cases under Robolectric: a download from the track menu through
 * DownloadService to its end, its cancellation from the notification, and a failed lookup. Each
 * test builds the service from the intent the menu started. It then checks the file in the public
 * downloads folder, the notification and DownloadManager's downloading state.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.AbsListView;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.MenuActivity;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.download.AbortDownload;
import com.ixvobex.vids.download.DownloadManager;
import com.ixvobex.vids.download.DownloadService;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Rule
    public final Host host = new Host();

    private Context app;
    private Track video;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fourth video of the travel search is the one downloaded in every test.
        video = Host.videos(app, "travel").get(3);
    }

    private File file() {
        // The file is expected in a fixed subfolder of the public downloads folder, named after
        // the video with .mp4 added.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "1080p Video Downloads/" + video.getName() + ".mp4");
    }

    /** Asks for the download from the track menu and creates the service Android would start. */
    private IntentServiceController<DownloadService> startDownload() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("EXTRA_TRACK", (Parcelable) video)).setup().get();
        menu.findViewById(R.id.menuDownload).performClick();
        // The manager marks the track as downloading as soon as the menu asks, before the service
        // runs.
        assertTrue(DownloadManager.getInstance().isDownloading(video));
        started = shadowOf(menu.getApplication()).getNextStartedService();
        // Only create runs here; each test chooses how the intent is then handled.
        return Robolectric.buildIntentService(DownloadService.class, started).create();
    }

    private Notification notification() {
        // Reads the download notification back from Robolectric's record of posted notifications.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(65431223);
    }

    @Test
    public void aDownloadIsListedPlayedLocallyAndDeleted() {
        // handleIntent runs the whole download on this thread, so the file is complete when it
        // returns: 360 times 1024, or 368640 bytes.
        startDownload().handleIntent().destroy();
        assertEquals(360 * 1024, file().length());
        assertFalse(DownloadManager.getInstance().isDownloading(video));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.downloadButton).performClick();
        Host.waitFor(() -> {
            AbsListView list = main.findViewById(R.id.grid);
            return list != null && list.getCount() == 1;
        });
        AbsListView list = main.findViewById(R.id.grid);
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        // After the download, the track's thumbnail field holds the local file, not an http link,
        // so the player is told it plays a local file.
        assertTrue(play.getBooleanExtra("EXTRA_IS_LOCAL", false));
        Robolectric.buildActivity(com.ixvobex.vids.activity.VideoPlayerActivity.class, play).setup();
        // The player is expected to receive the downloaded file's absolute path as its data
        // source.
        Host.waitFor(() -> host.played.contains(DataSource.toDataSource(file().getAbsolutePath())));

        list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Deleting from the menu and confirming removes both the file and its download row.
        menu.findViewById(R.id.menuDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(file().exists());
        assertEquals(0, Host.rows(app, MyProvider.downloadUri));
    }

    @Test
    public void theNotificationCancelsARunningDownload() throws Exception {
        IntentServiceController<DownloadService> service = startDownload();
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Going through onStartCommand lets the download run while the test goes on, which the
        // wait for a non-empty file needs.
        service.get().onStartCommand(started, 0, 1);
        Host.waitFor(() -> file().length() > 0);
        Intent abort = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(AbortDownload.class.getName(), abort.getComponent().getClassName());
        // The notification's tap intent targets AbortDownload, and creating that activity sets the
        // cancelled flag.
        Robolectric.buildActivity(AbortDownload.class, abort).create();
        Host.waitFor(() -> !DownloadManager.getInstance().isDownloading(video));

        // A cancelled download leaves no partial file, no download row and a failure notice.
        assertFalse(file().exists());
        assertEquals(app.getString(R.string.download_failed),
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, Host.rows(app, MyProvider.downloadUri));
    }

    @Test
    public void aFailedLookupEndsTheDownloadWithANotice() {
        // The lookup fails for this path, since the served data has no video for it.
        video.setVimeoPath("/videos/999");
        startDownload().handleIntent();
        assertEquals(app.getString(R.string.download_failed),
                notification().extras.getString(Notification.EXTRA_TEXT));
        // The failure notice is no longer ongoing, so the user can dismiss it.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        assertFalse(DownloadManager.getInstance().isDownloading(video));
    }
}
