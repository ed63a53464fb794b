package com.zalneren.clean2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds the pages in a ViewPager: the defrag home page, the installed apps and the files. While
 * page A's analysis or defrag runs, the pager stays on page A.
 */
public class main_activity extends ActionBarActivity {

    private final Fragment[] mPages = {new a_fragment(), new b_fragment(), new c_fragment()};
    private ViewPager mViewPager;
    private boolean mFragmentARunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mFragmentARunning && position != 0) {
                    mViewPager.setCurrentItem(0);
                }
            }
        });
    }

    public void setFragmentARunning(boolean running) {
        mFragmentARunning = running;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Started from page A, so its onActivityResult gets request code 1 on return.
            mPages[0].startActivityForResult(new Intent(this, settings_activity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
