/*
 * Gives every screen of the app a shared base. onCreate opens the database adapter and the default
 * preferences, which subclasses then read through mDb and mPrefs. Helper methods add a message
 * bar, a centred progress wheel and a top progress bar to the window's content frame on first use,
 * and reuse them afterwards. Subclasses call initToolbar and initNavigationDrawer after
 * setContentView, because both look up views of the layout, and inflateNavigationMenu fills the
 * drawer list from the stored modules. The sign-in helpers all rest on whether an access_token
 * string is stored in the preferences.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

import java.util.ArrayList;

/**
 * Base of every screen: database and preferences, toolbar, side menu of modules, message bar
 * (view_message at the bottom of the window), progress wheel and bar, sign-in state.
 */
public class ActivityBase extends AppCompatActivity {

    /** How long a message without an action stays shown. */
    private static final int MESSAGE_SHOW_MILLIS = 3500;

    /**
     * Set in onCreate and null before it, so subclasses use it only after calling super.onCreate.
     */
    protected DBAdapter mDb;
    protected SharedPreferences mPrefs;

    /**
     * Created on first use by showMessageBar and kept; both hideMessage and the timed hide act on
     * this view.
     */
    private View mMessageBar;
    private ProgressBar mProgressWheel;
    private ProgressBar mProgressBar;
    private DrawerLayout mDrawer;
    /**
     * Holds the modules in the same order as the names handed to the list adapter, so a clicked
     * row position indexes the module directly. Stays empty until inflateNavigationMenu runs.
     */
    private ArrayList<Module> mNavModules = new ArrayList<>();

    /**
     * A single shared instance, so removeCallbacks can cancel a pending timed hide before a new
     * message is shown or when the bar is hidden early.
     */
    private final Runnable mHideMessage = new Runnable() {
        @Override
        public void run() {
            hideMessage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDb = DBAdapter.getInstance(getApplicationContext());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Needs a layout that already holds the toolbar view. getSupportActionBar returns the toolbar
     * only after setSupportActionBar, so the order of these calls matters.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // the title shows in toolbar_TV_title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Hooks the layout's DrawerLayout (nav_drawer) to the toolbar's menu button.
     */
    protected void initNavigationDrawer() {
        // Must run after setContentView. Both click listeners below use mDrawer, so it has to be
        // found before either can fire.
        mDrawer = findViewById(R.id.nav_drawer);
        View menuButton = findViewById(R.id.toolbar_btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without animation: the slide runs on drawing frames, which the host may not draw
                if (mDrawer.isDrawerOpen(GravityCompat.START))
                    mDrawer.closeDrawer(GravityCompat.START, false);
                else
                    mDrawer.openDrawer(GravityCompat.START, false);
            }
        });
        ((ListView) findViewById(R.id.nav_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawer.closeDrawer(GravityCompat.START, false);
                // The position matches mNavModules because inflateNavigationMenu built the adapter
                // from that list in the same order.
                Module m = mNavModules.get(position);
                ModuleOpen.open(ActivityBase.this, m.type, m.childrenType, 0L, m.id);
            }
        });
    }

    /**
     * Fills the side menu with the stored modules.
     */
    protected void inflateNavigationMenu() {
        // Replaces the list as a whole, so calling this again after the modules change refreshes
        // both the menu rows and the click mapping.
        mNavModules = mDb.getAllModules();
        ArrayList<String> names = new ArrayList<>();
        for (Module m : mNavModules) names.add(m.name);
        ((ListView) findViewById(R.id.nav_list)).setAdapter(new ArrayAdapter<>(this, R.layout.nav_item, names));
    }

    /**
     * Returns false when no network is active, and also when the active network exists but is not
     * connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showMessage(int msgRes) {
        showMessage(getString(msgRes));
    }

    /** Shows msg in the message bar for MESSAGE_SHOW_MILLIS. */
    public void showMessage(String msg) {
        // showMessageBar first cancels any earlier pending hide, so the 3.5 s timer always counts
        // from the latest message.
        showMessageBar(msg, null, null);
        mMessageBar.postDelayed(mHideMessage, MESSAGE_SHOW_MILLIS);
    }

    /** The server's message when it sent one, else fallbackRes. */
    public void showError(String message, int fallbackRes) {
        // A null message and an empty one both fall back; for example, showError("",
        // R.string.error_sending_data) shows the stored string.
        if (!TextUtils.isEmpty(message))
            showMessage(message);
        else
            showMessage(fallbackRes);
    }

    public void showMessageWithAction(int msgRes, int actionRes, View.OnClickListener listener) {
        showMessageWithAction(getString(msgRes), getString(actionRes), listener);
    }

    /** Shows msg with an action button until the action is clicked or hideMessage. */
    public void showMessageWithAction(String msg, String action, final View.OnClickListener listener) {
        // No hide is posted here, but a later showMessage posts a timed hide that also closes this
        // bar with its text replaced.
        showMessageBar(msg, action, listener);
    }

    /**
     * Does nothing when no message bar has been created yet.
     */
    public void hideMessage() {
        if (mMessageBar != null) {
            mMessageBar.removeCallbacks(mHideMessage);
            mMessageBar.setVisibility(View.GONE);
        }
    }

    private void showMessageBar(String msg, String action, final View.OnClickListener listener) {
        // Inflates the bar again when it was never made or has been detached, for example after a
        // new setContentView cleared the content frame.
        if (mMessageBar == null || mMessageBar.getParent() == null) {
            ViewGroup content = findViewById(android.R.id.content);
            mMessageBar = getLayoutInflater().inflate(R.layout.view_message, content, false);
            content.addView(mMessageBar);
        }
        // Cancels a pending hide from an earlier timed message so it cannot close this one early.
        mMessageBar.removeCallbacks(mHideMessage);
        ((TextView) mMessageBar.findViewById(R.id.message_text)).setText(msg);
        Button actionButton = mMessageBar.findViewById(R.id.message_action);
        if (action != null) {
            actionButton.setText(action);
            actionButton.setVisibility(View.VISIBLE);
            // A new listener is set on every call, so the button always runs the latest caller's
            // listener. The bar is hidden before that listener runs, which lets the listener show
            // a new message.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMessage();
                    listener.onClick(v);
                }
            });
        } else {
            // Hides the button rather than just emptying it, so a timed message that follows an
            // action message shows no stale button.
            actionButton.setVisibility(View.GONE);
        }
        mMessageBar.setVisibility(View.VISIBLE);
        // Without this, views added later to the content frame, such as the progress indicators,
        // would draw over the bar.
        mMessageBar.bringToFront();
    }

    /** A spinning wheel in the middle of the window. */
    public void showProgressWheel() {
        // Follows the same pattern as the message bar: a wheel that was detached from the window
        // is replaced by a new one.
        if (mProgressWheel == null || mProgressWheel.getParent() == null) {
            mProgressWheel = new ProgressBar(this);
            addOverWindow(mProgressWheel, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    public void hideProgressWheel() {
        // Hides the view rather than removing it, so the next show reuses the same view.
        if (mProgressWheel != null) mProgressWheel.setVisibility(View.GONE);
    }

    /** A thin indeterminate bar at the top of the window. */
    public void showProgressBar() {
        if (mProgressBar == null || mProgressBar.getParent() == null) {
            // The horizontal style attribute gives a bar rather than a wheel. It is indeterminate
            // because no amount of progress is known.
            mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setIndeterminate(true);
            addOverWindow(mProgressBar, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
    }

    private void addOverWindow(View v, int width, int gravity) {
        ViewGroup content = findViewById(android.R.id.content);
        // The content view is a FrameLayout, so FrameLayout params with a gravity place the view
        // centred or at the top, over the screen's own layout.
        content.addView(v, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /** Signed in while an access_token is stored. */
    public boolean isSignedIn() {
        // A missing key and an empty string both count as signed out.
        return !TextUtils.isEmpty(mPrefs.getString("access_token", null));
    }

    /** Reminds the user to sign in when not signed in. */
    public void recallSignedIn() {
        // Unlike checkSignedIn, it returns nothing; it is for screens that only remind the user.
        if (!isSignedIn()) showSignInMessage();
    }

    public void showSignInMessage() {
        showMessage(R.string.sign_in_required);
    }

    /** True when signed in; otherwise asks to sign in. */
    public boolean checkSignedIn() {
        if (isSignedIn()) return true;
        showSignInMessage();
        return false;
    }

    /**
     * Once signed in, sends this device's push token to the server (register_push), until the
     * server has accepted it (fcm_reg_id_sent).
     */
    public void checkSendFCMToken() {
        // The work is queued on ConnectionService rather than run on the UI thread, and this
        // screen does not watch for its result.
        if (isSignedIn() && !mPrefs.getBoolean("fcm_reg_id_sent", false)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConnectionService.class);
            intent.setAction(ConnectionService.ACTION_REGISTER_PUSH);
            intent.putExtra(ConnectionService.PARAM_PUSH_ID, FirebaseMessaging.getInstance().getToken());
            ConnectionService.enqueueWork(getApplicationContext(), intent);
        }
    }
}
