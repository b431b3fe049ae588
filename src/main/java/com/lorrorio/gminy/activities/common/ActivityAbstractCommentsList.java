/*
 * Base screen that shows the comments attached to one object, identified by an id and a type taken
 * from the launching intent. Every server action (download, add, like or dislike, report, remove)
 * is sent as an intent to ConnectionService with a progress wheel shown. Results come back as
 * broadcasts to mReceiver, which is registered only between onResume and onPause. On success the
 * list is reloaded from a cursor over the local database through mDb; on failure an error message
 * is shown. Subclasses supply the row adapter and the report and removal messages, and their
 * layout must contain R.id.listView.
 */
package com.lorrorio.gminy.activities.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import androidx.appcompat.app.AlertDialog;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public abstract class ActivityAbstractCommentsList extends ActivityBase {

    public static final String EXTRA_OBJECT_ID = "object_id";
    public static final String EXTRA_OBJECT_TYPE = "object_type";
    /**
     * Maps each result action to a screen reaction; an action string that matches no case is only
     * handled by the parent receiver.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {

        @Override
        protected boolean onOperationFailed(String pAction, long pActionId, String pErrorCode, String pMessage) {
            switch (pAction) {
                case "com.lorrorio.gminy.get_comments_result":
                    dataDownloadError(pMessage);
                    break;
                case "com.lorrorio.gminy.create_comment_result":
                case "com.lorrorio.gminy.like_dislike_comment_result":
                    dataSendError(pMessage);
                    break;
                case "com.lorrorio.gminy.remove_comment_result":
                    dataDeleteError(pMessage);
                    break;
                case "com.lorrorio.gminy.report_comment_result":
                    dataSendError(pMessage);
                    break;
            }
            // The parent receiver's return value is passed through unchanged, whichever case
            // matched.
            return super.onOperationFailed(pAction, pActionId, pErrorCode, pMessage);
        }

        @Override
        protected void onCommentsChanged(String pAction, long pActionId) {
            super.onCommentsChanged(pAction, pActionId);
            // The list is refreshed for every change, like and dislike included; the switch only
            // adds the extra feedback for create, report and remove.
            dataChanged();
            switch (pAction) {
                case "com.lorrorio.gminy.create_comment_result":
                    commentAddSuccess();
                    break;
                case "com.lorrorio.gminy.report_comment_result":
                    showCommentReportedMessage();
                    break;
                case "com.lorrorio.gminy.remove_comment_result":
                    showCommentRemovedMessage();
                    break;
            }
        }
    };
    private long mObjectId;
    private String mObjectType;
    private ResourceCursorAdapter mAdapter;
    private Cursor mCursor;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id becomes 0; a missing type stays null and is passed along as-is to both the
        // download request and the database query.
        mObjectId = getIntent().getLongExtra(EXTRA_OBJECT_ID, 0);
        mObjectType = getIntent().getStringExtra(EXTRA_OBJECT_TYPE);
        // Runs once per creation; later visits to the screen rely on onResume re-reading the local
        // database instead of downloading again.
        downloadComments();
    }

    @Override
    public void setContentView(int layoutResID){
        super.setContentView(layoutResID);
        // Captures the list view whenever a subclass sets its layout, so setContentView must be
        // called before onResume, where populateListView uses mListView.
        mListView = findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        recallSignedIn();
        populateListView();
        // Broadcasts sent while the screen is paused are not received, but the populateListView
        // call above has already reloaded the list from the database when the screen comes back.
        registerReceiver(mReceiver, mReceiver.getCommentsChangedIntentFilter());
        // Also hides the wheel that downloadComments showed in onCreate, since onResume runs after
        // onCreate.
        hideProgressWheel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * On the first call it creates the adapter, attaches it and scrolls to the last row; on later
     * calls it closes the previous cursor and swaps a fresh query into the existing adapter, which
     * keeps the current scroll position.
     */
    private void populateListView() {
        boolean create = mCursor == null;
        if (!create) {
            mCursor.close();
        }
        mCursor = mDb.getComments(mObjectId, mObjectType);
        if (create) {
            mAdapter = getCursorAdapter(mCursor);
            mListView.setAdapter(mAdapter);
            // Posted so the selection is applied after the list has laid out its rows and getCount
            // reflects the cursor.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getCount() - 1);
                }
            });
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void downloadComments() {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.get_comments_action");
        intent.putExtra("param_object_id", mObjectId);
        intent.putExtra("param_object_type", mObjectType);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    protected void sendComment(String comment, String authorName) {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.create_comment_action");
        intent.putExtra("param_object_id", mObjectId);
        intent.putExtra("param_object_type", mObjectType);
        intent.putExtra("param_comment", comment);
        // The author extra is left out entirely when the name is null or empty, instead of being
        // sent blank.
        if (!TextUtils.isEmpty(authorName)) {
            intent.putExtra("param_author", authorName);
        }
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Unlike report and remove, this sends right away without asking for confirmation.
     */
    public void likeDislikeComment(long commentId, boolean isLike) {
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.like_dislike_comment_action");
        intent.putExtra("param_comment_id", commentId);
        intent.putExtra("param_like", isLike);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void reportComment(final long pCommentId) {
        // The dialog cannot be dismissed by tapping outside it; only OK sends the report, and
        // Cancel, having no listener, just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Czy chcesz zgłosić ten komentarz z powodu nieodpowiedniej treści?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pWhich) {
                        showProgressWheel();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ConnectionService.class);
                        intent.setAction("com.lorrorio.gminy.report_comment_action");
                        intent.putExtra("param_comment_id", pCommentId);
                        intent.putExtra("param_object_id", mObjectId);
                        intent.putExtra("param_object_type", mObjectType);
                        ConnectionService.enqueueWork(getApplicationContext(), intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * pMessageId is a string resource chosen by the caller for the confirmation text; the request
     * also carries the object id and type along with the comment id.
     */
    public void removeComment(final long pCommentId, int pMessageId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(pMessageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pWhich) {
                        showProgressWheel();
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ConnectionService.class);
                        intent.setAction("com.lorrorio.gminy.remove_comment_action");
                        intent.putExtra("param_comment_id", pCommentId);
                        intent.putExtra("param_object_id", mObjectId);
                        intent.putExtra("param_object_type", mObjectType);
                        ConnectionService.enqueueWork(getApplicationContext(), intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void dataChanged() {
        hideProgressWheel();
        populateListView();
    }

    private void dataDownloadError(String pMessage) {
        dataError(pMessage, R.string.error_loading_data);
    }

    private void dataSendError(String pMessage) {
        dataError(pMessage, R.string.error_sending_data);
    }

    private void dataDeleteError(String pMessage) {
        dataError(pMessage, R.string.error_delete_data);
    }

    private void dataError(String pMessage, int pError) {
        hideProgressWheel();
        // The server's message takes priority over the generic text. For example, a failed create
        // with pMessage null or "" shows R.string.error_sending_data, while a non-empty pMessage
        // is shown verbatim.
        if (pMessage != null && pMessage.length() > 0) {
            showMessage(pMessage);
        } else {
            showMessage(pError);
        }
    }

    /**
     * Called after the list has already been reloaded by dataChanged, so the scroll lands on the
     * last row of the new cursor.
     */
    protected void commentAddSuccess() {
        View focusedView = getCurrentFocus();
        // The keyboard is hidden only when some view has focus, because its window token is needed
        // to hide it.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    protected abstract ResourceCursorAdapter getCursorAdapter(Cursor pCursor);

    protected abstract void showCommentReportedMessage();

    protected abstract void showCommentRemovedMessage();
}
