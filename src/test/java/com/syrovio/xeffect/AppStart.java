/*
 * Launches the app's launcher activity once under Robolectric, with native graphics on a 360x640dp
 * xhdpi screen, and reports what it shows. The test first starts ModuleServer on port 8089 from
 * the JSON module file and points the static BaseLoader.baseUrl at it on loopback. It then builds
 * the activity through its full setup and drains the main looper. Finally it walks the decor view
 * tree to print every visible non-empty text and renders the same view into a PNG under target.
 */
package com.syrovio.xeffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.xeffect.ui.main.SyrovioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import core.mvp.source.BaseLoader;
import moduleserver.ModuleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. Starts the content server stand-in on loopback, launches the
 * launcher activity, prints the texts of the visible screen and saves a screenshot to target/start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port comes from the started server's own address rather than the literal, so the
        // base URL always names the socket that start actually bound.
        int port = ModuleServer.start(8089, Paths.get("stubs/server/modules.json")).getAddress().getPort();
        // This is set before the activity is built, so anything the activity's setup loads through
        // BaseLoader already goes to the loopback server.
        BaseLoader.baseUrl = "http://127.0.0.1:" + port;
        SyrovioMainActivity activity = Robolectric.buildActivity(SyrovioMainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so views that are filled in
        // afterwards exist before the texts are printed and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap is sized one to one with the decor view as setup laid it out, and ARGB_8888
        // keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 does not change the bytes written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false for a view under any invisible ancestor, so returning here prunes the
        // whole hidden subtree.
        if (!view.isShown()) return;
        // TextViews with empty text are skipped, so only labels that have content are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first recursion in child index order, so texts print in the order of the view
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
