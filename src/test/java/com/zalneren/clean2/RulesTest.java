/*
 * Pins the figures and strings expected from U's storage and text helpers, and checks that text
 * saved through SL is read back by a new SL, all under Robolectric.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void percentagesShareTheUsedSpaceAndSumTo100() {
        // With 1000 blocks and 400 free, 40% is free and 60% is used, and the three shares below
        // must add up to exactly that 60.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        U.calculatePercentages();
        assertEquals(40, U.sFree);
        assertEquals(18, U.sApps);
        assertEquals(21, U.sMedia);
        assertEquals(21, U.sOS);
        // Used space is 600 blocks of ShadowStatFs's 4096 bytes, counted in units of 1048576
        // bytes, which gives 2.34375.
        assertEquals(600 * 4096 / 1048576.0F, U.getInternalUsedSpace(), 0.001);
    }

    @Test
    public void sizesAndNamesAreMadeReadable() {
        assertEquals("0", U.readableFileSize(0));
        assertEquals("512 B", U.readableFileSize(512));
        assertEquals("1.5 KB", U.readableFileSize(1536));
        assertEquals("7 MB", U.readableFileSize(7 * 1048576));
        assertEquals("twenty-four-chars-name.x", U.cropString("twenty-four-chars-name.x"));
        // The 30-character name keeps its first 12 and last 12 characters around "...", while the
        // 24-character name above is left whole.
        assertEquals("a_very_long_...ame_here.mp3", U.cropString("a_very_long_file_name_here.mp3"));
    }

    @Test
    public void storageLogIsEmptyUntilSavedThenKeepsTheLastText() {
        Context context = RuntimeEnvironment.getApplication();
        SL log = new SL(context);
        assertEquals("", log.loadFile(context));
        log.saveFile(context, "1,2,3,");
        // The second save replaces the first text rather than adding to it, and a fresh SL still
        // reads it back.
        log.saveFile(context, "4,4,");
        assertEquals("4,4,", new SL(context).loadFile(context));
    }
}
