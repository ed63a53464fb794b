/*
 * Holds one app's package name, install time, last-used time and size, plus its row id in the app
 * table. It also offers three comparators that sort apps in descending order by one of these
 * fields.
 */
package com.zalneren.clean2;

import java.util.Comparator;

public class AppInfo {
    /**
     * This is the app table row id, and it stays 0 until it is set from the database.
     */
    private long id;
    private String pname;
    private long installed_at;
    private long used_at;
    private long size;

    public AppInfo() {
    }

    public AppInfo(long id) {
        this.id = id;
    }

    public AppInfo(String pname, long installed_at, long used_at, long size) {
        this.pname = pname;
        this.installed_at = installed_at;
        this.used_at = used_at;
        this.size = size;
    }

    public AppInfo(long id, String pname, long installed_at, long used_at, long size) {
        this.id = id;
        this.pname = pname;
        this.installed_at = installed_at;
        this.used_at = used_at;
        this.size = size;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public long getInstalled_at() {
        return installed_at;
    }

    public void setInstalled_at(long installed_at) {
        this.installed_at = installed_at;
    }


    public long getUsed_at() {
        return used_at;
    }

    public void setUsed_at(long used_at) {
        this.used_at = used_at;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The comparator is descending: for lhs 5 and rhs 3, rhs < lhs gives -1, so the newer install
     * comes first. It compares with < and > rather than subtracting, so long values cannot
     * overflow an int result.
     */
    public static Comparator<AppInfo> INSTALLED_AT_SORTER = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return rhs.installed_at < lhs.installed_at ? -1 : (rhs.installed_at > lhs.installed_at) ? 1 : 0;
        }
    };

    /**
     * Sorts most recently used first. Apps with used_at 0, such as new installs, end up last.
     */
    public static Comparator<AppInfo> USED_AT_SORTER = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return rhs.used_at < lhs.used_at ? -1 : (rhs.used_at > lhs.used_at) ? 1 : 0;
        }
    };

    /**
     * Sorts the largest size first, with the same comparison pattern as INSTALLED_AT_SORTER.
     */
    public static Comparator<AppInfo> SIZE_SORTER = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return rhs.size < lhs.size ? -1 : (rhs.size > lhs.size) ? 1 : 0;
        }
    };
}
