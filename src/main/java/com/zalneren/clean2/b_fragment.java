/*
 * Shows apps read from the AppDbHelper table in mApps, sorted by the comparator chosen last. Each
 * refresh, whether from the sync callback, a sort button or a row tap, goes through showApps,
 * which refills that list from the table, sorts it and notifies the adapter. The adapter and item
 * listener are set up before the sync task starts, because its callback redraws through the
 * adapter.
 */
package com.zalneren.clean2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The installed apps, synced into the app table by GetInstalledAppsTask and sortable by the three
 * AppInfo sorters. Tapping a row opens that app and records its last use.
 */
public class b_fragment extends Fragment implements OnGetInstalledAppsComplete {

    private final List<AppInfo> mApps = new ArrayList<>();
    /**
     * This is the default order until a sort button is tapped. It is kept across refreshes, so a
     * later redraw keeps the chosen order.
     */
    private Comparator<AppInfo> mSorter = AppInfo.INSTALLED_AT_SORTER;
    private AppAdapter mAdapter;
    private ListView lvApps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_b, container, false);
        lvApps = (ListView) view.findViewById(R.id.lvApps);
        setSorter(view.findViewById(R.id.btInstalled), AppInfo.INSTALLED_AT_SORTER);
        setSorter(view.findViewById(R.id.btUsed), AppInfo.USED_AT_SORTER);
        setSorter(view.findViewById(R.id.btSize), AppInfo.SIZE_SORTER);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets mApps itself; showApps only clears and refills that list, never
        // reassigning it, so the adapter and the click handler see the same rows.
        mAdapter = new AppAdapter(getActivity(), mApps);
        lvApps.setAdapter(mAdapter);
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = mApps.get(position);
                Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(app.getPname());
                // getLaunchIntentForPackage gives null for a package with no launcher activity.
                // Then nothing opens, but the use time is still recorded below.
                if (launch != null) {
                    startActivity(launch);
                }
                app.setUsed_at(System.currentTimeMillis());
                new AppDbHelper(getActivity()).createOrUpdateApp(app);
                showApps();
            }
        });
        // This starts only after mAdapter exists, because onTaskCompleted calls showApps, which
        // notifies the adapter.
        new GetInstalledAppsTask(getActivity(), this, true).execute();
    }

    @Override
    public void onTaskCompleted(boolean newApps) {
        // The sync can end after the page was left.
        if (getActivity() != null) {
            showApps();
        }
    }

    /**
     * Each button keeps its own comparator. A tap swaps mSorter and re-reads the table, so the new
     * order also picks up newly stored use times.
     */
    private void setSorter(View button, final Comparator<AppInfo> sorter) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSorter = sorter;
                showApps();
            }
        });
    }

    private void showApps() {
        mApps.clear();
        mApps.addAll(new AppDbHelper(getActivity()).getAllApps());
        Collections.sort(mApps, mSorter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive while the fragment is not attached and getActivity() is null; the
        // title is then not set.
        if(isVisibleToUser && getActivity() != null) {
            ActionBarActivity act = (ActionBarActivity)getActivity();
            act.getSupportActionBar().setTitle(R.string.fragment_b);
        }
    }
}
