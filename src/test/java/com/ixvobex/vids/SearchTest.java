/*
 * Checks MainActivity's search page and the NewWindowActivity that shows the results. setUp opens
 * the search page and waits for its input box. search() types a query, presses search and returns
 * the intent the activity started, or null when none was started. Tests build the result window
 * from that intent, wait for its list, and check result names, sort order, channel results,
 * suggestions from saved queries and voice input.
 */
package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.ixvobex.vids.activity.MainActivity;
import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.model.PrefKeys;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final Host host = new Host();

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.searchButton).performClick();
        Host.waitFor(() -> main.findViewById(R.id.autocomplete) != null);
    }

    private Intent search(String query) {
        ((AutoCompleteTextView) main.findViewById(R.id.autocomplete)).setText(query);
        main.findViewById(R.id.search).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void videoResultsReloadInTheChosenOrder() {
        Intent intent = search("lantern");
        // A video search is marked SEARCH in the intent's type extra.
        assertEquals(VideoListKind.SEARCH, intent.getSerializableExtra("EXTRA_TYPE"));
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        AbsListView results = CategoriesTest.waitForList(window);
        assertEquals(4, results.getCount());
        for (int i = 0; i < results.getCount(); i++) {
            // Each of the four results has Lantern in its name.
            assertTrue(((Track) results.getItemAtPosition(i)).getName().contains("Lantern"));
        }

        window.findViewById(R.id.menuSorting).performClick();
        ListView orders = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        // Picks position 3 in the sort dialog. Compared as strings, each row's category value must
        // then be no greater than the one before it.
        orders.performItemClick(null, 3, 3);
        AbsListView byDate = CategoriesTest.waitForList(window);
        String previous = null;
        for (int i = 0; i < byDate.getCount(); i++) {
            String date = ((Track) byDate.getItemAtPosition(i)).getCategory();
            assertTrue(previous == null || previous.compareTo(date) >= 0);
            previous = date;
        }
        // Re-sorting keeps the same four results.
        assertEquals(4, byDate.getCount());
    }

    @Test
    public void aSearchModeSavedByAnotherBuildSearchesVideos() {
        // Stores 1 under the channel-search key. A search started without picking the channel mode
        // is still expected to return four video results.
        AppUtils.savePrefInt(main, PrefKeys.SEARCH_CHANNEL_KEY, 1);
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, search("lantern")).setup().get();
        assertEquals(4, CategoriesTest.waitForList(window).getCount());
    }

    @Test
    public void channelResultsOpenTheChannel() {
        main.findViewById(R.id.radioChannel).performClick();
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, search("ravi")).setup().get();
        AbsListView channels = CategoriesTest.waitForList(window);
        Track channel = (Track) channels.getItemAtPosition(0);
        assertEquals("Ravi Patel", channel.getName());
        // Channel rows are not playable, so a click on one opens the channel instead of a player.
        assertFalse(channel.isPlayable());

        channels.performItemClick(null, 0, 0);
        Intent open = shadowOf(window).getNextStartedActivity();
        assertEquals(VideoListKind.CHANNEL, open.getSerializableExtra("EXTRA_TYPE"));
        // The channel's path /users/102 is carried in the track's upload-date field.
        assertEquals("/users/102", ((Track) open.getParcelableExtra("EXTRA_TRACK")).getUploadDate());
    }

    @Test
    public void anEmptyQueryOnlyShowsAToast() {
        // An empty query starts nothing and only shows a toast.
        assertNull(search(""));
        assertEquals(main.getString(R.string.empty_query), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earlierQueriesAreSuggested() {
        search("whale");
        // The query is saved as one row in the search table. Typing its first three letters then
        // offers it as the only suggestion.
        Host.waitFor(() -> Host.rows(main, MyProvider.searchUri) == 1);
        AutoCompleteTextView input = main.findViewById(R.id.autocomplete);
        input.setText("wha");
        Host.waitFor(() -> input.getAdapter().getCount() == 1);
    }

    @Test
    public void aVoiceResultPickedFromTheDialogIsSearched() {
        // No activity has been started for a result yet, so the next read returns only the voice
        // button's request.
        ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
        assertNull(voice);
        main.findViewById(R.id.voiceButton).performClick();
        voice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("fox", "box")));
        // Hands two recognised phrases back as the recogniser's result. The activity lists them in
        // a dialog, and picking the first one searches for fox.
        shadowOf(main).receiveResult(voice.intent, Activity.RESULT_OK, heard);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's content view is the list itself.
        ListView guesses = (ListView) shadowOf(dialog).getView();
        guesses.performItemClick(null, 0, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("fox", intent.getStringExtra("EXTRA_QUERY"));
    }
}
