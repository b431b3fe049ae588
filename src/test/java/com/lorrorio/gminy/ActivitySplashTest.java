package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lorrorio.gminy.activities.CouncilsActivity;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private ApiStandIn mApi;
    private Application mApp;
    private SharedPreferences mPrivate;

    @Before
    public void setUp() {
        mApi = ApiStandIn.start();
        mApp = RuntimeEnvironment.getApplication();
        ConnectionWork.clear();
        // The package-named private file, from which the asserts read firstrun and device_id.
        mPrivate = mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        mApi.stop();
    }

    /** Idles the main looper, up to ~5 s, until done (the timer and councils run on their own threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the ~5 s; a timeout returns silently, so the assertion that
        // follows is what fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitForScreen(ActivitySplash splash) throws InterruptedException {
        // peek leaves the intent in place for assertOpens to consume.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    private static void assertOpens(Class<?> screen, ActivitySplash splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunStoresADeviceIdFetchesCouncilsAndOpensTheCouncilsScreen() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The default is true, so false proves the splash wrote the flag.
        assertFalse(mPrivate.getBoolean("firstrun", true));
        assertFalse(mPrivate.getString("device_id", "").isEmpty());
        // the councils come on a background thread
        waitForScreen(splash);
        assertOpens(CouncilsActivity.class, splash);
        assertEquals(3, DBAdapter.getInstance(mApp).getAllCouncils().size());
    }

    @Test
    public void mainMenuOpensOnceBothTheMinimumTimeAndTheDownloadHavePassed() throws Exception {
        // commit writes synchronously, so the flag is set before the activity reads it.
        mPrivate.edit().putBoolean("firstrun", false).commit();
        // the timer alone (it only opens the gate) opens nothing
        ActivityController<ActivitySplash> first = Robolectric.buildActivity(ActivitySplash.class).setup();
        // mCanExit is read by reflection; it turns true when the timer has run out.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(first.get(), "mCanExit"));
        // The timer is done, but the download is only queued, so nothing is started yet.
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // Running the queued download meets the second condition, and the menu opens.
        ConnectionWork.runAll();
        assertOpens(ActivityMainMenuModulesGrid.class, first.get());
        assertTrue(first.get().isFinishing());
        assertTrue(DBAdapter.getInstance(mApp).dataExist());
        // resumed again, as after the councils screen, it opens no second main menu
        first.pause().resume();
        ConnectionWork.runAll();
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        first.pause();

        // the download alone: the main queue is held so the timer can't post its tryExit meanwhile
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Posting to a MessageQueue locks the queue, so while this thread holds it the timer
        // thread can't post tryExit; runAll's own idle still works, since the lock is reentrant.
        synchronized (Looper.getMainLooper().getQueue()) {
            ConnectionWork.runAll();
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // Once the lock is released the timer's post goes through, and with the download done the
        // menu opens.
        waitForScreen(splash);
        assertOpens(ActivityMainMenuModulesGrid.class, splash);
    }

    @Test
    public void offlineWithCachedModulesKeepsThemAndOpensTheMainMenu() throws Exception {
        mPrivate.edit().putBoolean("firstrun", false).commit();
        Module m = new Module();
        m.id = 1;
        m.name = "Aktualności";
        DBAdapter.getInstance(mApp).storeModules(new Module[]{m});
        // With a null active network the app sees no connection.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(splash.getString(R.string.working_offline),
                ((TextView) splash.findViewById(R.id.message_text)).getText().toString());
        // The cached module is kept rather than cleared.
        assertEquals(1, DBAdapter.getInstance(mApp).getAllModules().size());
        waitForScreen(splash);
        assertOpens(ActivityMainMenuModulesGrid.class, splash);
    }

    @Test
    public void offlineWithNoDataShowsTheRetryMessage() throws Exception {
        mPrivate.edit().putBoolean("firstrun", false).commit();
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(splash.getString(R.string.please_turn_connection_on),
                ((TextView) splash.findViewById(R.id.message_text)).getText().toString());
        // Offline, nothing was enqueued.
        assertTrue(ConnectionWork.pending().isEmpty());

        // back online, retry downloads and lets the user in
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The retry action enqueues the module download as the first pending work.
        splash.findViewById(R.id.message_action).performClick();
        assertEquals(ConnectionService.ACTION_GET_MODULES, ConnectionWork.pending().get(0).getAction());
        ConnectionWork.runAll();
        waitForScreen(splash);
        assertOpens(ActivityMainMenuModulesGrid.class, splash);
    }
}
