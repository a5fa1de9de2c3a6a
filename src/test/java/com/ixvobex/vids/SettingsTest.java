/*
 * Checks that settings picked on SettingsActivity reach the app. A new layout restarts
 * MainActivity in a cleared task whose grid has that many columns, and keep-screen-on with high
 * quality set the window flag and choose the 720p stream. Preferences are changed through change,
 * so each one runs its own listener as a user's pick would.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.WindowManager;
import android.widget.GridView;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.activity.VideoPlayerActivity;
import com.ixvobex.vids.app.SettingsActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Host provides the local server, whose url builds the expected stream address, and the played
     * list that the player test waits on.
     */
    @Rule
    public final Host host = new Host();

    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        // setup takes the activity through create and resume, so its preference fragment exists
        // before change looks it up.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /** What a preference does when the user picks a value. */
    private void change(String key, Object value) {
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        // As on a real pick, the listener runs first and must accept the value, and only then is
        // the value stored, so the listener still sees the old setting.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        // Booleans go to check boxes and every other value goes to list preferences as a string; a
        // preference of any other kind fails the cast.
        if (value instanceof Boolean) {
            ((android.preference.CheckBoxPreference) preference).setChecked((Boolean) value);
        } else {
            ((android.preference.ListPreference) preference).setValue((String) value);
        }
    }

    @Test
    public void aNewLayoutRestartsTheAppIntoIt() {
        change("layout", "2");
        assertEquals("3 columns", String.valueOf(((PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("layout").getSummary()));
        // The restart is read from the application's started intents only after the screen is torn
        // down, so it is found whether it was queued on the change or on leaving.
        settings.pause().stop().destroy();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        main.findViewById(R.id.downloadButton).performClick();
        // The grid appears only after loading, so it is polled for before its column count is
        // read.
        Host.waitFor(() -> main.findViewById(R.id.grid) instanceof GridView);
        assertEquals(3, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
    }

    @Test
    public void keepScreenOnAndHighQualityTakeEffect() {
        change("sleep_mode_off", true);
        change("high_quality", true);
        Track category = new Track();
        category.setVimeoPath("/categories/sports");
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (android.os.Parcelable) category)
                .putExtra("EXTRA_TYPE", VideoListKind.CATEGORIES)).setup().get();
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        ArrayList<Track> videos = new ArrayList<>(Host.videos(window, "sports"));
        Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()
                .putParcelableArrayListExtra("EXTRA_VIDEOS", videos)).setup();
        Host.waitFor(() -> host.played.size() == 1);
        // A path such as /videos/12 leaves 12, which gives .../stream/12/720p.mp4, the highest
        // quality the server's config offers.
        String id = videos.get(0).getVimeoPath().substring("/videos/".length());
        assertEquals(DataSource.toDataSource(host.server.url() + "/stream/" + id + "/720p.mp4"), host.played.get(0));
    }
}
