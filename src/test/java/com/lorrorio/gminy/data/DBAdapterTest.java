/*
 * Exercises DBAdapter's storage rules directly on the Robolectric application's database. It
 * covers module upserts and deletions, the read-item counters raised once along the module and
 * category chain on a first visit, favourites, the filled mark of polls, and the replacement of
 * selected councils. The module and category helpers build minimal news-type rows, so a module,
 * its nested categories and a news item can be set up in a few calls.
 */
package com.lorrorio.gminy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter mDb;

    @Before
    public void setUp() {
        ConnectionWork.clear();
        mDb = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Minimal news module; items is the item count stored with it.
     */
    static Module module(long id, String name, int items) {
        Module m = new Module();
        m.id = id;
        m.name = name;
        m.type = "news";
        m.items = items;
        return m;
    }

    /**
     * Minimal category whose children are news, named "k" plus its id.
     */
    static Category category(long id, int items) {
        Category c = new Category();
        c.id = id;
        c.name = "k" + id;
        c.items = items;
        c.childrenType = "news";
        return c;
    }

    @Test
    public void storeModulesUpsertsAndRemovesDeletedOnes() {
        mDb.storeModules(new Module[]{module(1, "a", 1), module(2, "b", 1)});
        Module gone = module(1, "a", 1);
        gone.isDeleted = true;
        // Storing id 2 again overwrites it (b becomes b2), and the row flagged isDeleted removes
        // module 1 instead of being stored.
        mDb.storeModules(new Module[]{gone, module(2, "b2", 1)});
        ArrayList<Module> modules = mDb.getAllModules();
        assertEquals(1, modules.size());
        assertEquals("b2", modules.get(0).name);
        // dataExist is true once modules are stored.
        assertTrue(mDb.dataExist());
    }

    @Test
    public void firstVisitCountsOnceUpTheCategoryChain() throws Exception {
        // The chain built here: module 2, its top category 3 under parent 0, category 12 under 3,
        // and news 5 in category 12.
        mDb.storeModules(new Module[]{module(2, "m", 5)});
        mDb.storeCategories(new Category[]{category(3, 5)}, 2, 0);
        mDb.storeCategories(new Category[]{category(12, 5)}, 2, 3);
        News n = new News();
        n.id = 5;
        n.title = "t";
        mDb.storeNews(new News[]{n}, 2, 12);

        // The read counters are raised off the calling thread, so the test waits for module 2's
        // readItems before the second visit.
        mDb.getNewsWithId(5);
        waitForReadItems(1);
        // A second visit must not count again; the 300 ms sleep gives any extra update time to
        // land before the counts are read.
        mDb.getNewsWithId(5);
        Thread.sleep(300);
        // Module 2, category 3 and category 12 each count the news exactly once.
        assertEquals(1, mDb.getAllModules().get(0).readItems);
        assertEquals(1, readItems(2, 3, 12));
        assertEquals(1, readItems(2, 0, 3));
    }

    /**
     * Returns read_items of catId among the categories under parentId, or -1 when that category is
     * not listed.
     */
    private int readItems(long moduleId, long parentId, long catId) {
        Cursor c = mDb.getCategories(moduleId, parentId);
        int result = -1;
        while (c.moveToNext()) {
            if (c.getLong(c.getColumnIndex("_id")) == catId) result = c.getInt(c.getColumnIndex("read_items"));
        }
        c.close();
        return result;
    }

    private void waitForReadItems(int expected) throws InterruptedException {
        // Polls every 50 ms and gives up after 50 tries, about 2.5 s, so a missing update fails
        // the assertions instead of hanging.
        for (int i = 0; i < 50 && mDb.getAllModules().get(0).readItems < expected; i++) Thread.sleep(50);
    }

    @Test
    public void favouritesAreAddedAndRemoved() {
        // With no favourites stored, getFavourites returns null rather than an empty cursor.
        assertNull(mDb.getFavourites());
        News n = new News();
        n.id = 9;
        n.title = "t";
        mDb.storeNews(new News[]{n}, 1, 0);
        mDb.addToFavourites("NEWS", 9);
        assertTrue(mDb.isInFavourites("NEWS", 9));
        Cursor c = mDb.getFavourites();
        assertTrue(c.moveToFirst());
        assertEquals("NEWS", c.getString(c.getColumnIndex("object_type")));
        c.close();
        mDb.removeFromFavourites("NEWS", 9);
        assertFalse(mDb.isInFavourites("NEWS", 9));
    }

    @Test
    public void filledMarkOfAnUnknownPollSurvivesItsSync() {
        // Poll 4 is marked filled before it is stored; storePolls must keep that mark, and
        // clearFilledPolls must drop it.
        mDb.markPollsAsFilled(4L);
        Poll p = new Poll();
        p.id = 4;
        p.name = "ankieta";
        mDb.storePolls(new Poll[]{p}, 1, 0);
        Poll stored = mDb.getPollWithId(4, false);
        assertEquals("ankieta", stored.name);
        assertTrue(stored.filled);
        mDb.clearFilledPolls();
        assertFalse(mDb.getPollWithId(4, false).filled);
    }

    @Test
    public void storeSelectedCouncilsReplacesTheSelection() {
        Council a = new Council();
        a.id = 1;
        a.name = "A";
        Council b = new Council();
        b.id = 2;
        b.name = "B";
        mDb.storeSelectedCouncils(new ArrayList<>(Arrays.asList(a, b)));
        // The second call replaces the whole selection rather than adding to it, so only B
        // remains.
        mDb.storeSelectedCouncils(new ArrayList<>(Arrays.asList(b)));
        ArrayList<Council> selected = mDb.getAllSelectedCouncils();
        assertEquals(1, selected.size());
        assertEquals("B", selected.get(0).name);
    }
}
