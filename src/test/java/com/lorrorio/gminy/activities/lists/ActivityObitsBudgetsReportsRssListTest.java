/*
 * Checks the list screens for obituaries, budgets, reports and RSS categories against the data
 * served by the server started in setUp, not rows stored by the test. Each screen is built with
 * open, which also runs the queued work so downloaded rows are shown before the asserts. A list
 * holding a single budget or report opens its next screen at once, while a single obituary stays a
 * row. The RSS test also fails the first download to check the error message and the retry on
 * resume.
 */
package com.lorrorio.gminy.activities.lists;

import static com.lorrorio.gminy.activities.common.Screens.message;
import static com.lorrorio.gminy.activities.common.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;
import com.lorrorio.gminy.activities.common.Screens;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lists ModuleOpen opens for the obits, budget, reports and cats modules, on seed data. */
@RunWith(RobolectricTestRunner.class)
public class ActivityObitsBudgetsReportsRssListTest {
    /**
     * Started before and stopped after every test, so each test gets its own server.
     */
    private ApiStandIn mApi;

    @Before
    public void setUp() {
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        mApi.stop();
    }

    /**
     * setup brings the activity to resumed, and runAll then carries out the work it queued, so the
     * downloaded rows are in place when open returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ConnectionWork.runAll();
        return a;
    }

    private static Intent module(long moduleId) {
        // Every module intent also carries parent_cat_id 0.
        return new Intent().putExtra("module_id", moduleId).putExtra("parent_cat_id", 0L);
    }

    @Test
    public void obitRowShowsTheObituaryAndItsComments() {
        ActivityObitsList a = open(ActivityObitsList.class, module(13));
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // a single obituary is not "opened": the row is the obituary
        assertNull(shadowOf(a).getNextStartedActivity());
        View row = row(list, 0);
        assertEquals("Stanisław Kowalczyk", ((TextView) row.findViewById(R.id.item_TV_title)).getText().toString());
        // Only the end of the date line is checked, so the date part before it may have any
        // format.
        assertTrue(((TextView) row.findViewById(R.id.item_TV_date)).getText().toString().endsWith("w wieku 84 lat"));

        // The comments button inside the row, not the row itself, opens the comments list.
        row.findViewById(R.id.item_btn_comments).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityCommentsList.class.getName(), comments.getComponent().getClassName());
        // The comments intent carries the item's type and id.
        assertEquals("OBIT", comments.getStringExtra("object_type"));
        assertEquals(12001L, comments.getLongExtra("object_id", 0));
    }

    @Test
    public void singleBudgetOpensItsProjectsWhichOpenTheirDetails() {
        ActivityBudgetsList budgets = open(ActivityBudgetsList.class, module(14));
        // With a single budget, the list starts its projects screen by itself, so the intent
        // already exists after open.
        Intent projectsIntent = shadowOf(budgets).getNextStartedActivity();
        assertEquals(13001L, projectsIntent.getLongExtra("budget_id", 0));

        // The projects are shown by the same ActivityBudgetsList, started this time with the
        // budget_id extra.
        ActivityBudgetsList projects = open(ActivityBudgetsList.class, projectsIntent);
        assertEquals("Budżet obywatelski 2026",
                ((TextView) projects.findViewById(R.id.toolbar_TV_title)).getText().toString());
        ListView list = projects.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // Unlike the single-budget list, the projects list opens nothing by itself.
        assertNull(shadowOf(projects).getNextStartedActivity());
        // The row is found by project id with Screens.position, so the test does not depend on row
        // order.
        shadowOf(list).performItemClick(Screens.position(list, 13102));
        Intent details = shadowOf(projects).getNextStartedActivity();
        assertEquals(ActivityBudgetProjectDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(13102L, details.getLongExtra("budget_project_id", 0));
    }

    @Test
    public void singleReportOpensAtOnce() {
        ActivityReportsList a = open(ActivityReportsList.class, module(15));
        // A single report opens its details with no click.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityReportDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(14001L, details.getLongExtra("report_id", 0));
    }

    @Test
    public void rssCategoryNewsDownloadedAndOpenedInTheBrowser() {
        ActivityRssCategoriesList cats = open(ActivityRssCategoriesList.class, module(12));
        ListView list = cats.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The category row is found by id 201 rather than by index.
        shadowOf(list).performItemClick(Screens.position(list, 201));
        Intent newsIntent = shadowOf(cats).getNextStartedActivity();

        // a failed download says so; the next resume downloads again
        mApi.answerNextWithText("błąd serwera");
        // The news are also shown by ActivityRssCategoriesList, started with the category row's
        // intent. A controller is kept so the same activity can be paused and resumed later.
        ActivityController<ActivityRssCategoriesList> controller =
                Robolectric.buildActivity(ActivityRssCategoriesList.class, newsIntent).setup();
        ConnectionWork.runAll();
        ActivityRssCategoriesList news = controller.get();
        // The failure shows the app's error_loading_data string and leaves the list empty.
        assertEquals(news.getString(R.string.error_loading_data), message(news));
        list = news.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        // Pausing and resuming starts a new download, which this time gets the normal answer.
        controller.pause().resume();
        ConnectionWork.runAll();
        // The toolbar title is set from the downloaded data, so it shows the category name only
        // after the retry.
        assertEquals("Powiat", ((TextView) news.findViewById(R.id.toolbar_TV_title)).getText().toString());
        // newest first
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds item 11002, the newer of the two.
        assertEquals(11002L, list.getAdapter().getItemId(0));

        shadowOf(list).performItemClick(0);
        Intent browser = shadowOf(news).getNextStartedActivity();
        // A news row starts an ACTION_VIEW intent with the item's link instead of a details
        // screen.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/rss/11002", browser.getDataString());
    }
}
