/*
 * Test helpers that open main_activity with a chosen share of free internal storage and then wait
 * for it. Waiting advances the paused main looper and also sleeps in real time, so work on other
 * threads can finish and post back. barViews flattens the chart's rows into one list, and bars
 * reads each bar's Integer tag from that list.
 */
package com.zalneren.clean2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts main_activity as a user would and lets real time and the main looper run together. */
class Screen {

    /** Opens main_activity without waiting for its analysis. */
    static ActivityController<main_activity> launch(int freePercent) {
        // Free and available blocks are freePercent × 10 out of 1000, so 50 gives 500 free blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, freePercent * 10, freePercent * 10);
        return Robolectric.buildActivity(main_activity.class).setup();
    }

    static main_activity start(int freePercent) {
        main_activity activity = launch(freePercent).get();
        // llStart becoming visible is the sign that the analysis has finished.
        waitFor(() -> activity.findViewById(R.id.llStart).getVisibility() == View.VISIBLE);
        return activity;
    }

    static void waitFor(BooleanSupplier done) {
        // A three-minute deadline, after which the wait fails instead of hanging.
        long end = System.nanoTime() + 180_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            run(100);
        }
    }

    static void run(long millis) {
        // idleFor only moves the looper's fake clock, and the real sleep below gives background
        // threads the same amount of time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The bar views, row by row. */
    static List<View> barViews(main_activity activity) {
        List<View> bars = new ArrayList<>();
        ViewGroup chart = (ViewGroup) activity.findViewById(R.id.llVertical);
        for (int r = 0; r < chart.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) chart.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                bars.add(row.getChildAt(i));
            }
        }
        return bars;
    }

    /** The colour tag of each bar, row by row. */
    static List<Integer> bars(main_activity activity) {
        List<Integer> bars = new ArrayList<>();
        for (View bar : barViews(activity)) {
            bars.add((Integer) bar.getTag());
        }
        return bars;
    }
}
