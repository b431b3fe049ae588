/*
 * Shows the stored modules in a three-column grid and opens the tapped module through ModuleOpen.
 * On the first onResume after onCreate it sets up the radio player from saved preferences or any
 * stored radio. On later resumes, and every 30 seconds while resumed, it asks ConnectionService to
 * download modules again if online. Results come back through mReceiver, registered in onResume
 * and unregistered in onPause, which reloads mModules from the database or shows an error.
 * mModules is both handed to the adapter and indexed by click positions, so the two are always
 * replaced together.
 */
package com.lorrorio.gminy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.activities.common.ActivityBaseRadio;
import com.lorrorio.gminy.adapters.ModulesGridAdapter;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;
import com.lorrorio.gminy.utils.OnTouchHoldListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityMainMenuModulesGrid extends ActivityBaseRadio {

    protected static final String TAG = "gminylogRadioM";

    private RecyclerView mRecyclerView;
    private ModulesGridAdapter mAdapter;
    private View mScrollBarControl;
    /**
     * Id of the last tapped module, passed on to ModuleOpen.open.
     */
    private long mSelectedModuleId;
    /**
     * True from onCreate until the first onResume, which then sets up the radio instead of
     * downloading modules; every later resume downloads instead.
     */
    boolean mJustStarted;
    /** The periodic refresh started by onResume; onPause stops it. */
    private Thread mRefreshThread;

    private static final int ITEM_COUNT_PER_ROW = 3;

    /**
     * Replaced with a fresh database read on each resume and after each download; grid positions
     * index into it.
     */
    private ArrayList<Module> mModules = new ArrayList<>();

    /*
    BroadCastReceiver messages
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        // Fires when the module download finishes; after the base handling it reloads the grid and
        // the radio.
        @Override
        protected void onModulesDownloaded(long actionId) {
            super.onModulesDownloaded(actionId);
            modulesDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String resultAction, long actionId, String resultCode, String strMessage) {
            // Only failures of the module download are shown here; failures of other actions go
            // only to the base class.
            if (resultAction.equals("com.lorrorio.gminy.get_modules_result")) {
                modulesDownloadError(strMessage);
            }
            return super.onOperationFailed(resultAction, actionId, resultCode, strMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_modules_grid);

        //init Toolbar and Title
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.app_name);

        //init Navigation
        initNavigationDrawer();

        //get Recycler
        mRecyclerView = findViewById(R.id.main_grid_recycler_view);
        // Lays items out with ITEM_COUNT_PER_ROW columns, so 7 modules fill rows of 3, 3 and 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, ITEM_COUNT_PER_ROW));

        //get scroll bar control
        mScrollBarControl = findViewById(R.id.main_grid_RL_scroll);


        //init adapter
        mAdapter = new ModulesGridAdapter(this);
        // Must run after mScrollBarControl is found above, since it attaches a touch listener to
        // that view.
        initRecyclerScroll();
        ModulesGridAdapter.ItemClickListener sectionClickListener = new ModulesGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is an index into mModules, as given to the adapter.
                moduleClicked(position);
            }
        };
        mAdapter.setClickListener(sectionClickListener);
        mRecyclerView.setAdapter(mAdapter);

        // Read and cleared by the first onResume.
        mJustStarted = true;

        // subscribe for push notifications
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.push_topic_subscr));

        // Besides the general topic, each selected council's own topic is subscribed to.
        List<Council> selectedCouncils = mDb.getAllSelectedCouncils();
        for (Council c : selectedCouncils) {
            Log.i("___ FCM: ", c.fcmAndroid);
            FirebaseMessaging.getInstance().subscribeToTopic(c.fcmAndroid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //init broadcast receiver
        registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter());

        //update modules data source
        mModules = mDb.getAllModules();
        // Re-reading on every resume shows database changes made while paused.
        mAdapter.setDataSource(mModules);

        // Only the first resume sets up the radio here; later resumes download modules, and
        // modulesDownloaded sets up the radio again.
        if (!mJustStarted) {
            //refresh modules in the background to see if there's any change
            refreshModules();
        } else {
            mJustStarted = false;
            initializeRadio();
        }
        inflateNavigationMenu();

        try {
            // Starts a new polling thread on each resume; an exception here is only printed, so
            // the grid is still refreshed below.
            refreshData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        // Ends the thread started by refreshData in onResume: the interrupt breaks its sleep and
        // its loop then stops.
        mRefreshThread.interrupt();
    }


    /*
    Closes the radio player
     */
    public void onCloseRadioClicked(View view) {
        //hide View
        RelativeLayout radioLay = findViewById(R.id.main_radio_lay);
        // Hides the player; the preference written below keeps initializeRadio from showing it
        // again.
        radioLay.setVisibility(View.GONE);

        //stop playback
        if (mRadioIsPlaying) {
            // Pauses only if playing, then clears the flag so the state matches the service.
            mService.pausePlayback();
            mRadioIsPlaying = false;
        }

        //indicate we don't want to show it anymore;
        mPrefs.edit().putBoolean("should_show_radio_player", false).apply();
    }

    @Override
    protected String generateSongInfo(String songArtist, String songTitle) {
        StringBuilder sb = new StringBuilder();
        // With no station chosen the label is empty.
        if (mRadioStationId <= 0) return sb.toString();
        //append Radio Station name
        String radioName = mDb.getRadioName(mRadioStationId);
        // The station name comes first when the database has one.
        if (radioName != null && radioName.length() > 0) sb.append(radioName);

        if (!TextUtils.isEmpty(songArtist)) {
            sb.append(" - ");
            sb.append(songArtist);
            sb.append(": ");
        }

        //append song title
        if (!TextUtils.isEmpty(songTitle)) sb.append(songTitle);
        // For station "R", artist "A" and title "T" this gives "R - A: T"; with no artist it gives
        // "RT"; with neither it gives "R".
        return sb.toString();
    }

    private void moduleClicked(int position) {
        try {
            // An out-of-range position throws here and is caught below, so a stale click does
            // nothing.
            Module m = mModules.get(position);

            m.unread = 0;

            if (m != null) {
                // Stored before opening so goToModuleContents can pass it on.
                mSelectedModuleId = m.id;
                goToModuleContents(m.type, m.childrenType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goToModuleContents(String type, String childrenType) {

        ModuleOpen.open(this, type, childrenType, 0L, mSelectedModuleId);
    }

    // show / hide scroll control
    private void invalidateBottomScrollVisibility() {
        //check if we are on the last row (visible or not)
        if (!mRecyclerView.canScrollVertically(1)) {
            // canScrollVertically(1) is false once the last row is in view, so the control hides
            // at the bottom.
            mScrollBarControl.setVisibility(View.GONE);
        } else {
            mScrollBarControl.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerScroll() {
        //set up scrolling in the recyclerView
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked each time scrolling starts or stops.
                invalidateBottomScrollVisibility();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //show the control again when scrolling up

                if (dy < 0) mScrollBarControl.setVisibility(View.VISIBLE);
            }
        });

        mScrollBarControl.setOnTouchListener(new OnTouchHoldListener(50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //scroll down by 100px repeatedly while held
                mRecyclerView.smoothScrollBy(0, 100);
            }
        }));
        //check again once the list has been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateBottomScrollVisibility();
            }
        }, 200);
    }

    private void initializeRadio() {
        // Defaults to true, so the player shows until the user closes it with onCloseRadioClicked.
        if (mPrefs.getBoolean("should_show_radio_player", true)) {
            String radioUrl = mPrefs.getString("last_played_radio_url", null);
            int radioStationId = mPrefs.getInt("last_played_radio_id", -1);

            // With no saved URL, any stored radio is used; with none at all the player stays
            // hidden.
            if (radioUrl == null) {
                Radio r = mDb.getAnyRadio();
                if (r != null) {
                    radioUrl = r.url;
                    radioStationId = r.stationId;
                }
            }
            if (radioUrl != null) {
                setRadioStation(radioUrl, radioStationId);
                findViewById(R.id.main_radio_lay).setVisibility(View.VISIBLE);
                // Passing no artist or title shows only the station name until song data arrives.
                mTVSongName.setText(generateSongInfo(null, null));
            } else {
                findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.main_radio_lay).setVisibility(View.GONE);
        }
    }

    /***
     *
     * Download modules info
     ***/
    private void refreshModules() {
        // Offline, nothing is requested and no progress wheel is shown.
        if (isOnline()) {
            showProgressWheel();
            Intent grabModules = new Intent();
            grabModules.setClass(getApplicationContext(), ConnectionService.class);
            grabModules.setAction("com.lorrorio.gminy.get_modules_action");
            // The result arrives as a broadcast to mReceiver, which calls modulesDownloaded or
            // modulesDownloadError.
            ConnectionService.enqueueWork(getApplicationContext(), grabModules);
        }
    }

    private void modulesDownloaded() {
        hideProgressWheel();

        // Reloads the grid only once the adapter exists.
        if (mAdapter != null) {
            mModules = mDb.getAllModules();
            mAdapter.setDataSource(mModules);
            mAdapter.notifyDataSetChanged();
        }

        // Sets up the radio again against the reloaded database, where getAnyRadio may now find a
        // station.
        initializeRadio();

    }

    private void modulesDownloadError(String strMessage) {
        hideProgressWheel();
        // A message from the service is shown when present; otherwise a generic error text is
        // used.
        if (strMessage != null && strMessage.length() > 0)
            showMessage(strMessage);
        else
            showMessage(R.string.error_loading_data);
    }

    /**
     * Starts a thread that posts refreshModules to the UI thread every 30 seconds until onPause
     * interrupts it; refreshModules touches views, so it must run there.
     */
    private void refreshData() {
        Log.i("refreshData", "start...");
        // Only sleeps and posts work, so the UI is never touched from this thread.
        mRefreshThread = new Thread() {
            @Override
            public void run() {
                // Loops until interrupted; the catch below sets the flag again so this check can
                // see it.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(30000);
                        // Posts to the UI thread, so the download request and the progress wheel
                        // run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshModules();
                                Log.i("refreshData", "refresh");
                            }
                        });

                    } catch (InterruptedException e) {
                        // sleep clears the flag; set it again so the loop ends
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        // Stored in mRefreshThread so onPause can interrupt it.
        mRefreshThread.start();
    }
}
