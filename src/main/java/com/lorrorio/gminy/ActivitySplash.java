package com.lorrorio.gminy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Splash screen shown for at least MIN_SHOW_SCREEN_MILLIS while modules download; it opens the
 * main menu only after both have happened.
 */
public class ActivitySplash extends ActivityBase {

    private static final int MIN_SHOW_SCREEN_MILLIS = 1500;

    /**
     * Application context for SyncDataCouncils, which has none of its own; it is set in onCreate,
     * so the task must not run before that.
     */
    public static Context ctx;
    /**
     * Exit gate: whichever comes first, the timer or the download result, only sets this flag; the
     * second one opens the main menu, once: the splash then finishes, and later calls (a resume
     * starts another download and timer) open nothing.
     */
    private boolean mCanExit;

    SharedPreferences prefs = null;

    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected void onModulesDownloaded(long actionId) {
            super.onModulesDownloaded(actionId);
            modulesDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String resultAction, long actionId, String resultCode, String strMessage) {
            if (resultAction.equals("com.lorrorio.gminy.get_modules_result")) {
                modulesDownloadError(strMessage);
            }
            return super.onOperationFailed(resultAction, actionId, resultCode, strMessage);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ctx = this.getApplicationContext();

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        ((TextView) findViewById(R.id.splash_TV_unit_name)).setText("Gmina Wi\u015bniewo");

        checkSendFCMToken();


        //clear DB, unless offline, where the cached modules are shown
        if (isOnline()) mDb.deleteModules();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; download results that arrive while paused are not
        // delivered to this screen.
        registerReceiver(mReceiver, mReceiver.getDownloadModulesIntentFilter());
        checkConnectionDownloadData();

        checkFirstRun();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    //try to move on to the main menu after the minimum splash time
    private void timerDelayBeforeExit() {
        Timer timer = new Timer();
        // The Timer runs its task on a background thread, so tryExit is posted to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryExit();
                    }
                });
            }
        }, MIN_SHOW_SCREEN_MILLIS);
    }

    /**
     * Example: if the download ends at 800 ms, the timer at 1500 ms opens the menu; if it takes 3
     * s, the download result does. Offline with cached data, the flag is set beforehand, so the
     * timer alone opens the menu.
     */
    private void tryExit() {


        if (!mCanExit) {
            mCanExit = true;
        } else if (!isFinishing()) {
            goToMainMenu();
        }
    }

    private void goToMainMenu() {
        Intent i = new Intent(this, ActivityMainMenuModulesGrid.class);
        startActivity(i);
        finish();
    }

    private void checkConnectionDownloadData() {
        if (!isOnline()) {
            //if no Internet connection check if there's any data in the SQLite database
            if (!mDb.dataExist()) {
                //no connection and no data to show - so show warning and don't let the user in.
                showMessageWithAction(R.string.please_turn_connection_on, R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if we are back online
                        if (isOnline()) {
                            //remove warning
                            hideMessage();
                            //download data from the Internet
                            downloadModules();
                            //set up timer and wait until we open the app
                            timerDelayBeforeExit();
                        } else {
                            //wait for the connection to work
                            checkConnectionDownloadData();
                        }
                    }
                });
            } else {
                //we don't have connection but have some cached data so let's omit downloading
                showMessage(R.string.working_offline);
                //let's set it so we can exit any time
                mCanExit = true;
                //set up timer and any time open the app
                timerDelayBeforeExit();
            }
        } else {
            //download data from the Internet
            downloadModules();
            //set up timer and wait until we open the app
            timerDelayBeforeExit();
        }
    }
    private void downloadModules() {
        showProgressWheel();
        Intent grabModules = new Intent();
        grabModules.setClass(getApplicationContext(), ConnectionService.class);
        grabModules.setAction("com.lorrorio.gminy.get_modules_action");
        ConnectionService.enqueueWork(getApplicationContext(), grabModules);
    }
    /***
     *
     * Download modules info
     ***/


    private void modulesDownloaded() {
        hideProgressWheel();
        tryExit();
    }

    private void modulesDownloadError(String strMessage) {
        hideProgressWheel();
        // With no cached data the user stays on the splash with a retry action; otherwise the
        // error is shown and the gate advances as if the download had finished.
        if (!mDb.dataExist()) {
            //there's no data to show - so show error and retry option
            View.OnClickListener retryAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadModules();
                }
            };

            if (strMessage != null && strMessage.length() > 0)
                showMessageWithAction(strMessage, getString(R.string.retry), retryAction);
            else
                showMessageWithAction(R.string.error_loading_data, R.string.retry, retryAction);
        } else {
            //there's some data in our SQLite database - so let's just continue
            if (strMessage != null && strMessage.length() > 0)
                showMessage(strMessage);
            else
                showMessage(R.string.error_loading_data);
            tryExit();
        }
    }

    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;

    private void checkFirstRun() {
        // On first run a random device id is stored and the flag is cleared with commit,
        // synchronously, before councils are fetched, so later starts skip this block.
        boolean isFirstRun = prefs.getBoolean("firstrun", true);
        if (isFirstRun) {

            String deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
            prefs.edit().putBoolean("firstrun", false).commit();

            new SyncDataCouncils() {
                @Override
                protected void onPostExecute(Void result) {
                    // onPostExecute runs on the UI thread; council selection opens only if the
                    // sync stored at least one council.
                    if (mDb.getAllCouncils().size() > 0) {
                        prefs.edit().putBoolean("councils_status", true).apply();
                        mPrefs.getBoolean("councils_status", false);

                        Intent intent = new Intent(ActivitySplash.this, CouncilsActivity.class);
                        startActivity(intent);
                    }
                }

            }.execute();
        }
    }
}
