/*
 * Checks that a budget project's vote button refuses a signed-out user and, once the user is
 * signed in, sends one vote that is stored locally and disables the button. A budget with two
 * projects is stored under module 14. The projects list is opened for budget 13001, and its first
 * row opens the details screen. Each click only queues work, so ConnectionWork.runAll is called by
 * hand to deliver the server's reply before the asserts. mApi is started inside the test and
 * stopped in tearDown.
 */
package com.lorrorio.gminy.activities.details;

import static com.lorrorio.gminy.activities.common.Screens.message;
import static com.lorrorio.gminy.activities.common.Screens.queued;
import static com.lorrorio.gminy.activities.details.Details.db;
import static com.lorrorio.gminy.activities.details.Details.json;
import static com.lorrorio.gminy.activities.details.Details.openRow;
import static com.lorrorio.gminy.activities.details.Details.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.Screens;
import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgetProjectDetailsTest {

    private ApiStandIn mApi;

    @After
    public void tearDown() {
        mApi.stop();
    }

    @Test
    public void voteNeedsSignInAndIsTakenOnce() {
        // Clearing the queue first keeps intents left by earlier tests from being seen by queued
        // or run by runAll.
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
        // The module number 14 is the same id the list intent carries as module_id below.
        db().storeBudget(json(Budget[].class, "[{id:13001,name:'Budżet obywatelski 2026',enabled:true,status:1,projects:["
                + "{id:13101,budgetId:13001,name:'Siłownia plenerowa',author:'Anna Nowak',votes:12},"
                + "{id:13102,budgetId:13001,name:'Oświetlenie ścieżki',votes:8}]}]"), 14, 0);
        Intent projects = new Intent().putExtra("module_id", 14L).putExtra("budget_id", 13001L);
        // Row 0 opens project 13101, the project later checked as voted.
        Activity a = openRow(ActivityBudgetsList.class, projects, 0, ActivityBudgetProjectDetails.class);
        assertEquals("Siłownia plenerowa", text(a, R.id.toolbar_TV_title));
        assertEquals("Głosy: 12", text(a, R.id.details_TV_votes));
        Button vote = a.findViewById(R.id.details_btn_vote);

        // Signed out, the click only shows a message, and queued confirms that no vote action
        // reached the work queue.
        vote.performClick();
        assertEquals("Zaloguj się, aby skorzystać z tej funkcji", message(a));
        assertFalse(queued(ConnectionService.ACTION_SEND_BUDGET_VOTE));

        Screens.signIn("jan.kowalski@example.pl", "Wisnia2024");
        vote.performClick();
        // The click only queued the vote; running the work sends it and applies the reply that
        // sets the message, the stored voted flag and the button state.
        ConnectionWork.runAll();
        assertEquals("Głos został oddany", message(a));
        assertTrue(db().isBudgetProjectVoted(13101));
        assertFalse(vote.isEnabled());

        // opened again, the voted project can't be voted for
        Activity again = Robolectric.buildActivity(ActivityBudgetProjectDetails.class, a.getIntent()).setup().get();
        // A fresh activity built from the same intent shows that the disabled state is read back
        // from the database, not carried over from the first screen's button.
        Button voted = again.findViewById(R.id.details_btn_vote);
        assertFalse(voted.isEnabled());
        assertEquals("Oddano głos", voted.getText().toString());
    }
}
