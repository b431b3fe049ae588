/*
 * Shows one participatory-budget project from the local database and sends a vote for it through
 * ConnectionService. vote() disables the button and shows the wheel while the service works in the
 * background. The reply arrives as a RESULT_SEND_BUDGET_VOTE broadcast, which hides the wheel and
 * redraws the button from the voted state stored in the database. A project already marked voted
 * keeps its button disabled.
 */
package com.lorrorio.gminy.activities.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * One project of a participatory budget (extra budget_project_id) and the vote for it. A project
 * takes one vote from a signed-in user.
 */
public class ActivityBudgetProjectDetails extends ActivityBase {

    private BudgetProject mProject;
    private Button mBtnVote;

    // Registered only while resumed.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressWheel();
            // On success the service has marked the project voted.
            updateVoteButton();
            if (DetailsViews.isOk(intent))
                showMessage(R.string.details_vote_sent);
            else
                showError(intent.getStringExtra(ConnectionService.RET_ERROR_MSG), R.string.error_sending_data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_project_details);
        initToolbar();

        // A missing extra gives id 0. The lookup result is checked before any field is read.
        mProject = mDb.getBudgetProjectWithId(getIntent().getLongExtra("budget_project_id", 0));
        // Returns early, leaving the rest of the screen unset, when DetailsViews.missing returns
        // true.
        if (DetailsViews.missing(this, mProject)) return;

        DetailsViews.title(this, mProject.name);
        DetailsViews.show(this, R.id.details_TV_abstr, mProject.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, mProject.descr);
        DetailsViews.show(this, R.id.details_TV_author, mProject.author);
        DetailsViews.show(this, R.id.details_TV_phone, mProject.phone);
        DetailsViews.show(this, R.id.details_TV_email, mProject.email);
        // The vote count comes from the stored project, so it does not change on this screen after
        // a vote.
        DetailsViews.show(this, R.id.details_TV_votes, getString(R.string.details_votes, mProject.votes));

        mBtnVote = findViewById(R.id.details_btn_vote);
        mBtnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });
        // Takes the starting state from the database, so a project voted earlier opens with its
        // button disabled.
        updateVoteButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(ConnectionService.RESULT_SEND_BUDGET_VOTE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void updateVoteButton() {
        // Read from the database on each call rather than cached, so it reflects whatever the
        // service stored.
        boolean voted = mDb.isBudgetProjectVoted(mProject.id);
        mBtnVote.setEnabled(!voted);
        mBtnVote.setText(voted ? R.string.details_voted : R.string.details_vote);
    }

    private void vote() {
        // The service needs the user's token.
        if (!checkSignedIn()) return;
        // Disabled at once so a second tap cannot send a second vote while the first is pending.
        // The reply enables it again only if the project is still not voted.
        mBtnVote.setEnabled(false);
        showProgressWheel();
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction(ConnectionService.ACTION_SEND_BUDGET_VOTE);
        i.putExtra(ConnectionService.PARAM_BUDGET_ID, mProject.budgetId);
        i.putExtra(ConnectionService.PARAM_BUDGET_PROJECT_ID, mProject.id);
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }
}
