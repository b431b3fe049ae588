/*
 * Builds a form from the stored poll: each question gets a text view and a radio group of its
 * answers, added in order to one layout. Send collects one checked answer per question, stops with
 * a message if any is missing, and queues send_poll_answers with the poll id and the answers as
 * JSON. The result broadcast, received only while resumed, either replaces this screen with
 * ActivityPollResults or shows the error and keeps the choices in place.
 */
package com.lorrorio.gminy.activities.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The poll's questions, one choice of answer each, sent with send_poll_answers. Once sent the
 * poll is stored as filled and its results are shown instead.
 */
public class ActivityPollFill extends ActivityBase {
    private long mPollId;
    private Poll mPoll;
    /**
     * Parallel to mPoll.questions: group q holds the answers of question q, so the indexes match
     * in sendAnswers.
     */
    private RadioGroup[] mGroups;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressWheel();
            if (ConnectionService.RESULT_CODE_OK.equals(intent.getStringExtra(ConnectionService.RESULT_CODE))) {
                Intent results = new Intent(ActivityPollFill.this, ActivityPollResults.class);
                results.putExtra("poll_id", mPollId);
                startActivity(results);
                // Finishing means that back from the results does not return to a form already
                // sent.
                finish();
                return;
            }
            showError(intent.getStringExtra(ConnectionService.RET_ERROR_MSG), R.string.error_sending_data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_fill);
        initToolbar();

        mPollId = getIntent().getLongExtra("poll_id", 0);
        mPoll = mDb.getPollWithId(mPollId, true);
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(mPoll.name);
        ((TextView) findViewById(R.id.poll_TV_terms)).setText(mPoll.terms);

        // A question's text, then a radio group of its answers.
        LinearLayout questions = findViewById(R.id.poll_questions);
        mGroups = new RadioGroup[mPoll.questions.length];
        for (int q = 0; q < mPoll.questions.length; q++) {
            TextView text = new TextView(this);
            text.setText(mPoll.questions[q].text);
            questions.addView(text);
            mGroups[q] = new RadioGroup(this);
            for (String answer : mPoll.questions[q].answers) {
                RadioButton button = new RadioButton(this);
                // Each button gets an id that is unique in the activity, because sendAnswers finds
                // the checked button through the activity's findViewById rather than the group's.
                button.setId(View.generateViewId());
                button.setText(answer);
                mGroups[q].addView(button);
            }
            questions.addView(mGroups[q]);
        }

        findViewById(R.id.poll_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswers();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a result broadcast during a pause is not received.
        registerReceiver(mReceiver, new IntentFilter(ConnectionService.RESULT_SEND_POLL_ANSWERS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Answers go as JSON: question id to the chosen answer's text, e.g. {"1":"Tak"}.
     */
    private void sendAnswers() {
        // LinkedHashMap keeps the question order in the JSON: question ids 4 then 7 give the keys
        // "4" then "7", since Gson writes Long keys as strings.
        Map<Long, String> answers = new LinkedHashMap<>();
        for (int q = 0; q < mGroups.length; q++) {
            // With nothing checked, the group returns -1, which findViewById resolves to null.
            RadioButton checked = findViewById(mGroups[q].getCheckedRadioButtonId());
            // One unanswered question stops the whole send, even if the others are answered.
            if (checked == null) {
                showMessage(R.string.poll_answer_all);
                return;
            }
            // The answer's visible text is sent, not its position in the group.
            answers.put(mPoll.questions[q].id, checked.getText().toString());
        }

        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_SEND_POLL_ANSWERS);
        intent.putExtra(ConnectionService.PARAM_POLL_ID, mPollId);
        intent.putExtra(ConnectionService.PARAM_POLL_ANSWERS, new Gson().toJson(answers));
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }
}
