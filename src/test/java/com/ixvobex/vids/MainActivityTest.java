package com.ixvobex.vids;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import com.ixvobex.vids.activity.MainActivity;
import com.videosforfreeview.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startShowsTheCategoriesFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> {
            AbsListView grid = activity.findViewById(R.id.grid);
            return grid != null && grid.getCount() > 0;
        });
        AbsListView grid = activity.findViewById(R.id.grid);
        assertEquals(4, grid.getCount());
    }
}
