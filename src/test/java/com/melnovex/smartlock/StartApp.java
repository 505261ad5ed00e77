/*
 * Boots the app from the launcher activity under Robolectric, then keeps building whichever
 * activity the current one started, with that intent, until no further start is recorded. The last
 * screen built is reported by its class name, its visible texts and a PNG of its decor view, which
 * NATIVE graphics mode renders as real pixels.
 */
package com.melnovex.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovex.smartlock.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.UploadServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would (the application, then the launcher screen and each screen it opens), prints the
 * screen that shows with its texts and writes its picture to target/screen.png. Run by the README's start command,
 * not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        UploadServer server = UploadServer.start();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            idle();
            // Each started intent must name an explicit component, because the class is loaded by
            // that name.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
        }
        idle();
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the size the decor view got from layout during setup(); a width or
        // height of 0 would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree, so children of a hidden parent are never
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty text falls back to the hint, and a missing hint becomes the string "null".
            // The next line drops that string, so a text that reads exactly "null" is skipped too.
            String s = t.getText().length() > 0 ? t.getText().toString() : "" + t.getHint();
            if (!s.equals("null") && !s.isEmpty())
                System.out.println("  " + s);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
