/*
 * Robolectric tests for the main menu grid. Modules stored in the database become grid cells that
 * open the matching list screen. The radio bar drives the bound playback service and stays hidden
 * once closed. Each resume starts a refresh thread that pause ends. setUp drops leftover
 * connection work, closes the database and stores two modules before each test builds the
 * activity. The radio test relies on the ServiceBinding and StreamDecoder shadows to bind the
 * service and accept the stream.
 */
package com.lorrorio.gminy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.services.ConnectionWork;
import com.lorrorio.gminy.services.RadioPlaybackService;
import com.lorrorio.gminy.services.ServiceBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainMenuModulesGridTest {

    private DBAdapter mDb;

    @Before
    public void setUp() {
        ConnectionWork.clear();
        mDb = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        // Module 1 is a news module with order 1 and 4 unread, module 2 a category with order 2
        // and none; the badge and click checks below depend on these values.
        mDb.storeModules(new Module[]{module(1, "Aktualności", "news", "news", 1, 4), module(2, "Urząd", "category", "category", 2, 0)});
    }

    private static Module module(long id, String name, String type, String childrenType, int order, int unread) {
        Module m = new Module();
        m.id = id;
        m.name = name;
        m.type = type;
        m.childrenType = childrenType;
        m.sortOrder = order;
        m.unread = unread;
        return m;
    }

    @Test
    public void gridOfStoredModulesOpensTheListOfTheClickedOne() {
        ActivityMainMenuModulesGrid a = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class).setup().get();
        // Runs what the activity posted to the main looper before the grid is read, so the view
        // holders looked up below exist.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.findViewById(R.id.main_grid_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aktualności", ((TextView) first.findViewById(R.id.module_TV_name)).getText().toString());
        // The badge shows for module 1, which has 4 unread, and is gone for module 2, which has 0.
        assertEquals(View.VISIBLE, first.findViewById(R.id.module_TV_badge).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.module_TV_badge).getVisibility());

        first.performClick();
        // getNextStartedActivity consumes the intent, so the later call sees only the second
        // click's.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityNewsList.class.getName(), opened.getComponent().getClassName());
        // A default of 0 tells a missing extra apart from the expected id 1.
        assertEquals(1L, opened.getLongExtra("module_id", 0));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ActivityCategoriesList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The play state is read from the button's content description, which the asserts compare with
     * the app's labels "Pauza" and "Odtwarzaj".
     */
    private static String playButton(ActivityMainMenuModulesGrid a) {
        return a.findViewById(R.id.main_radio_btn_play).getContentDescription().toString();
    }

    @Test
    public void radioBarPlaysAndPauses_closedItStopsAndStaysHidden() {
        Radio r = new Radio();
        r.id = 1;
        r.name = "Radio Gmina";
        // Port 1 on loopback; nothing is fetched, because the shadowed player accepts any http(s)
        // path.
        r.url = "http://127.0.0.1:1/stream";
        r.stationId = 7;
        mDb.storeRadio(new Radio[]{r}, 3, 0);

        ActivityMainMenuModulesGrid a = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class).setup().get();
        View bar = a.findViewById(R.id.main_radio_lay);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Radio Gmina", ((TextView) a.findViewById(R.id.main_radio_TV_song)).getText().toString());

        // the system binds RadioPlaybackService and the device's decoder takes the stream
        shadowOf(Looper.getMainLooper()).idle();
        // Null unless the idle above led to a bind of RadioPlaybackService.
        RadioPlaybackService service = ServiceBinding.running(RadioPlaybackService.class);
        a.findViewById(R.id.main_radio_btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pauza", playButton(a));
        assertTrue(service.isPlaying());
        // Read by reflection from the field named mPlayer, so renaming that field breaks this
        // test.
        MediaPlayer player = ReflectionHelpers.getField(service, "mPlayer");
        assertTrue(player.isPlaying());
        // Confirms that the stored URL reached the player unchanged.
        assertEquals(DataSource.toDataSource(r.url), shadowOf(player).getDataSource());

        // No idle is needed here: the pause shows in the label and in the service at once.
        a.findViewById(R.id.main_radio_btn_play).performClick();
        assertEquals("Odtwarzaj", playButton(a));
        assertFalse(service.isPlaying());

        a.findViewById(R.id.main_radio_btn_play).performClick();
        assertTrue(service.isPlaying());
        // Closing must stop playback, hide the bar and store false under should_show_radio_player.
        a.findViewById(R.id.main_radio_btn_close).performClick();
        assertFalse(service.isPlaying());
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("should_show_radio_player", true));

        // A new activity reads that preference, so the bar stays gone.
        ActivityMainMenuModulesGrid again = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.main_radio_lay).getVisibility());
    }

    /** The live periodic refresh threads that were not there before. */
    private static List<Thread> refreshThreads(Set<Thread> before) {
        List<Thread> result = new ArrayList<>();
        // Counts only threads whose class is nested in ActivityMainMenuModulesGrid and that
        // weren't in the snapshot; getAllStackTraces lists live threads only, so ended ones drop
        // out.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingClass() == ActivityMainMenuModulesGrid.class && !before.contains(t)) result.add(t);
        return result;
    }

    @Test
    public void pauseStopsThePeriodicRefreshThatEachResumeStarts() throws Exception {
        // The snapshot is taken before the activity exists, so threads from Robolectric or earlier
        // tests are never counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ActivityMainMenuModulesGrid> c = Robolectric.buildActivity(ActivityMainMenuModulesGrid.class).setup();
        // setup includes a resume, so exactly one refresh thread is running here.
        assertEquals(1, refreshThreads(before).size());
        // The second resume starts another thread, and the final pause must end both.
        c.pause().resume().pause();
        // Waits up to 1 s for each thread; one still alive after that makes the check below fail.
        for (Thread t : refreshThreads(before)) t.join(1000);
        assertTrue(refreshThreads(before).isEmpty());
    }
}
