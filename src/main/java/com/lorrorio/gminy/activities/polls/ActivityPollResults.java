/*
 * Shows a poll's results from the local store and refreshes them once. onCreate queues
 * get_poll_results, each onResume draws what is stored and starts listening, and a successful
 * result broadcast draws again from the store. Each draw clears the layout first, so repeated
 * draws replace the rows instead of adding to them.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * A poll's results: the stored ones at once, then the ones downloaded with get_poll_results.
 */
public class ActivityPollResults extends ActivityBase {
    private long mPollId;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressWheel();
            if (ConnectionService.RESULT_CODE_OK.equals(intent.getStringExtra(ConnectionService.RESULT_CODE))) {
                showResults();
                return;
            }
            showError(intent.getStringExtra(ConnectionService.RET_ERROR_MSG), R.string.error_loading_data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_results);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.polls);

        mPollId = getIntent().getLongExtra("poll_id", 0);

        // The wheel shown here is hidden only by the result broadcast.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_POLL_RESULTS);
        intent.putExtra(ConnectionService.PARAM_POLL_ID, mPollId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored results are drawn before the receiver is registered, so the screen is filled
        // before any download answers.
        showResults();
        registerReceiver(mReceiver, new IntentFilter(ConnectionService.RESULT_GET_POLL_RESULTS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Each question's text, then its answers with votes and their share of the question's votes.
     */
    private void showResults() {
        Poll poll = mDb.getPollWithId(mPollId, true);
        // With no stored poll, the title and the list stay as they are.
        if (poll == null) return;
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(poll.name);

        LinearLayout list = findViewById(R.id.poll_results);
        // Cleared before redrawing; a poll without results is left with an empty list.
        list.removeAllViews();
        if (poll.results == null) return;
        for (PollResult result : poll.results) {
            TextView question = new TextView(this);
            question.setTypeface(null, Typeface.BOLD);
            question.setText(result.text);
            list.addView(question);

            // Votes are summed per question, not over the whole poll.
            int total = 0;
            for (PollResultAnswer answer : result.answers) total += answer.votes;
            for (PollResultAnswer answer : result.answers) {
                TextView text = new TextView(this);
                text.setText(getString(R.string.poll_result_answer, answer.text, answer.votes,
                        total > 0 ? answer.votes * 100 / total : 0));
                list.addView(text);
            }
        }
    }
}
