/*
 * Runs the apps page under Robolectric against a fake package manager. It installs four packages
 * and checks the listed rows, the size and use-time sorts, launching on a tap, and how a row for a
 * removed package is drawn. A separate test checks AppDbHelper's create-or-update rule directly.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsPageTest {

    private Context context;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        packages = shadowOf(context.getPackageManager());
    }

    /**
     * Registers a package. Its label is the name after "com." in upper case ("com.alpha" becomes
     * "ALPHA"), its data size is fixed at 1 MB, and its icon colour carries codeSize, so icons can
     * be told apart.
     */
    private void install(String name, long installedAt, long codeSize, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = installedAt;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = name.substring(4).toUpperCase();
        PackageStats stats = new PackageStats(name);
        stats.codeSize = codeSize;
        stats.dataSize = 1048576;
        packages.addPackage(info, stats);
        packages.setApplicationIcon(name, new ColorDrawable((int) codeSize | 0xFF000000));
    }

    /** The rows the page shows, each as "LABEL details", after the app sync reported back. */
    private static List<String> rows(main_activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lvApps);
        // The sync fills the list asynchronously, so this waits until at least one row exists.
        Screen.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvAppName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDetails)).getText());
        }
        return rows;
    }

    @Test
    public void pageListsSortsAndOpensTheInstalledApps() throws Exception {
        install("com.alpha", 3000, 5 * 1048576, 0);
        install("com.beta", 1000, 0, 0);
        install("com.gamma", 2000, 9 * 1048576, 0);
        install("com.system", 4000, 0, ApplicationInfo.FLAG_SYSTEM);
        ComponentName alphaMain = new ComponentName("com.alpha", "com.alpha.Main");
        packages.addActivityIfNotPresent(alphaMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(alphaMain, launcher);

        main_activity activity = Screen.start(50);
        List<String> rows = rows(activity);
        // The first three rows must follow install time from newest down: alpha at 3000, gamma at
        // 2000, beta at 1000.
        assertEquals(4, rows.size());
        // The size shown is code plus data: alpha's 5 MB + 1 MB reads "6 MB", and beta's 0 + 1 MB
        // reads "1 MB".
        assertTrue(rows.get(0), rows.get(0).matches("ALPHA Installed .* \\| Used not yet \\| Size 6 MB"));
        assertTrue(rows.get(1).startsWith("GAMMA "));
        assertTrue(rows.get(2), rows.get(2).matches("BETA Installed .* \\| Used not yet \\| Size 1 MB"));
        ListView list = (ListView) activity.findViewById(R.id.lvApps);
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.ivIcon);
        assertEquals(5 * 1048576 | 0xFF000000, ((ColorDrawable) icon.getDrawable()).getColor());

        // The size sort puts gamma (9 + 1 MB) above alpha (5 + 1 MB).
        activity.findViewById(R.id.btSize).performClick();
        assertTrue(rows(activity).get(0).startsWith("GAMMA "));
        assertTrue(rows(activity).get(1).startsWith("ALPHA "));

        // After the size sort, position 1 is alpha, the only package given a launcher activity, so
        // a launch intent exists.
        list.performItemClick(null, 1, 0);
        assertEquals(alphaMain, shadowOf(activity).getNextStartedActivity().getComponent());
        // Sorting by use time brings alpha, which was just tapped, to the top.
        activity.findViewById(R.id.btUsed).performClick();
        assertTrue(rows(activity).get(0), rows(activity).get(0).matches("ALPHA .* \\| Used moments ago \\| Size 6 MB"));

        // beta's stored row stays after the package is removed. Drawing it into a row recycled
        // from alpha must show the package name and must not keep alpha's colour icon.
        packages.removePackage("com.beta");
        View recycled = list.getAdapter().getView(0, null, list);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((AppInfo) list.getAdapter().getItem(i)).getPname().equals("com.beta")) {
                list.getAdapter().getView(i, recycled, list);
            }
        }
        assertEquals("com.beta", ((TextView) recycled.findViewById(R.id.tvAppName)).getText().toString());
        assertFalse(((ImageView) recycled.findViewById(R.id.ivIcon)).getDrawable() instanceof ColorDrawable);
        // A fresh start syncs the table again, and beta's row is gone, leaving three rows.
        rows = rows(Screen.start(50));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("ALPHA "));
        assertTrue(rows.get(1), rows.get(1).startsWith("GAMMA "));
    }

    @Test
    public void createOrUpdateAppKeepsTheRowsIdSizeAndInstallTime() {
        AppDbHelper db = new AppDbHelper(context);
        long id = db.createApp(new AppInfo("com.alpha", 5, 0, 9));
        db.createOrUpdateApp(new AppInfo("com.alpha", 0, 77, 0));
        db.createOrUpdateApp(new AppInfo("com.beta", 6, 8, 1));
        List<AppInfo> apps = db.getAllApps();
        assertEquals(2, apps.size());
        // The test relies on getAllApps returning alpha first.
        AppInfo alpha = apps.get(0);
        assertEquals(id, alpha.getId());
        assertEquals(5, alpha.getInstalled_at());
        assertEquals(77, alpha.getUsed_at());
        assertEquals(9, alpha.getSize());
        assertEquals("com.beta", apps.get(1).getPname());
    }
}
