/*
 * Base receiver that screens extend to hear when ConnectionService finishes a request. A subclass
 * registers itself with one of the three filter methods. onReceive then reads the broadcast's
 * result code and action id and sends failures to onOperationFailed and successes to the hook for
 * the action's group. The hooks do nothing by default, so a subclass overrides only the ones it
 * needs.
 */
package com.lorrorio.gminy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorrorio.gminy.services.ConnectionService;

/**
 * Turns ConnectionService's result broadcasts into callbacks. The id passed on is the request's
 * ACTION_ID (-1 when the request had none). Any result code but OK goes to onOperationFailed.
 */
public abstract class ConnectionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is dropped before any hook runs.
        if (action == null) return;
        String resultCode = intent.getStringExtra(ConnectionService.RESULT_CODE);
        long id = intent.getLongExtra(ConnectionService.ACTION_ID, -1);

        // The check calls equals on the constant, so a missing RESULT_CODE extra, read as null,
        // counts as a failure; onOperationFailed then gets null as resultCode and whatever message
        // the intent holds, possibly null.
        if (!ConnectionService.RESULT_CODE_OK.equals(resultCode)) {
            onOperationFailed(action, id, resultCode, intent.getStringExtra(ConnectionService.RET_ERROR_MSG));
            return;
        }
        // A successful action outside these cases matches nothing and is ignored, so each filter's
        // actions must stay in step with the cases below.
        switch (action) {
            case ConnectionService.RESULT_GET_MODULES:
                onModulesDownloaded(id);
                break;
            case ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS:
            // A content like or dislike shares the contents hook, so a listener on contents hears
            // about it too.
            case ConnectionService.RESULT_LIKE_DISLIKE_CONTENT:
                onModuleOrCategoryContentsDownloaded(id);
                break;
            case ConnectionService.RESULT_GET_COMMENTS:
            case ConnectionService.RESULT_CREATE_COMMENT:
            case ConnectionService.RESULT_LIKE_DISLIKE_COMMENT:
            case ConnectionService.RESULT_REPORT_COMMENT:
            case ConnectionService.RESULT_REMOVE_COMMENT:
                // The action is passed on so a single override can tell, for example, a created
                // comment from a removed one.
                onCommentsChanged(action, id);
                break;
        }
    }

    public IntentFilter getDownloadModulesIntentFilter() {
        return new IntentFilter(ConnectionService.RESULT_GET_MODULES);
    }

    /**
     * Covers both actions routed to onModuleOrCategoryContentsDownloaded.
     */
    public IntentFilter getDownloadModuleOrCategoryContentIntentFilter() {
        IntentFilter filter = new IntentFilter(ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);
        filter.addAction(ConnectionService.RESULT_LIKE_DISLIKE_CONTENT);
        return filter;
    }

    /**
     * Covers exactly the five actions routed to onCommentsChanged.
     */
    public IntentFilter getCommentsChangedIntentFilter() {
        IntentFilter filter = new IntentFilter(ConnectionService.RESULT_GET_COMMENTS);
        filter.addAction(ConnectionService.RESULT_CREATE_COMMENT);
        filter.addAction(ConnectionService.RESULT_LIKE_DISLIKE_COMMENT);
        filter.addAction(ConnectionService.RESULT_REPORT_COMMENT);
        filter.addAction(ConnectionService.RESULT_REMOVE_COMMENT);
        return filter;
    }

    protected void onModulesDownloaded(long actionId) {
    }

    protected void onModuleOrCategoryContentsDownloaded(long actionId) {
    }

    protected void onCommentsChanged(String action, long actionId) {
    }

    /** Returns whether the failure was handled; the base handles none. */
    protected boolean onOperationFailed(String action, long id, String resultCode, String message) {
        // onReceive ignores the returned value, so returning true or false changes nothing in this
        // class.
        return false;
    }
}
