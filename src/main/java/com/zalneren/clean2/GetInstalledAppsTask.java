/*
 * Brings the app table in line with the installed non-system packages. In the background it
 * deletes stored rows whose package is gone and inserts rows for newly found packages. When
 * updateCache is set it also asks for each new package's size through the hidden
 * getPackageSizeInfo method, found by reflection, and the size reaches the table only later, in an
 * observer callback. On the UI thread it then calls the completion callback with true.
 */
package com.zalneren.clean2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GetInstalledAppsTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private OnGetInstalledAppsComplete onGetInstalledAppsComplete;
    private boolean updateCache;
    private AppDbHelper dh;

    public GetInstalledAppsTask(Context context, OnGetInstalledAppsComplete onGetInstalledAppsComplete, boolean updateCache) {
        this.context = context;
        this.onGetInstalledAppsComplete = onGetInstalledAppsComplete;
        this.updateCache = updateCache;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The helper is created here, before doInBackground runs, which relies on it being set.
        dh = new AppDbHelper(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This list is read once before any deletes. The insert loop below compares against it,
        // and that still works because deleted packages are not in currentApps.
        List<AppInfo> storedApps = dh.getAllApps();

        List<AppInfo> currentApps = getInstalledApps(context);

        boolean isOnList;

        // Each stored row is compared with every installed package. A row with no match is
        // removed, and a package seen twice is simply matched again.
        for (AppInfo sa : storedApps) {
            isOnList = false;
            for (AppInfo ca : currentApps) {
                // Package names match whole, so "com.a" is not present just because "com.ab" is.
                if (ca.getPname().equals(sa.getPname())) {
                    isOnList = true;
                }
            }
            if (!isOnList) {
                Log.i("Delete", sa.getPname());
                dh.deleteApp(sa);
            }
        }
        boolean notInDB = true;
        for (AppInfo ca : currentApps) {
            notInDB = true;
            for (AppInfo sa : storedApps) {
                if (sa.getPname().equals(ca.getPname())) {
                    notInDB = false;
                }
            }
            if (notInDB) {
                // The returned row id is stored on the object so that updateApp in the size
                // callback can find this row by id.
                long appId = dh.createApp(ca);
                ca.setId(appId);

                if (updateCache) {
                    // Only newly inserted apps get a size lookup, and apps already stored keep
                    // their saved size.
                    getPackageSize(context, ca);
                }
            }
        }

        dh.closeDB();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The argument is always true, whether or not any app was added.
        onGetInstalledAppsComplete.onTaskCompleted(true);
    }

    private List<AppInfo> getInstalledApps(Context context) {
        ArrayList<AppInfo> appList = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> apps = manager.getInstalledPackages(0);
        for (PackageInfo pi : apps) {
            ApplicationInfo ai = pi.applicationInfo;
            // skip system apps
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            // used_at starts at 0, which AppAdapter shows as not yet used. firstInstallTime is in
            // milliseconds since the epoch, as the Date in AppAdapter expects.
            AppInfo app = new AppInfo();
            app.setPname(ai.packageName);
            app.setInstalled_at(pi.firstInstallTime);
            app.setUsed_at(0);

            appList.add(app);
        }
        return appList;
    }

    private static void getPackageSize(final Context context, final AppInfo app) {
        final AppDbHelper dh = new AppDbHelper(context);

        PackageManager pm = context.getPackageManager();

        try {
            // The method is looked up on the runtime class of the PackageManager. If it is not
            // there, the exception is printed and the app's size stays 0.
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, app.getPname(),
                    new IPackageStatsObserver.Stub() {

                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                throws RemoteException {
                            // The stored size is cache, code and data bytes added together, for
                            // example 1000 + 4000 + 500 = 5500. This runs later, once the stats
                            // arrive, and uses its own helper, so it works even after the task has
                            // closed its database.
                            app.setSize(pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                            dh.updateApp(app);
                        }
                    });
        } catch (NoSuchMethodException e) {

            e.printStackTrace();
        } catch (InvocationTargetException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }
    }


}
