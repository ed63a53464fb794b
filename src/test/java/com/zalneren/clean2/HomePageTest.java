/*
 * Tests page A through main_activity. It covers the first analysis into 100 coloured bars with its
 * texts, saved log and banner; a defrag first put off and then accepted; a restart that scrambles
 * the saved log by the hours that have passed; and tapping or leaving while the analysis runs.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private static String text(main_activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats bars the way the saved log is written, each value followed by a comma, so [1, 4]
     * gives "1,4,".
     */
    private static String joined(List<Integer> bars) {
        StringBuilder s = new StringBuilder();
        for (int bar : bars) {
            s.append(bar).append(',');
        }
        return s.toString();
    }

    @Test
    public void analysisDrawsTheBarsTheTextsAndTheBanner() throws IOException {
        main_activity activity = Screen.start(50);

        // The analysis progress dialog was made but is no longer showing once start returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        List<Integer> bars = Screen.bars(activity);
        // There are 100 bars, and the LinLayH5 row holds 20 of them.
        assertEquals(100, bars.size());
        assertEquals(20, ((android.view.ViewGroup) activity.findViewById(R.id.LinLayH5)).getChildCount());
        int free = Collections.frequency(bars, U.COLOR_FREE);
        // The bounds are loose, since the number of free bars only roughly follows the free space.
        assertTrue("free bars follow the 50% free space: " + free, free > 20 && free < 80);
        assertEquals("never", text(activity, R.id.tvLastRun));
        assertEquals("45%", text(activity, R.id.tvFreeSpace));
        // The file count shown must equal a walk of the JVM home directory that follows links and
        // counts regular files.
        long files = Files.walk(Paths.get(System.getProperty("java.home")), FileVisitOption.FOLLOW_LINKS).filter(Files::isRegularFile).count();
        assertEquals(String.valueOf(files), text(activity, R.id.tvFiles));
        assertEquals("", text(activity, R.id.tvHint));
        // The bar order is saved twice with the same text: in preferences under savedIntArray and
        // in the SL log.
        String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("savedIntArray", "");
        assertEquals(joined(bars), saved);
        assertEquals(saved, new SL(activity).loadFile(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&cd=home_activity"));
    }

    @Test
    public void defragAskedLaterChangesNothingAndYesSortsTheBars() {
        main_activity activity = Screen.start(70);
        List<Integer> before = Screen.bars(activity);
        String freeBefore = text(activity, R.id.tvFreeSpace);

        // Tapping the bars asks for a defrag. The neutral button must leave the bars and the
        // last-run text unchanged, even after time passes.
        activity.findViewById(R.id.llVertical).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screen.run(1000);
        assertEquals(before, Screen.bars(activity));
        assertEquals("never", text(activity, R.id.tvLastRun));

        activity.findViewById(R.id.llVertical).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes runs the defrag; the test waits for the success hint.
        Screen.waitFor(() -> text(activity, R.id.tvHint).equals(activity.getString(R.string.succes)));

        List<Integer> after = Screen.bars(activity);
        List<Integer> sorted = new ArrayList<>(before);
        Collections.sort(sorted);
        // After the defrag the bars equal the earlier ones sorted in ascending order, and the log
        // holds that order.
        assertEquals(sorted, after);
        assertEquals(joined(after), new SL(activity).loadFile(activity));
        assertFalse(text(activity, R.id.tvLastRun).equals("never"));
        // Free space reads 65% before the defrag and 70% after it.
        assertEquals("65%", freeBefore);
        assertEquals("70%", text(activity, R.id.tvFreeSpace));
        AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(interstitial).getTitle().toString());
    }

    @Test
    public void nextStartScramblesTheLogByTheHoursAndNeedsNoDefrag() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        StringBuilder log = new StringBuilder();
        // Builds a log of 10 bars of 1, 10 of 2, 10 of 3 and 70 of 4. Each bar is one digit plus a
        // comma, so bar i sits at character 2 * i.
        for (int i = 0; i < 100; i++) {
            log.append(i < 10 ? 1 : i < 20 ? 2 : i < 30 ? 3 : 4).append(',');
        }
        new SL(RuntimeEnvironment.getApplication()).saveFile(RuntimeEnvironment.getApplication(), log.toString());
        // Marks an analysis and a defrag as done a little over three hours ago, so the start
        // begins from this saved state.
        prefs.edit().putBoolean("isAnalysed", true).putBoolean("hasDefragged", true)
                .putLong("analysed_at", System.currentTimeMillis() - 3 * 3600 * 1000 - 60000).commit();

        main_activity activity = Screen.start(70);
        Screen.run(600);

        List<Integer> bars = Screen.bars(activity);
        int moved = 0;
        for (int i = 0; i < 100; i++) {
            // Counts bars that differ from the log. One swap moves two bars, so three swaps allow
            // at most 6.
            moved += bars.get(i) == Integer.parseInt(log.substring(2 * i, 2 * i + 1)) ? 0 : 1;
        }
        assertTrue("3 hours scramble at most 3 pairs: " + moved, moved <= 6);
        // The counts per colour must stay the same, so the scramble only reorders bars.
        assertEquals(10, Collections.frequency(bars, U.COLOR_OS));
        assertEquals(70, Collections.frequency(bars, U.COLOR_FREE));
        assertEquals(activity.getString(R.string.cache_defrag_not_needed), text(activity, R.id.tvHint));

        // When no defrag is needed, the first tap shows the complete toast and the second the
        // all_good toast.
        activity.findViewById(R.id.llVertical).performClick();
        assertEquals(activity.getString(R.string.complete), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.llVertical).performClick();
        assertEquals(activity.getString(R.string.all_good), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOrLeaveWhileTheAnalysisRuns() {
        // launch gives a controller whose activity is used mid-analysis; the bars are tapped and
        // the defrag accepted before the analysis is known to be done.
        main_activity activity = Screen.launch(70).get();
        Screen.run(500);
        activity.findViewById(R.id.llVertical).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> text(activity, R.id.tvHint).equals(activity.getString(R.string.succes)));
        List<Integer> sorted = new ArrayList<>(Screen.bars(activity));
        Collections.sort(sorted);
        assertEquals(sorted, Screen.bars(activity));
        // No progress dialog may still be showing after the defrag.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("progress dialog left on screen", dialog instanceof ProgressDialog && dialog.isShowing());
        }

        ActivityController<main_activity> left = Screen.launch(70);
        Screen.run(500);
        // Destroying the activity mid-analysis must cancel the task held in
        // a_fragment.analysisTask; the test waits for it to finish and checks that it was
        // cancelled.
        left.pause().stop().destroy();
        AsyncTask<?, ?, ?> analysis = a_fragment.analysisTask;
        Screen.waitFor(() -> analysis.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(analysis.isCancelled());
    }
}
