package com.ixvobex.vids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvobex.vids.activity.*;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShotsProbeTest {
    static void shot(View v, String name) throws Exception {
        Thread.sleep(700); Host.waitFor(() -> true);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test public void shots() throws Exception {
        Host host = new Host();
        List<Track> videos = Host.videos(RuntimeEnvironment.getApplication(), "animation");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) videos.get(0)).putExtra("EXTRA_TYPE", VideoListKind.COMMENTS);
        Activity w = Robolectric.buildActivity(NewWindowActivity.class, i).setup().get();
        CategoriesTest.waitForList(w); shot(w.getWindow().getDecorView(), "comments");
        Track cat = new Track(); cat.setTitle("Animation"); cat.setVimeoPath("/categories/animation");
        i = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) cat).putExtra("EXTRA_TYPE", VideoListKind.CATEGORIES);
        w = Robolectric.buildActivity(NewWindowActivity.class, i).setup().get();
        CategoriesTest.waitForList(w); shot(w.getWindow().getDecorView(), "category");
        Activity m = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("EXTRA_TRACK", (Parcelable) videos.get(0))).setup().get();
        shot(m.getWindow().getDecorView(), "menu");
        ArrayList<Track> list = new ArrayList<>(videos.subList(0, 5));
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putParcelableArrayListExtra("EXTRA_VIDEOS", list)).setup().get();
        Host.waitFor(() -> p.findViewById(R.id.backgroundOverlay).getVisibility() == View.GONE);
        p.findViewById(R.id.video_container).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        p.openPlaylist();
        shot(p.getWindow().getDecorView(), "player");
        host.stop();
    }
}
