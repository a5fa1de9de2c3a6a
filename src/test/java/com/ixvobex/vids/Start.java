/*
 * Asserts nothing, so it fails only when a step throws. Host is started and stopped by hand around
 * the activity rather than run as a rule.
 */
package com.ixvobex.vids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvobex.vids.activity.MainActivity;
import com.videosforfreeview.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app as Android would (MyApp, then MainActivity) against the
 * Vimeo stand-in, prints the texts on the screen and writes a screenshot of the window to the
 * file named by -Dscreenshot (target/screenshot.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.before();
        System.out.println("Vimeo stand-in at " + host.server.url());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid counts as ready once it exists and its adapter reports at least one item.
        Host.waitFor(() -> {
            AbsListView grid = activity.findViewById(R.id.grid);
            return grid != null && grid.getCount() > 0;
        });
        // The pause lets work still under way after the first items finish before the window is
        // drawn.
        Thread.sleep(500);
        Host.waitFor(() -> true);
        View window = activity.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(window);
        // The bitmap takes the decor view's laid-out size, which comes from the w360dp-h640dp
        // qualifiers and the screen density.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        host.after();
    }

    /**
     * Walks the tree depth first in child order and prints each non-empty TextView, buttons
     * included, on its own indented line; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
