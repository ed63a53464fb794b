/*
 * Checks that settings change the main screen. It records each bar's drawn colour, opens settings
 * from the menu, picks an entry in each of two list dialogs and returns. It then expects only the
 * OS bars to be repainted, and a fresh main_activity to hide adView.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Draws the bar into a bitmap and samples its centre pixel. Native graphics mode makes the
     * drawing real, and the bar must already be laid out with a nonzero size.
     */
    private static int colorOf(View bar) {
        Bitmap pixels = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(pixels));
        return pixels.getPixel(bar.getWidth() / 2, bar.getHeight() / 2);
    }

    @Test
    public void newOsColourRecoloursTheOsBarsAndNewAdTypeTakesEffectOnNextStart() {
        main_activity activity = Screen.start(50);
        List<View> bars = Screen.barViews(activity);
        int[] before = new int[100];
        for (int i = 0; i < 100; i++) {
            before[i] = colorOf(bars.get(i));
        }

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        settings_activity settings = Robolectric.buildActivity(settings_activity.class, request.intent).setup().get();
        shadowOf(settings.getListView()).performItemClick(1);
        // In the stub picker's list, index 5 is Magenta, the colour the OS bars must show
        // afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        shadowOf(settings.getListView()).performItemClick(0);
        Screen.run(100);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screen.run(100);
        settings.finish();
        // The main screen is handed a cancelled result with no data, and the recolour is still
        // expected after it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Screen.run(100);

        // Makes sure at least one bar has the OS tag, so the loop below checks magenta on at least
        // one bar.
        assertTrue(Screen.bars(activity).contains(U.COLOR_OS));
        for (int i = 0; i < 100; i++) {
            int tag = (Integer) bars.get(i).getTag();
            assertEquals(tag == U.COLOR_OS ? Color.MAGENTA : before[i], colorOf(bars.get(i)));
        }
        main_activity next = Screen.start(50);
        assertEquals(View.GONE, next.findViewById(R.id.adView).getVisibility());
    }
}
