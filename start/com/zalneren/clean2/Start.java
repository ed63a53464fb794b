/*
 * Feeds the host root filesystem's sizes in as fake data-directory stats and starts main_activity.
 * It then alternates looper time and real sleep for up to a minute until llStart shows. After one
 * more looper second it prints the action-bar title, walks the visible views from llVertical's
 * parent, and draws the whole decor view into a PNG.
 */
package com.zalneren.clean2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on the host as a user opening it would: main_activity under Robolectric, with the
 * host disk's figures as internal storage. Waits for the analysis, prints what the screen shows
 * and saves a screenshot to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        File disk = new File("/");
        // Byte counts become 4096-byte blocks, which is ShadowStatFs's block size. For example, a
        // 500 GB disk gives about 122 million blocks, which still fits in an int.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (activity.findViewById(R.id.llStart).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end);
        // One more second lets any UI work posted after llStart became visible run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        print((View) activity.findViewById(R.id.llVertical).getParent());
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory has to exist, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** Prints the shown texts, and each row of the chart as letters: O(S), M(edia), A(pps), F(ree). */
    private static void print(View view) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.LinLayH1 || view.getId() == R.id.LinLayH2 || view.getId() == R.id.LinLayH3
                || view.getId() == R.id.LinLayH4 || view.getId() == R.id.LinLayH5) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each bar's Integer tag indexes the letters: 1 gives O, 2 gives M, 3 gives A, 4
                // gives F, and 0 prints '?'.
                row.append("?OMAF".charAt((Integer) ((ViewGroup) view).getChildAt(i).getTag()));
            }
            System.out.println("chart: " + row);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
