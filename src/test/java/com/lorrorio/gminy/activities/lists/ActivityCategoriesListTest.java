/*
 * Checks two list screens built from rows stored by hand. The categories list of module 1 opens
 * the list screen named by a category's childrenType. The news list of a category opens the news
 * details. setUp stores two categories and two news items in category 10. The tests read the
 * intents the screens queue on ConnectionWork, always taking the last one, and the intents they
 * start through Robolectric.
 */
package com.lorrorio.gminy.activities.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityCategoriesListTest {

    private DBAdapter mDb;

    @Before
    public void setUp() {
        // Clearing first makes lastWork see only intents queued by this test's screens.
        ConnectionWork.clear();
        mDb = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        Category news = new Category();
        news.id = 10;
        news.name = "Komunikaty";
        news.childrenType = "news";
        news.sortOrder = 1;
        Category events = new Category();
        events.id = 11;
        events.name = "Imprezy";
        events.childrenType = "events";
        events.sortOrder = 2;
        // The sortOrder values 1 and 2 put the news category before the events category.
        mDb.storeCategories(new Category[]{news, events}, 1, 0);
        News[] items = new News[2];
        for (int i = 0; i < 2; i++) {
            items[i] = new News();
            items[i].id = 20 + i;
            items[i].title = "Wiadomość " + i;
            items[i].publTs = 1000 + i;
        }
        // The third argument, 10, is the category id that the news list later receives as
        // parent_cat_id.
        mDb.storeNews(items, 1, 10);
    }

    /**
     * Returns the most recently queued work intent; with nothing queued, get(-1) throws.
     */
    private static Intent lastWork() {
        List<Intent> work = ConnectionWork.pending();
        return work.get(work.size() - 1);
    }

    @Test
    public void categoriesFromStoredRowsOpenTheirContentType() {
        ActivityCategoriesList a = Robolectric.buildActivity(ActivityCategoriesList.class,
                new Intent().putExtra("module_id", 1L)).setup().get();
        // Opening the categories list queues a request for category contents.
        assertEquals("com.lorrorio.gminy.get_category_contents_action", lastWork().getAction());
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the events category, id 11, so the events list opens with 11 as its
        // parent.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityEventsList.class.getName(), opened.getComponent().getClassName());
        assertEquals(11L, opened.getLongExtra("parent_cat_id", 0));
        // The click queues a view report for the chosen category after the earlier request, which
        // is why lastWork now returns it.
        assertEquals("com.lorrorio.gminy.view_category", lastWork().getAction());
        assertEquals(11L, lastWork().getLongExtra("category_id", 0));
    }

    @Test
    public void contentListFromStoredRowsOpensTheDetails() {
        ActivityNewsList a = Robolectric.buildActivity(ActivityNewsList.class,
                new Intent().putExtra("module_id", 1L).putExtra("parent_cat_id", 10L)).setup().get();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // newest first
        assertEquals(21L, list.getAdapter().getItemId(0));

        // Position 1 is item 20, the older by publTs, because item 21 with publTs 1001 comes
        // first.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityNewsDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(20L, opened.getLongExtra("news_id", 0));
        // The work queued by opening an item names its type as NEWS.
        assertEquals("NEWS", lastWork().getStringExtra("param_type"));
    }
}
