/*
 * Robolectric tests for the councils selection screen. Ticking rows changes the selection and the
 * topic subscriptions, Save stores the new selection and positions, and Close finishes and leaves
 * the stored selection as it was. setUp stores three councils with topics topic1 to topic3 and
 * marks the first as selected and subscribed.
 */
package com.lorrorio.gminy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CouncilsActivityTest {

    private DBAdapter mDb;
    /**
     * The set that FirebaseMessaging reports as subscribed; setUp clears and fills it directly,
     * and the asserts read it to see what the activity subscribed or dropped.
     */
    private final Set<String> mTopics = FirebaseMessaging.getInstance().getSubscribedTopics();

    @Before
    public void setUp() {
        ConnectionWork.clear();
        // Cleared so that topics from an earlier test don't count here.
        mTopics.clear();
        mDb = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
        Council[] councils = new Council[3];
        for (int i = 0; i < 3; i++) {
            councils[i] = new Council();
            // Ids 1 to 3, names "Sołectwo 1" to "Sołectwo 3" and topics topic1 to topic3, so the
            // council at list position i has id i+1.
            councils[i].id = i + 1;
            councils[i].name = "Sołectwo " + (i + 1);
            councils[i].fcmAndroid = "topic" + (i + 1);
        }
        mDb.storeCouncils(councils);
        // the first council was chosen before
        mDb.storeSelectedCouncils(new ArrayList<>(Arrays.asList(councils[0])));
        // Position 0 is council 1; the stored councils and positions must agree.
        mDb.storeSelectedCouncilsPositions(new ArrayList<>(Arrays.asList(0)));
        mTopics.add("topic1");
    }

    private ListView openList(CouncilsActivity a) {
        ListView list = a.findViewById(R.id.list_view_councils);
        // Every test first checks that the stored selection shows on opening: row 0 ticked, row 1
        // not.
        assertEquals(View.VISIBLE, icon(list, 0));
        assertEquals(View.INVISIBLE, icon(list, 1));
        return list;
    }

    private static int icon(ListView list, int position) {
        // getChildAt indexes laid-out child views, which match adapter positions only while the
        // list shows its top rows.
        return list.getChildAt(position).findViewById(R.id.council_select_icon).getVisibility();
    }

    @Test
    public void tickUntickAndSaveStoresTheSelectionAndSubscribes() {
        CouncilsActivity a = Robolectric.buildActivity(CouncilsActivity.class).setup().get();
        ListView list = openList(a);
        // Ticking row 1, then unticking row 0, leaves council 2 as the only one selected.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, icon(list, 1));
        assertEquals(View.INVISIBLE, icon(list, 0));
        // unticking unsubscribes at once
        assertFalse(mTopics.contains("topic1"));

        a.findViewById(R.id.councils_btn_save).performClick();
        assertTrue(a.isFinishing());
        ArrayList<Council> selected = mDb.getAllSelectedCouncils();
        assertEquals(1, selected.size());
        assertEquals(2, selected.get(0).id);
        // Council 2 sits at position 1.
        assertEquals(Arrays.asList(1), mDb.getAllSelectedCouncilsPositions());
        assertTrue(mTopics.contains("topic2"));
    }

    @Test
    public void closeKeepsTheSavedSelection() {
        CouncilsActivity a = Robolectric.buildActivity(CouncilsActivity.class).setup().get();
        // Ticks row 2 without saving.
        shadowOf(openList(a)).performItemClick(2);
        a.findViewById(R.id.councils_btn_close).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, mDb.getAllSelectedCouncils().size());
        // Close keeps council 1 at position 0 and never subscribes topic3.
        assertEquals(Arrays.asList(0), mDb.getAllSelectedCouncilsPositions());
        assertFalse(mTopics.contains("topic3"));
    }
}
