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
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        mPrivate = mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        mApi.stop();
    }

    private static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpens(Class<?> screen, ActivitySplash splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunStoresADeviceIdFetchesCouncilsAndOpensTheCouncilsScreen() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertFalse(mPrivate.getBoolean("firstrun", true));
        assertFalse(mPrivate.getString("device_id", "").isEmpty());
        // the councils come on a background thread
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) waitAndIdle(50);
        assertOpens(CouncilsActivity.class, splash);
        assertEquals(3, DBAdapter.getInstance(mApp).getAllCouncils().size());
    }

    @Test
    public void mainMenuOpensOnceBothTheMinimumTimeAndTheDownloadHavePassed() throws Exception {
        mPrivate.edit().putBoolean("firstrun", false).commit();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitAndIdle(1600);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ConnectionWork.runAll();
        assertOpens(ActivityMainMenuModulesGrid.class, splash);
        assertTrue(splash.isFinishing());
        assertTrue(DBAdapter.getInstance(mApp).dataExist());
    }

    @Test
    public void offlineWithNoDataShowsTheRetryMessage() throws Exception {
        mPrivate.edit().putBoolean("firstrun", false).commit();
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(splash.getString(R.string.please_turn_connection_on),
                ((TextView) splash.findViewById(R.id.message_text)).getText().toString());
        assertTrue(ConnectionWork.pending().isEmpty());

        // back online, retry downloads and lets the user in
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.message_action).performClick();
        assertEquals(ConnectionService.ACTION_GET_MODULES, ConnectionWork.pending().get(0).getAction());
        ConnectionWork.runAll();
        waitAndIdle(1600);
        assertOpens(ActivityMainMenuModulesGrid.class, splash);
    }
}
