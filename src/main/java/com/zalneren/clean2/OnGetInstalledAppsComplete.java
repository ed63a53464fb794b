/*
 * Callback that GetInstalledAppsTask calls on the UI thread when syncing finishes.
 */
package com.zalneren.clean2;

public interface OnGetInstalledAppsComplete {
    public void onTaskCompleted(boolean newApps);
}
