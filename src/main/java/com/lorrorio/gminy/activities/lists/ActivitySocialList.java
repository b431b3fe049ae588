/*
 * Base screen for content lists. Subclasses supply the cursor, the adapter and the click action,
 * while this class runs the cycle. Each onResume registers the receiver, queues a contents
 * download for the module and category, and shows the stored rows at once. When the download
 * result arrives, the rows are queried again. Likes sent from rows report failures through the
 * same receiver. The first contents result, success or failure, may open a lone row directly.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Base of the content lists of a module or category (extras module_id, parent_cat_id): shows the
 * stored rows, downloads the contents on each resume and re-queries on the result. Rows can be
 * liked/disliked and their comments opened.
 */
public abstract class ActivitySocialList extends ActivityBase {

    public final static String EXTRA_MODULE_ID = "module_id";
    public final static String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    protected long mModuleId;
    protected long mParentCategoryId;
    protected ListView mListView;
    protected Cursor mCursor;
    /**
     * Created once by createAdapter on the first load; later loads only swap its cursor.
     */
    protected ResourceCursorAdapter mAdapter;
    /** The single-row check of autoMoveToDetails runs once, on the first download result. */
    private boolean mAutoMoveChecked;

    /**
     * On success the rows are queried again. On failure the matching progress indicator is hidden
     * and an error is shown, and a failed contents download still counts as the first result for
     * the single-row check.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long moduleOrCategoryId) {
            super.onModuleOrCategoryContentsDownloaded(moduleOrCategoryId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long id, String resultCode, String message) {
            if (ConnectionService.RESULT_GET_MODULE_OR_CATEGORY_CONTENTS.equals(action)) {
                hideProgressBar();
                showError(message, R.string.error_loading_data);
                checkAutoMove();
            } else if (ConnectionService.RESULT_LIKE_DISLIKE_CONTENT.equals(action)) {
                hideProgressWheel();
                showError(message, R.string.error_sending_data);
            }
            // The base receiver's answer is returned unchanged after this screen has reacted.
            return super.onOperationFailed(action, id, resultCode, message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Absent extras give 0, which the subclasses' title code treats as not set.
        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        initToolbar();

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the cursor adapter's row id, taken from the row's _id column.
                showDetails(mModuleId, mParentCategoryId, id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the download is queued, so the download's result is received.
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        downloadContents();
        // Stored rows show at once; the download result queries them again.
        populateListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered while paused, so a result arriving then is missed; the next resume
        // downloads again.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
    }

    abstract Cursor loadCursorData(long moduleId, long parentCategoryId);

    abstract ResourceCursorAdapter createAdapter(Cursor cursor);

    protected abstract void showDetails(long moduleId, long parentCategoryId, long itemId);

    /** Whether a list with a single row opens that row at once. */
    protected boolean autoMoveToDetails() {
        return true;
    }

    /** Sends a like or dislike of a row's object (like_dislike_content); needs sign-in. */
    public void likeDislikeContent(String objectType, long objectId, boolean like) {
        // Without sign-in nothing is sent; the wheel shows only for a request that actually goes
        // out.
        if (!checkSignedIn()) return;
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_LIKE_DISLIKE_CONTENT);
        intent.putExtra(ConnectionService.PARAM_OBJECT_ID, objectId);
        intent.putExtra(ConnectionService.PARAM_OBJECT_TYPE, objectType);
        intent.putExtra(ConnectionService.PARAM_LIKE, like);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    public void showComments(String objectType, long objectId) {
        Intent intent = new Intent(this, ActivityCommentsList.class);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_ID, objectId);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_TYPE, objectType);
        startActivity(intent);
    }

    protected void populateListView() {
        // The old cursor is closed before the new one is swapped in, so mCursor always holds the
        // adapter's current cursor, which onDestroy closes.
        if (mCursor != null) mCursor.close();
        mCursor = loadCursorData(mModuleId, mParentCategoryId);
        if (mAdapter == null) {
            mAdapter = createAdapter(mCursor);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    private void downloadContents() {
        showProgressBar();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_MODULE_OR_CATEGORY_CONTENTS);
        intent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);
        intent.putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID, mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /** Contents or likes changed: re-query. */
    private void dataDownloaded() {
        // Both indicators are hidden, whichever one the pending request had shown.
        hideProgressBar();
        hideProgressWheel();
        populateListView();
        checkAutoMove();
    }

    private void checkAutoMove() {
        // The flag is set before the check, so later results never reopen a row. Example: one row
        // after the first download opens its details; when the user comes back, the next download
        // result leaves the list as it is.
        if (mAutoMoveChecked) return;
        mAutoMoveChecked = true;
        // mAdapter is set by this point, because populateListView runs in onResume before any
        // result can be received.
        if (autoMoveToDetails() && mAdapter.getCount() == 1)
            showDetails(mModuleId, mParentCategoryId, mAdapter.getItemId(0));
    }
}
