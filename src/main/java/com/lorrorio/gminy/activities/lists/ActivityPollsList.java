/*
 * Lists polls from the local database for a module and parent category, extending
 * ActivitySocialList and its inherited mDb and id fields. A tapped poll is reported to
 * ConnectionService as a POLL view and then routed by its state. An open poll takes a signed-in
 * user to ActivityPollFill unless it is already filled. A closed or expired poll goes to
 * ActivityPollResults through showPollResults.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.polls.ActivityPollFill;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.adapters.PollsListAdapter;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.services.ConnectionService;

import java.util.Calendar;

public class ActivityPollsList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //title
        ((TextView)findViewById(R.id.toolbar_TV_title)).setText(R.string.polls);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.polls);
        }

    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getPolls(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PollsListAdapter(this, R.layout.list_item_poll, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "POLL");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        Poll poll = mDb.getPollWithId(itemId, false);

        // activeTill is multiplied by 1000 and compared with the current time in milliseconds, so
        // it is held in seconds; the L suffix keeps the product in long arithmetic. For example,
        // activeTill 60 becomes 60000 ms. A poll counts as open only if active is set and that
        // deadline has not passed, and a deadline exactly equal to now still counts as open.
        if(poll.active && (poll.activeTill * 1000L)  >= Calendar.getInstance().getTimeInMillis()){
            // Sign-in is checked only for open polls, so the results of closed polls open without
            // it.
            if(!isSignedIn()){
                showSignInMessage();
            }else{
                if(poll.filled){
                    showMessage(R.string.poll_filled_already);
                }else{
                    Intent intentPoll = new Intent(this, ActivityPollFill.class);
                    intentPoll.putExtra("poll_id", itemId);
                    startActivity(intentPoll);
                }
            }

        }else{
            showPollResults(itemId);
        }
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

    public void showPollResults(long pollId) {
        Intent intentPoll = new Intent(this, ActivityPollResults.class);
        intentPoll.putExtra("poll_id", pollId);
        startActivity(intentPoll);
    }
}
