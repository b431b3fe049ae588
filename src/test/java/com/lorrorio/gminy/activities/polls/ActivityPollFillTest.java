/*
 * Drives the poll screens through Robolectric: a poll picked in ActivityPollsList is answered in
 * ActivityPollFill, the answers are sent as a ConnectionWork job, and ActivityPollResults shows
 * the tallies. A second test checks which screen or message each list row leads to, given its
 * active flag, its filled mark and whether an access_token is stored. Queued jobs run only when
 * ConnectionWork.runAll() is called, so each step that needs server data calls it before
 * asserting.
 */
package com.lorrorio.gminy.activities.polls;

import static com.lorrorio.gminy.activities.common.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.Screens;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPollFillTest {
    /**
     * Shared DBAdapter instance, read after sending to check the poll's filled mark.
     */
    private DBAdapter mDb;
    /**
     * Set only by the test that calls ApiStandIn.start(), so it stays null in the other test.
     */
    private ApiStandIn mApi;

    @Before
    public void setUp() {
        // Clearing ConnectionWork first keeps jobs queued by an earlier test from running in this
        // one.
        ConnectionWork.clear();
        mDb = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The null check lets tests that never start ApiStandIn pass through tearDown.
        if (mApi != null) mApi.stop();
    }

    /**
     * Text of the parent's i-th child; the cast throws ClassCastException if that child is not a
     * TextView.
     */
    private static String text(LinearLayout parent, int i) {
        return ((TextView) parent.getChildAt(i)).getText().toString();
    }

    @Test
    public void pollFilledFromTheListThenItsResultsShown() {
        mApi = ApiStandIn.start();
        Screens.signIn("jan.kowalski@example.pl", "Wisnia2024");
        // Module 7's list holds poll 7001, and runAll executes the queued download so the list has
        // a row before row 0 is clicked.
        ActivityPollsList polls = Robolectric.buildActivity(ActivityPollsList.class,
                new Intent().putExtra("module_id", 7L)).setup().get();
        ConnectionWork.runAll();
        shadowOf((ListView) polls.findViewById(R.id.listView)).performItemClick(0);
        // The click starts ActivityPollFill with poll_id as an extra, and this same intent opens
        // the form a second time below.
        Intent fillIntent = shadowOf(polls).getNextStartedActivity();
        assertEquals(7001L, fillIntent.getLongExtra("poll_id", 0));

        ActivityPollFill fill = Robolectric.buildActivity(ActivityPollFill.class, fillIntent).setup().get();
        LinearLayout questions = fill.findViewById(R.id.poll_questions);
        // The form alternates views: child 0 is the first question's text and child 1 its
        // RadioGroup, then child 3 is the second question's RadioGroup.
        assertEquals("Czy potrzebny jest nowy plac zabaw?", text(questions, 0));
        ((RadioGroup) questions.getChildAt(1)).getChildAt(0).performClick();
        // the second question unanswered: nothing sent
        fill.findViewById(R.id.poll_btn_send).performClick();
        // Checking that all questions are answered happens before anything is queued, so the
        // poll_answer_all message shows and no ACTION_SEND_POLL_ANSWERS job exists.
        assertEquals(fill.getString(R.string.poll_answer_all), message(fill));
        assertFalse(Screens.queued(ConnectionService.ACTION_SEND_POLL_ANSWERS));

        ((RadioGroup) questions.getChildAt(3)).getChildAt(2).performClick();
        fill.findViewById(R.id.poll_btn_send).performClick();
        ConnectionWork.runAll();
        // Once the queued send succeeds, the form finishes, the poll is marked filled in the
        // database and a results screen is started.
        assertTrue(fill.isFinishing());
        assertTrue(mDb.getPollWithId(7001, false).filled);
        Intent resultsIntent = shadowOf(fill).getNextStartedActivity();

        ActivityPollResults results = Robolectric.buildActivity(ActivityPollResults.class, resultsIntent).setup().get();
        ConnectionWork.runAll();
        LinearLayout shown = results.findViewById(R.id.poll_results);
        // answers in alphabetical order, each with votes and share
        assertEquals("Nie: 0 (0%)", text(shown, 1));
        // With one vote cast, the chosen answer reads 1 (100%) and the other answer reads 0 (0%).
        assertEquals("Tak: 1 (100%)", text(shown, 2));
        // Child 3 is the second question's heading, so each heading is followed by its own answer
        // rows.
        assertEquals("Gdzie go zbudować?", text(shown, 3));
        assertEquals("Przy stawie: 1 (100%)", text(shown, 4));

        // the server refuses a second filling: its message shows and the form stays
        ActivityPollFill again = Robolectric.buildActivity(ActivityPollFill.class, fillIntent).setup().get();
        questions = again.findViewById(R.id.poll_questions);
        ((RadioGroup) questions.getChildAt(1)).getChildAt(1).performClick();
        ((RadioGroup) questions.getChildAt(3)).getChildAt(0).performClick();
        again.findViewById(R.id.poll_btn_send).performClick();
        ConnectionWork.runAll();
        // The refusal text comes from the server's reply rather than from a string resource, and
        // the form does not finish.
        assertEquals("Ankieta została już wypełniona", message(again));
        assertFalse(again.isFinishing());
    }

    /**
     * A poll with no questions whose activeTill lies an hour ahead in Unix seconds, so only the
     * active flag decides whether it is open.
     */
    private static Poll poll(long id, boolean active) {
        Poll p = new Poll();
        p.id = id;
        p.name = "Ankieta " + id;
        p.active = active;
        p.activeTill = System.currentTimeMillis() / 1000 + 3600;
        p.questions = new PollQuestion[0];
        return p;
    }

    @Test
    public void closedPollShowsResultsFilledOneAMessageAndSignedOutUserIsAskedToSignIn() {
        // Polls 1 and 3 are active, 2 is closed, and 3 is marked filled; no access_token is stored
        // yet, so the user counts as signed out.
        mDb.storePolls(new Poll[]{poll(1, true), poll(2, false), poll(3, true)}, 70, 0);
        mDb.markPollsAsFilled(3L);
        ActivityPollsList polls = Robolectric.buildActivity(ActivityPollsList.class,
                new Intent().putExtra("module_id", 70L)).setup().get();
        ListView list = polls.findViewById(R.id.listView);

        // Clicking an active poll while signed out shows sign_in_required and starts no activity.
        shadowOf(list).performItemClick(Screens.position(list, 1));
        assertEquals(polls.getString(R.string.sign_in_required), message(polls));
        assertNull(shadowOf(polls).getNextStartedActivity());

        // A closed poll opens its results even when the user is signed out.
        shadowOf(list).performItemClick(Screens.position(list, 2));
        assertEquals(ActivityPollResults.class.getName(),
                shadowOf(polls).getNextStartedActivity().getComponent().getClassName());

        // Storing any access_token counts as signing in; after that the filled poll 3 shows
        // poll_filled_already, and the open poll 1 opens the form.
        PreferenceManager.getDefaultSharedPreferences(polls).edit().putString("access_token", "t").commit();
        shadowOf(list).performItemClick(Screens.position(list, 3));
        assertEquals(polls.getString(R.string.poll_filled_already), message(polls));
        assertNull(shadowOf(polls).getNextStartedActivity());
        shadowOf(list).performItemClick(Screens.position(list, 1));
        assertEquals(ActivityPollFill.class.getName(),
                shadowOf(polls).getNextStartedActivity().getComponent().getClassName());
    }
}
