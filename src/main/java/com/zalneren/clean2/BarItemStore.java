/*
 * Holds one static list of BarItem that all callers share.
 */
package com.zalneren.clean2;

import java.util.ArrayList;

public class BarItemStore
{
    /**
     * This is null until init runs and again after reset or cleanAllBars, so addBarItem and
     * getAllBars need init to be called first.
     */
    private static ArrayList<BarItem> mAllBars;
    /**
     * The lock guards creating, clearing and dropping the list.
     */
    private static final byte[] mLock = new byte[0];

    public static void init() {
        synchronized (mLock) {
            mAllBars = new ArrayList<BarItem>();
        }
    }

    public static ArrayList<BarItem> getAllBars() {
        return mAllBars;
    }

    public static void reset() {
        synchronized (mLock) {
            if (mAllBars != null) {
                mAllBars.clear();
            }
            mAllBars = null;

        }
    }

    public static void addBarItem(BarItem bi) {
        mAllBars.add(bi);
    }

    public static void cleanAllBars() {
        synchronized (mLock) {
            mAllBars.clear();
            mAllBars = null;
        }
    }
}
