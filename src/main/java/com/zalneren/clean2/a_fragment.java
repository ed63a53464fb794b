/*
 * Draws a five-row grid of 100 colored storage bars and animates an analysis of them and a
 * rearrangement by color, with progress dialogs, ads and a repeating alarm. onActivityCreated
 * reads preferences, shows the free-space percent and last-run time, starts a file count and the
 * analysis, and decides whether a rearrangement is offered. The background halves of the tasks
 * post numbered messages to mHandler, which updates the shared progress dialog and the file count
 * and adds or swaps bar views through drawChart and updateLayout. Bar colors are kept as a
 * comma-separated code string saved to preferences and storageLog, while BarItemStore and
 * allBarItems hold the order that StartRearangement sorts. Finishing a rearrangement records its
 * time, which the next start uses to decide whether to offer one again.
 */
package com.zalneren.clean2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ocpsoft.pretty.time.PrettyTime;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Holds the row views, preference handles and task references shared by the lifecycle methods, the
 * handler and the three tasks; several fields, such as allBarItems and savedIntArray, are written
 * both on the main thread and on task threads.
 */
public class a_fragment extends Fragment {

    SL storageLog;
    ProgressDialog dialog;
    LinearLayout LinLayH1, LinLayH2, LinLayH3, LinLayH4, LinLayH5, llStart, llVertical;
    private View backgroundFade;
    /**
     * MILLIS * SECONDS * MINUTES gives 3,600,000, the milliseconds in one hour used by
     * getLastAnalysisHours; MILLIS alone scales the analysis pauses.
     */
    public static final int MILLIS = 1000;
    public static final int SECONDS = 60;
    public static final int MINUTES = 60;
    StartRearangement startRearangement;
    private AppDbHelper dataHelper;
    public static final int REAL_MULTIPLY = 75;
    int height_bar = 0;
    int width_bar = 0;
    SharedPreferences.Editor editor;
    TextView tvLastRun, tvFreeSpace, tvLastRunTitle, tvFreeSpaceTitle, tvFilesTitle, tvFiles;
    private TextView tvHint;
    boolean hasDefragged, isAlarmSet, isFirstRun, isAnalysed;
    String savedIntArray;
    /**
     * Must equal NOC times the five rows (20 × 5 = 100): both tasks index bars 0 to 99 and
     * getLayout maps only positions below 100 to a row.
     */
    public static final int NUMBER_OF_BARS = 100;
    public static final int NOC = 20; //Number of Columns In Horizontal items...five rows
    SharedPreferences newPrefs;
    /**
     * Values of the ad-type preference after parsing: 1 loads banner and interstitial, 2 only the
     * banner, 3 only the interstitial; any other value loads neither.
     */
    private static final int AD_TYPE_BOTH = 1;
    private static final int AD_TYPE_BANNER = 2;
    private static final int AD_TYPE_INTERSTITIAL = 3;
    /**
     * Passed as the byte count to freeStorageAndNotify in clearCache; the largest long makes the
     * request as large as it can be.
     */
    private static final long ALL_YOUR_CACHE_ARE_BELONG_TO_US = Long.MAX_VALUE;
    /**
     * Bars in their current order; replaced by BarItemStore.getAllBars() inside the tasks and read
     * on the main thread by the sort-message case of mHandler.
     */
    ArrayList<BarItem> allBarItems = new ArrayList<>();
    public static final int DEBUG_MIN = 4;
    public static final int DEBUG_MAX = 20;

    /**
     * Counts files under the system root directory off the main thread; progress reaches the
     * screen only through the MSG_FILE_COUNT messages posted by getFileCount, and the task's
     * result is always null.
     */
    public class FileCounter extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {
            getFileCount(Environment.getRootDirectory(), 0);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Casts the host to main_activity, so this fragment can only be attached to that activity;
     * both the storage log and the activity reference are used by the tasks started later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageLog = new SL(getActivity());
        mainActivity = (main_activity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches every view the handler, tasks and listeners touch; the five LinLayH rows receive
        // the bar views and stay empty until bars are drawn.
        final View view = inflater.inflate(R.layout.fragment_a, container, false);
        tvLastRunTitle = (TextView) view.findViewById(R.id.tvLastRunTitle);
        tvFreeSpaceTitle = (TextView) view.findViewById(R.id.tvFreeSpaceTitle);
        tvFilesTitle = (TextView) view.findViewById(R.id.tvFilesTitle);
        tvLastRun = (TextView) view.findViewById(R.id.tvLastRun);
        tvFreeSpace = (TextView) view.findViewById(R.id.tvFreeSpace);
        tvFiles = (TextView) view.findViewById(R.id.tvFiles);
        llStart = (LinearLayout) view.findViewById(R.id.llStart);
        llVertical = (LinearLayout) view.findViewById(R.id.llVertical);
        LinLayH1 = (LinearLayout) view.findViewById(R.id.LinLayH1);
        LinLayH2 = (LinearLayout) view.findViewById(R.id.LinLayH2);
        LinLayH3 = (LinearLayout) view.findViewById(R.id.LinLayH3);
        LinLayH4 = (LinearLayout) view.findViewById(R.id.LinLayH4);
        LinLayH5 = (LinearLayout) view.findViewById(R.id.LinLayH5);
        backgroundFade = view.findViewById(R.id.backgroundFade);
        tvHint = (TextView) view.findViewById(R.id.tvHint);
        mAdView = (AdView) view.findViewById(R.id.adView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        newPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = newPrefs.edit();

        //Screen Size
        final float scale = getResources().getDisplayMetrics().density;
        // The deprecated getWidth gives the display width in pixels; divided by NOC it sets each
        // bar's width so twenty bars fill a row, e.g. 1080 / 20 = 54 px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation") int width = display.getWidth();
        // Runs before U.sFree is read below and before the analysis compares its random draws
        // against U.sFree, U.sApps and U.sMedia.
        U.calculatePercentages();

        width_bar = width / NOC;
        // Thirty density-independent pixels converted to pixels, e.g. 60 on a screen with density
        // 2.0.
        height_bar = (int) (30 * scale);

        storageIndicator(true);

        dataHelper = new AppDbHelper(getActivity());

        Tracker t = ((app) getActivity().getApplication()).getTracker();
        t.setScreenName("home_activity");
        t.send(new HitBuilders.AppViewBuilder().build());

        AdRequest adRequest = new AdRequest.Builder().build();
        // The preference is stored as a string and parsed here; with nothing stored the default
        // "1" loads both ad kinds, and a non-numeric value would throw.
        ad_type = Integer.parseInt(newPrefs.getString(getResources().getString(R.string.pref_adtype_key), "1"));
        if(ad_type == AD_TYPE_BOTH || ad_type == AD_TYPE_BANNER) {
            mAdView.loadAd(adRequest);
            // The banner is made visible only after an ad has loaded, so a failed load leaves the
            // view as the layout declared it.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
        if(ad_type == AD_TYPE_BOTH || ad_type == AD_TYPE_INTERSTITIAL) {
            // Created only for ad types 1 and 3; displayInterstitial dereferences it, which is why
            // the Yes button schedules the retry loop only for those same types.
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

        // The key is read with this exact spelling; with nothing stored the current U.sFree is the
        // default, which makes correction zero.
        current_space_free = newPrefs.getInt("current_sapce_free", U.sFree);
        //Check if differences exist in free space since last time
        int correction = Math.abs(current_space_free - U.sFree); //If diff is higher check again!
        isFirstRun = newPrefs.getBoolean(U.SP_IS_FIRST_RUN, true);
        hasDefragged = newPrefs.getBoolean(U.SP_HAS_DEFRAGGED, false);
        isAlarmSet = newPrefs.getBoolean(U.SP_ALARM_SET, false);
        // Runs before the analysis task adds bars to the store and before either task calls
        // BarItemStore.getAllBars().
        BarItemStore.init();
        setTextFields();

        fileCounter = new FileCounter();
        fileCounter.execute();

        // A rearrangement is offered when the last analysis is more than five hours old, the
        // stored and current free figures differ by more than 10, or none has finished yet; e.g.
        // an analysis six hours ago alone sets shouldDefrag. A fresh install has no analysis time,
        // so only the never-defragged flag makes it due.
        if(getLastAnalysisHours() > 5 || correction > 10 || hasDefragged == false) {
            shouldDefrag = true;
            // On first run the analysed flag is cleared so the analysis can take its fresh-scan
            // branch, which also needs the loaded log to be shorter than 10 characters; a finished
            // rearrangement sets the first-run flag back to true.
            if(isFirstRun == true) {
                //Do some fst run stuff
                editor.putBoolean(U.SP_IS_ANALYSED, false).apply();
                editor.putBoolean(U.SP_IS_FIRST_RUN, false).apply();
            }
        }

        // The "not needed" hint is set 500 ms later through the plain handler rather than at once.
        if(shouldDefrag == false) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    tvHint.setText(getResources().getString(R.string.cache_defrag_not_needed));
                }
            };
            handler.postDelayed(run, 500);
        }
        // Registered once: the flag saved right after keeps later starts from calling setAlarm
        // again.
        if(isAlarmSet == false) {
            setAlarm();
            editor.putBoolean(U.SP_ALARM_SET, true).apply();
        }

        // Darkens the row container while pressed and restores it on release; returning false lets
        // the touch go on to the click listener below.
        llVertical.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    llVertical.setBackgroundColor(getResources().getColor(R.color.greyy));
                }
                if(event.getActionMasked() == MotionEvent.ACTION_UP) {
                    llVertical.setBackgroundColor(getResources().getColor(R.color.grey));
                }
                return false;
            }
        });

        // When a rearrangement is due, asks for confirmation first; Yes starts StartRearangement
        // and, for ad types 1 and 3, begins the interstitial retry loop 5 seconds later.
        llVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldDefrag == true) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.takes_while))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startRearangement = new StartRearangement();
                                    startRearangement.execute();
                                    if(ad_type == AD_TYPE_BOTH || ad_type == AD_TYPE_INTERSTITIAL) {
                                        mHandler.postDelayed(showInterstitial, 5000);
                                    }
                                }
                            }).setNeutralButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing
                        }
                    }).show();
                }
                else {

                    // A tap while no rearrangement is due replaces this listener with one that
                    // shows a toast, so the toast appears from the next tap on and the
                    // confirmation path can no longer be reached from this view.
                    llVertical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.all_good), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Duration 5 gives 500 ms pauses between status lines and shows the completion toast,
        // since 5 is greater than 2.
        StartAnalysis(5);
    }

    /**
     * Shows the last rearrangement time as a relative phrase in the device locale, or the "never"
     * string while the stored time is 0; rerun after a rearrangement and on configuration changes
     * so the phrase and titles stay current.
     */
    private void setTextFields() {
        long run_at = newPrefs.getLong(U.SP_RUN_AT, 0);
        PrettyTime p = new PrettyTime();
        p.setLocale(getActivity().getBaseContext().getResources().getConfiguration().locale);
        tvLastRun.setText(run_at != 0 ? p.format(new Date(run_at)) : getResources().getString(R.string.never));
        tvLastRunTitle.setText(R.string.last_run);
        tvFreeSpaceTitle.setText(R.string.free_space);
        tvFilesTitle.setText(R.string.files);
    }

    /**
     * Running total of the walk, kept in a field so each recursive call continues from the count
     * its caller passed in.
     */
    private int fileCount = 0;
    /**
     * Counts regular files depth first, posting the new total after each one. e.g. a root with two
     * files and one folder of three: the root reaches 2, the folder call starts at 2 and returns
     * 5, and the total is 5. A folder whose listing is null adds nothing.
     */
    private int getFileCount(File file, int counter) {
        fileCount = counter;
        File[] dirs = file.listFiles();
        if(dirs != null) {
            for (File d : dirs) {
                if (d.isFile()) {
                    fileCount++;
                    sendMessage(fileCount);
                } else {
                    fileCount = getFileCount(d, fileCount);
                }
            }
        }
        return fileCount;
    }

    /**
     * Called on the counting thread; mHandler delivers the count to tvFiles on its own thread.
     */
    private void sendMessage(int count) {
        Message msg = mHandler.obtainMessage(MSG_FILE_COUNT);
        msg.arg1 = count;
        mHandler.sendMessage(msg);
    }

    /**
     * Schedules the service with a repeating wake-up alarm; the data URI and action built from the
     * alarm id make the intent distinct, and flags 0 reuse a matching PendingIntent if one exists.
     */
    private void setAlarm() {
        Intent alarmIntent = new Intent(getActivity(), service.class);
        alarmIntent.setData(Uri.parse(U.ALARM + String.valueOf(U.ALARM_ID_NOTIFY)));
        alarmIntent.setAction(String.valueOf(U.ALARM_ID_NOTIFY));
        alarmIntent.putExtra(U.ALARM, U.ALARM_ID_NOTIFY);
        PendingIntent displayIntent = PendingIntent.getService(getActivity(), 0, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The first trigger is three days from now; 259,200,000 ms is 3 × 24 × 3,600,000, the same
        // three days between repeats.
        calendar.add(Calendar.DATE, 3);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 259200000, displayIntent); //every 3 days
    }

    /**
     * Applies task progress on the thread that created the fragment: each message kind maps to one
     * change of the shared dialog, the bar grid or the file count. The dialog cases expect the
     * dialog field to hold a shown dialog, which is the case while a task sends them.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message from a cancelled task can still arrive after the fragment is detached.
            if(getActivity() == null) return;
            switch (msg.what) {
                case MSG_ADD_GENERAL_STRING:
                    dialog.setProgress(msg.arg1);
                    String message = (String) msg.obj;
                    dialog.setMessage(message);
                    break;
                case MSG_ADD_BAR_ITEM:
                    BarItem bi = (BarItem) msg.obj;
                    dialog.setProgress(msg.arg1);
                    ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    dialog.setMessage(getResources().getString(R.string.scanning) + bi.getMessage() + "...");
                    addStorageBarItem(bi);
                    break;
                case MSG_SORT_STORAGE_BAR:
                    // arg1 is the position the bar came from and arg2 the one it moved to; the
                    // list was already swapped on the task thread, so each label reads the item
                    // now at that position. Progress follows the destination, which rises from 0
                    // to 99.
                    dialog.setMessage(getResources().getString(R.string.old) +
                            allBarItems.get(msg.arg1).getMessage() +
                            getResources().getString(R.string._new) + allBarItems.get(msg.arg2).getMessage());
                    dialog.setProgress(msg.arg2);
                    updateLayout(msg.arg1, msg.arg2);
                    break;
                case MSG_FILE_COUNT:
                    tvFiles.setText(""+msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the interstitial only once it has loaded, then sets the flag that ends the retry loop.
     */
    public void displayInterstitial() {
        if(interstitial.isLoaded()) {
            interstitial.show();
            hasShownInterstitial = true;
        }
    }

    /**
     * Re-posts itself every second until an ad has been shown; StartRearangement's onPostExecute
     * and onDestroy remove it, which also stops the loop when no ad ever loads.
     */
    private Runnable showInterstitial = new Runnable() {
        @Override
        public void run() {
            if(hasShownInterstitial == false) {
                displayInterstitial();
                mHandler.postDelayed(showInterstitial, 1000); //If not shown yet, retry after a second
            }
        }
    };

    /**
     * Message kinds for mHandler: the analysis sends 1 and 2, the rearrangement 3 and the file
     * walk 4.
     */
    private final int MSG_ADD_GENERAL_STRING = 1;
    private final int MSG_ADD_BAR_ITEM = 2;
    private final int MSG_SORT_STORAGE_BAR = 3;
    private final int MSG_FILE_COUNT = 4;
    /**
     * Used only to delay the "not needed" hint; kept apart from mHandler, whose messages carry
     * task progress.
     */
    Handler handler = new Handler();
    FileCounter fileCounter;
    int current_space_free;
    main_activity mainActivity;
    private CachePackageDataObserver mClearCacheObserver;
    private InterstitialAd interstitial;
    /**
     * Set in onActivityCreated when a rearrangement is due and cleared when one finishes; the row
     * container's click listener reads it.
     */
    boolean shouldDefrag = false;
    private boolean hasShownInterstitial = false;
    private int ad_type = 1;
    AdView mAdView;

    /**
     * Fills the bar grid behind a progress dialog, either by drawing new random colors or by
     * reloading the saved codes and shuffling them. Each bar is sent to mHandler, added to
     * BarItemStore and appended to a comma-separated code string that is saved as it grows.
     */
    private class StorageAnalysisTask extends AsyncTask <String, Void, Boolean> {

        /**
         * Read when the task is built, on the thread calling StartAnalysis, so the fragment must
         * be attached then; barItemString must hold at least NUMBER_OF_BARS labels, because both
         * branches index it with 0 to 99.
         */
        private String[] generalString = U.getGeneralString(getActivity());
        private String[] barItemString = U.getBarItemString();
        private int _duration;
        // The analysis's own dialog: a defrag confirmed while it runs puts its dialog in the shared
        // field, and that one must stay until the defrag ends.
        private ProgressDialog analysisDialog;

        /**
         * duration scales every pause: status lines wait duration × 100 ms, and bar pauses use
         * bounds that are multiples of it.
         */
        public StorageAnalysisTask(int duration) {
            _duration = duration;
        }

        @Override
        protected void	onPreExecute() {
            if(mainActivity != null) {
                mainActivity.setFragmentARunning(true);
            }
            savedIntArray = newPrefs.getString(U.SP_SAVED_INT_ARRAY, "empty");
            isAnalysed = newPrefs.getBoolean(U.SP_IS_ANALYSED, false);

            analysisDialog = dialog = new ProgressDialog(getActivity(), R.style.CPD);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setMax(NUMBER_OF_BARS); //Number of bar_items...this needs to fit the others bars
            dialog.setProgressDrawable(getResources().getDrawable(R.drawable.mpb));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(" Message ");
            dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
            dialog.show();

            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            backgroundFade.setAnimation(animationFadeIn);
            backgroundFade.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the main thread, so it reaches views only through mHandler; the preference
         * editor and storageLog are called from here.
         */
        protected Boolean doInBackground (final String... args) {

            allBarItems = BarItemStore.getAllBars();
            String afterDelete = storageLog.loadFile(getActivity());

            // Both conditions are needed for a fresh scan: a long loaded string is reused even
            // when the flag is false, and a short one is still parsed when the flag is true, with
            // unreadable slots becoming free bars.
            if(isAnalysed == false && afterDelete.length() < 10 ) { //for older devices...the file is very very short
                int j;
                for (j = 0; j < generalString.length; j++) {
                    if(isCancelled()) return null; //the page was left

                    try {
                        // With duration 5 each status line waits 500 ms; j is sent as progress, so
                        // the dialog advances one step per line before the bars begin.
                        Thread.sleep(_duration * MILLIS / 10);
                        Message msg = mHandler.obtainMessage(MSG_ADD_GENERAL_STRING);
                        msg.arg1 = j;
                        msg.obj = generalString[j];
                        mHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //Scan Bar
                StringBuilder savedBuilder = new StringBuilder();
                for (j = 0; j < NUMBER_OF_BARS; j++) {
                    int value;
                    sleeping(_duration, _duration * 5);
                    Random r = new Random();
                    // Draws 1 to 101 and takes the first cumulative band it falls below. e.g. with
                    // U.sFree 30, U.sApps 20 and U.sMedia 25: 17 gives free, 45 application, 60
                    // media and 80 OS; a draw of exactly 30 already falls into the application
                    // band.
                    int randomPercent = r.nextInt(100+1)+1;
                    if(randomPercent < U.sFree) {
                        value = U.COLOR_FREE;
                    }
                    else if(randomPercent < U.sFree + U.sApps) {
                        value = U.COLOR_APPLICATION;
                    }
                    else if(randomPercent < U.sFree + U.sApps + U.sMedia) {
                        value = U.COLOR_MEDIA;
                    }
                    else {
                        value = U.COLOR_OS;
                    }

                    BarItem bi = new BarItem(value, barItemString[j]);
                    Message msg = mHandler.obtainMessage(MSG_ADD_BAR_ITEM);
                    msg.obj = bi; //bar_item string
                    msg.arg1 = j; //position
                    mHandler.sendMessage(msg);
                    BarItemStore.addBarItem(bi);
                    //storing the constant for every bar item!
                    savedBuilder.append(value + ",");
                }
                if(isCancelled()) return null; //the page was left, getActivity() is null
                // The saved string ends with a comma, e.g. "3,1,4,"; StringTokenizer skips the
                // empty tail when it is read back. Both values use commit, which writes before
                // returning.
                editor.putString(U.SP_SAVED_INT_ARRAY, savedBuilder.toString()).commit();
                editor.putBoolean(U.SP_IS_ANALYSED, true).commit();
                storageLog.saveFile(getActivity(), savedBuilder.toString());
            }
            else {
                // Uses the string loaded from storageLog, not the preference value read in
                // onPreExecute.
                savedIntArray = afterDelete;
                final StringTokenizer st = new StringTokenizer(savedIntArray, ",");
                int j, i = 0, from, to;
                int[] barItems = new int[NUMBER_OF_BARS];
                // Missing or non-numeric tokens, as from a short or empty string, fall back to the
                // free color so all 100 slots are filled.
                for (i = 0; i < NUMBER_OF_BARS; i++) {
                    try {
                        j = Integer.parseInt(st.nextToken());
                        barItems[i] = j;
                    }
                    catch(Exception e) {
                        barItems[i] = U.COLOR_FREE;
                    }
                }
                Random generator = new Random();
                /** get the number of hours since last analysis to
                * determine the level of "scramble" */
                for (i = 0; i < getLastAnalysisHours(); i++) {

                    // Each pass swaps two random slots, possibly the same one; the loop bound is
                    // re-read on every test, and the 100-hour cap limits the swaps to 100.
                    int fromPos = generator.nextInt(NUMBER_OF_BARS);
                    int toPos = generator.nextInt(NUMBER_OF_BARS);

                    from = barItems[fromPos];
                    to = barItems[toPos];
                    barItems[fromPos] = to;
                    barItems[toPos] = from;
                }
                StringBuilder savedBuilder = new StringBuilder();
                for(i=0; i<NUMBER_OF_BARS; i++) {
                    int color;
                    try {
                        // sleeping gets bounds of duration and six times duration, e.g. 5 and 30
                        // for duration 5.
                        sleeping(_duration, _duration * 6);
                        color = barItems[i];
                    } catch (Exception e) {
                        sleeping(_duration, _duration * 2);
                        color = U.COLOR_FREE; //If there is an error here than just use the free color
                    }

                    BarItem bi = new BarItem(color, barItemString[i]);
                    BarItemStore.addBarItem(bi);

                    Message msg = mHandler.obtainMessage(MSG_ADD_BAR_ITEM);
                    msg.obj = bi; //item string
                    msg.arg1 = i; //position
                    mHandler.sendMessage(msg);
                    savedBuilder.append(color + ",");
                    // The growing string is committed after every bar, so a cancelled run leaves
                    // only a prefix of the codes in the preference.
                    editor.putString(U.SP_SAVED_INT_ARRAY, savedBuilder.toString()).commit();
                    if(isCancelled()) return null; //the page was left, getActivity() is null
                    storageLog.saveFile(getActivity(), savedBuilder.toString());
                }
            }
            // allBarItems is re-read from BarItemStore.getAllBars() after the bars are added, and
            // StartRearangement indexes this list later.
            allBarItems = BarItemStore.getAllBars();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Records the analysis time read by getLastAnalysisHours, so the next start counts
            // hours and swaps from this moment; the try guards the dismiss of a dialog whose
            // window may already be gone.
            if(mainActivity != null) {
                mainActivity.setFragmentARunning(false);
            }
            llStart.setVisibility(View.VISIBLE);
            editor.putLong(U.SP_ANALYSED_AT, System.currentTimeMillis()).commit();
            Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            backgroundFade.setAnimation(animationFadeOut);
            backgroundFade.setVisibility(View.INVISIBLE);
            try {
                if (analysisDialog != null && analysisDialog.isShowing()) {
                    analysisDialog.dismiss();
                    analysisDialog = null;
                }
            }
            catch(Exception e) {}
            // Only runs longer than 2 show the completion toast; StartAnalysis(5) does.
            if(_duration > 2) {
                Toast.makeText(getActivity(), getResources().getString(R.string.complete), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Receives the outcome of the cache request; the callback does nothing, so clearCache gets no
     * report back.
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub
    {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded)
        {
        }
    }

    /**
     * Calls PackageManager's hidden freeStorageAndNotify through reflection with the largest long
     * as the byte count; each lookup or call failure is only printed, so the rearrangement goes on
     * either way. Runs on the rearrangement's task thread.
     */
    private final void clearCache(){
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }
        PackageManager mPM = getActivity().getPackageManager();
        // Parameter types of the looked-up method: a primitive long and the observer interface.
        Class<?>[] classes = new Class[] { Long.TYPE, IPackageDataObserver.class };

        try {
            Method method = mPM.getClass().getMethod("freeStorageAndNotify", classes);
            try {
                method.invoke(mPM, ALL_YOUR_CACHE_ARE_BELONG_TO_US, mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows free space as a whole percent of internal space. With isFirst true, 5% of the total is
     * taken off free space and stored in U.sDifference: e.g. total 16000 and free 4000 give 800
     * off and (3200 / 16000) × 100 = 20%, while a later call with false shows 25%. The cast
     * truncates, so 19.9 shows 19.
     */
    public void storageIndicator(boolean isFirst) {

        float totalSpaceInternal = U.getInternalStorageSpace();
        float partialSpace = 0;
        if(isFirst == true) {
            partialSpace = (float) (totalSpaceInternal * 0.05); //5% of the total space
            U.sDifference = (int) partialSpace;
        }
        float freeSpaceInternal = U.getInternalFreeSpace() - partialSpace;
        int percentageFree = (int) ((freeSpaceInternal / totalSpaceInternal) * 100);
        tvFreeSpace.setText(percentageFree + "%");
    }

    /**
     * Pauses for the value U.getRandomIntBetween returns for these bounds; an interrupt from
     * cancel(true) ends the pause early, and the callers then check isCancelled.
     */
    private void sleeping(int min, int max) {

        try {
            Thread.sleep(U.getRandomIntBetween(min, max));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    long analysed_at;
    /**
     * Whole hours since SP_ANALYSED_AT, truncated and capped at 100; with no stored time the
     * default is now, giving 0. e.g. 7,500,000 ms ago gives 2. Also bounds the number of shuffle
     * swaps in the analysis.
     */
    private int getLastAnalysisHours() {
        analysed_at = newPrefs.getLong(U.SP_ANALYSED_AT, System.currentTimeMillis());
        int lastAnalysisHours = (int) ((System.currentTimeMillis() - analysed_at) / (MILLIS*SECONDS*MINUTES));
        if(lastAnalysisHours > 100) lastAnalysisHours = 100;
        return lastAnalysisHours;
    }

    /**
     * Static, so it is shared by every instance of this fragment; onDestroy cancels whichever
     * analysis was started last.
     */
    static StorageAnalysisTask analysisTask;
    public void StartAnalysis(int duration) {

        analysisTask = new StorageAnalysisTask(duration);
        analysisTask.execute();
    }

    private void addStorageBarItem(BarItem bi) {

        drawChart(bi.getColor());
    }

    /**
     * Swaps the bar views at two grid positions: the moving view is removed and inserted at the
     * destination's index, then the old destination view is removed and inserted at the source
     * index. When that index is past the end of the row after the removals, addView throws and the
     * view is appended instead.
     */
    private void updateLayout(int from, int to) {
        final View vFrom = getLayout(from).getChildAt(detectMultiple(from));
        final View vTo = getLayout(to).getChildAt(detectMultiple(to));
        getLayout(from).removeView(vFrom);
        getLayout(to).addView(vFrom, detectMultiple(to));
        getLayout(to).removeView(vTo);
        try {
            getLayout(from).addView(vTo, detectMultiple(from));
        } catch(Exception e) {//If not possible to add in same position than just simply!
            getLayout(from).addView(vTo);
        }
        getLayout(from).invalidate();
        getLayout(to).invalidate();
    }

    /**
     * Column of a position within its row of NOC bars: integer division gives the row, e.g. 47 /
     * 20 = 2, so 47 − 40 = 7; positions below 20 come back unchanged.
     */
    private int detectMultiple(int i) {
        //Position of the bar item inside its horizontal row
        float check = i / NOC; //number of maximum Horizontal views
        if(check > 0) {
            i = (int) (i - (NOC * check));
        }
        return i;
    }

    /**
     * Inflates one bar block, colors its shape from the matching color preference with a resource
     * default, tags it with the color code for later repainting, and appends it to a row. A code
     * outside the four leaves the shape's own color.
     */
    public void drawChart(int color) {
        Context ctx = getActivity().getBaseContext();
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.block, null);
        view.setBackgroundResource(R.drawable.background); // Comes from custom shape xml file
        // Get the handle of its current shape
        GradientDrawable gd = (GradientDrawable) view.getBackground().getCurrent();

        if(color == U.COLOR_OS) {
            gd.setColor(newPrefs.getInt(
                    getResources().getString(R.string.pref_color_os_key),
                    (getResources().getColor(R.color.red)))); //color red
        }
        else if(color == U.COLOR_MEDIA) {
            gd.setColor(newPrefs.getInt(
                    getResources().getString(R.string.pref_color_media_key),
                    (getResources().getColor(R.color.blue)))); //color blue
        }
        else if(color == U.COLOR_APPLICATION) {
            gd.setColor(newPrefs.getInt(
                    getResources().getString(R.string.pref_color_application_key),
                    (getResources().getColor(R.color.yellow)))); //color yellow
        }
        else if(color == U.COLOR_FREE) {
            gd.setColor(newPrefs.getInt(
                    getResources().getString(R.string.pref_color_free_key),
                    (getResources().getColor(R.color.green)))); //color green
        }
        view.setTag(color);
        view.setLayoutParams(new LinearLayout.LayoutParams(width_bar, LinearLayout.LayoutParams.MATCH_PARENT));

        // The number of bars already drawn picks the row: counts 0 to 19 go to the first row, 20
        // to 39 to the second, and so on, e.g. 45 drawn bars put the next in the third row.
        int allChild = LinLayH1.getChildCount() + LinLayH2.getChildCount() + LinLayH3.getChildCount()+
                LinLayH4.getChildCount() + LinLayH5.getChildCount();
        getLayout(allChild).addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 repaints every bar from the color preferences by reading each view's tag;
        // every child of llVertical is cast to LinearLayout, and each bar must carry the Integer
        // tag set in drawChart. It then reruns the configuration handler to refresh the text
        // fields.
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        switch (requestCode) {
            case 1:
                // update chart colors
                for(int i=0; i<llVertical.getChildCount(); i++) {
                    LinearLayout child = (LinearLayout) llVertical.getChildAt(i);
                    for (int j = 0; j < child.getChildCount(); j++) {
                        View view = child.getChildAt(j);
                        int color = (int) view.getTag();
                        GradientDrawable gd = (GradientDrawable) view.getBackground().getCurrent();
                        if(color == U.COLOR_OS) {
                            gd.setColor(newPrefs.getInt(
                                    getResources().getString(R.string.pref_color_os_key),
                                    (getResources().getColor(R.color.red)))); //color red
                        }
                        else if(color == U.COLOR_MEDIA) {
                            gd.setColor(newPrefs.getInt(
                                    getResources().getString(R.string.pref_color_media_key),
                                    (getResources().getColor(R.color.blue)))); //color blue
                        }
                        else if(color == U.COLOR_APPLICATION) {
                            gd.setColor(newPrefs.getInt(
                                    getResources().getString(R.string.pref_color_application_key),
                                    (getResources().getColor(R.color.yellow)))); //color yellow
                        }
                        else if(color == U.COLOR_FREE) {
                            gd.setColor(newPrefs.getInt(
                                    getResources().getString(R.string.pref_color_free_key),
                                    (getResources().getColor(R.color.green)))); //color green
                        }
                        view.invalidate();
                    }
                }
                Configuration conf = getResources().getConfiguration();
                onConfigurationChanged(conf);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTextFields();
    }

    /**
     * Maps a position 0 to 99 to its row in steps of NOC; 100 or more returns null.
     */
    private LinearLayout getLayout(int position) {
        LinearLayout dLinLayout = null;
        if (position < NOC) {
            dLinLayout = LinLayH1;
        } else if (position < NOC * 2) {
            dLinLayout = LinLayH2;
        } else if (position < NOC * 3) {
            dLinLayout = LinLayH3;
        } else if (position < NOC * 4) {
            dLinLayout = LinLayH4;
        } else if (position < NOC * 5) {
            dLinLayout = LinLayH5;
        }
        return dLinLayout;
    }

    @Override
    public void onDestroy() {
        // Stops the interstitial retries and cancels both tasks; cancel(true) also interrupts
        // their sleeps.
        super.onDestroy();
        if(showInterstitial != null) {
            mHandler.removeCallbacks(showInterstitial);
        }
        // The page's tasks end with it, so their onPostExecute never reaches a detached fragment.
        if(analysisTask != null) {
            analysisTask.cancel(true);
        }
        if(startRearangement != null) {
            startRearangement.cancel(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Sets the action bar title when the page becomes visible; before attachment there is no
        // activity and nothing happens, and the host must be an ActionBarActivity.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && getActivity() != null) {
            ActionBarActivity act = (ActionBarActivity)getActivity();
            act.getSupportActionBar().setTitle(R.string.fragment_a);
        }
    }

    /**
     * Sorts the bars by color code with one visible swap per move, after requesting a cache clear,
     * then saves the sorted codes and marks the rearrangement done.
     */
    public class StartRearangement extends AsyncTask <String, Void, Boolean> {

        @Override
        protected void	onPreExecute() {
            if(mainActivity != null) {
                mainActivity.setFragmentARunning(true);
            }
            // Replaces the shared dialog field; the analysis keeps its own reference, and the sort
            // messages update this one.
            dialog = new ProgressDialog(getActivity(), R.style.CPD);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setProgressDrawable(getResources().getDrawable(R.drawable.mpb));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.setMax(NUMBER_OF_BARS); //Number of bar items...this needs to fit the others bars
            dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
            dialog.show();

            Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            backgroundFade.setAnimation(animationFadeIn);
            backgroundFade.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground (final String... args) {
            // Runs on this task's thread before sorting; its outcome does not change what follows.
            clearCache();
            allBarItems = BarItemStore.getAllBars();
            int COLOR = 1;
            // size marks the last bar for the color switch while the loops run to NUMBER_OF_BARS,
            // so the list must hold exactly 100 items.
            int size = allBarItems.size();
            boolean done = false;
            StringBuilder savedBuilder = new StringBuilder();
            // Each pass puts at position j the first bar at or after j that has the current color.
            // When the scan reaches the last bar without a match, the color advances from 1 to 2
            // to 3 to 4 and position j is scanned again. Once it is 4, nothing more moves and each
            // remaining position is recorded as 4.
            for (int j = 0; j < NUMBER_OF_BARS; j++) {
                if(isCancelled()) return null; //the page was left
                // Captured before the inner scan; when a match is found at i, this item goes to i
                // and the match to j. e.g. codes 2 and 1 at positions 0 and 1 with COLOR 1: i = 0
                // is skipped, i = 1 matches, and the two trade places.
                BarItem bi = allBarItems.get(j);
                for (int i=j; i<NUMBER_OF_BARS; i++) {
                    if(COLOR == 4) {
                        savedBuilder.append(COLOR + ",");
                        break; //we don't have to check for free items and finishing
                    }
                    if(allBarItems.get(i).getColor() != COLOR) {
                        if(i == size -1 && done == false) { //in case a color is not found
                            if(COLOR == 3) {
                                done = true;
                                COLOR = 4;
                            }
                            if(COLOR == 2) {
                                COLOR = 3;
                            }
                            if(COLOR == 1) {
                                COLOR = 2;
                            }
                            i = j - 1; //scan position j again with the next color
                        }
                        continue;
                    }
                    // Each moved bar waits with bounds 300 and 1500, so a full sort pauses at most
                    // 100 times.
                    sleeping(300, 1500);
                    BarItem _bi = allBarItems.get(i);
                    allBarItems.set(j, _bi); //exchange items here
                    allBarItems.set(i, bi); //exchange items here
                    // Sent after the list swap so the handler's view swap follows the list change;
                    // a match at j itself, with i equal to j, is sent too.
                    sendMessage(i, j);
                    savedBuilder.append(COLOR + ",");
                    break;
                }
            }
            if(isCancelled()) return null; //the page was left, getActivity() is null
            // Saves the codes in their sorted order, e.g. "1,1,2,3,4,4,", to the preference and to
            // storageLog.
            editor.putString(U.SP_SAVED_INT_ARRAY, savedBuilder.toString()).commit();
            storageLog.saveFile(getActivity(), savedBuilder.toString());
            return null;
        }

        private void sendMessage(int from, int to) {
            Message msg = mHandler.obtainMessage(MSG_SORT_STORAGE_BAR);
            msg.arg1 = from; //old
            msg.arg2 = to; //new
            mHandler.sendMessage(msg);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clears shouldDefrag, dismisses the current dialog, records the run time shown by
            // setTextFields and sets the first-run flag back to true; storageIndicator(false) now
            // shows free space without the 5% deduction, and the interstitial retries stop.
            if(mainActivity != null) {
                mainActivity.setFragmentARunning(false);
            }
            shouldDefrag = false;
            Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            backgroundFade.setAnimation(animationFadeOut);
            backgroundFade.setVisibility(View.INVISIBLE);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            catch(Exception e) {}
            tvHint.setText(getResources().getString(R.string.succes)); //Tell the user the good job :)
            editor.putBoolean(U.SP_HAS_DEFRAGGED, true).commit();
            editor.putLong(U.SP_RUN_AT, System.currentTimeMillis()).commit();
            editor.putBoolean(U.SP_IS_FIRST_RUN, true).commit();
            storageIndicator(false);
            if(showInterstitial != null) {
                mHandler.removeCallbacks(showInterstitial);
            }
            setTextFields();
        }
    }
}
