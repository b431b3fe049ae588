/*
 * Shows the categories under a module or a parent category from the local database (mDb), while
 * ConnectionService refreshes that category's contents in the background. onCreate reads the ids
 * from the launching intent and picks the toolbar title. Each onResume enqueues a download, shows
 * the stored rows at once, and registers mReceiver so that a finished download re-queries the
 * database and swaps the new cursor into the same adapter. mReceiver is unregistered in onPause,
 * so results that arrive while paused are not applied; the next resume starts a fresh download.
 * Tapping a row reports the view to the service and opens the category through ModuleOpen.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.ModuleOpen;

public class ActivityCategoriesList extends ActivityBase {
    /**
     * Owned by this activity: populateListView closes the previous cursor before replacing it, and
     * onDestroy closes the last one.
     */
    protected Cursor mCursor;
    protected ResourceCursorAdapter mAdapter;
    protected ListView mListView;

    /**
     * Both ids default to 0 when the intent lacks them; 0 means "not given" in the title choice,
     * but it is still passed as-is to the database query and the service.
     */
    protected long mModuleId;
    protected long mParentCategoryId;

    public final static String EXTRA_MODULE_ID = "module_id";
    public final static String EXTRA_PARENT_CATEGORY_ID = "parent_cat_id";

    /**
     * A contents-downloaded broadcast refreshes the list. A failure clears the progress bar and
     * shows a message only when its action is the category-contents result; other failed actions
     * go only to the base handling.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver () {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String msg) {
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(msg);

            }
            // The base class's return value is passed through unchanged, whichever action failed.
            return super.onOperationFailed(action,actionId,resultCode,msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        mParentCategoryId = getIntent().getLongExtra(EXTRA_PARENT_CATEGORY_ID, 0);

        initToolbar();
        TextView toolbarName = findViewById(R.id.toolbar_TV_title);

        // The parent category name wins over the module name. For example, module 5 with parent 12
        // shows category 12's name, module 5 with parent 0 shows module 5's name, and with both 0
        // the fixed literal is used.
        if (mParentCategoryId > 0)
            toolbarName.setText(mDb.getCategoryName(mParentCategoryId));
        else if (mModuleId > 0)
            toolbarName.setText(mDb.getModuleName(mModuleId));
        else
            toolbarName.setText("Miasto Przykładowe");

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter, id is the tapped row's id column, used here as the
                // category id.
                goToCategoryContents(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The download is enqueued before the local query so the user sees stored rows at once;
        // the refreshed rows arrive later through mReceiver.
        downloadCategories();
        populateListView();

        // Registered on every resume and paired with the unregister in onPause.
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
    }

    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The isClosed check avoids closing the cursor twice; mCursor is still null if the
        // activity never reached onResume.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * The first call, with mCursor still null, creates the adapter and attaches it to the list.
     * Later calls close the old cursor and hand the new one to changeCursor on the same adapter
     * instance.
     */
    protected void populateListView() {
        boolean firstRun = true;
        if (mCursor != null) {
            mCursor.close();
            firstRun = false;
        }

        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);

        if (firstRun) {
            mAdapter = new CategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        }else
            mAdapter.changeCursor(mCursor);
    }

    protected void downloadCategories() {
        showProgressBar();
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        // The request carries the current module id and the parent category id, which is 0 at a
        // module's top level.
        serviceIntent.setAction("com.lorrorio.gminy.get_category_contents_action");
        serviceIntent.putExtra(EXTRA_MODULE_ID, mModuleId);
        serviceIntent.putExtra("category_id", mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);
    }

    protected void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    /**
     * A null or empty message falls back to the generic loading-error string.
     */
    protected void dataDownloadError(String errorMsg) {
        hideProgressBar();
        if (errorMsg != null && errorMsg.length() > 0)
            showMessage(errorMsg);
        else
            showMessage(R.string.error_loading_data);
    }

    /**
     * The content type is read from the database first and passed to ModuleOpen along with the
     * category and module ids. The view-category report is only enqueued; opening does not wait
     * for the service.
     */
    protected void goToCategoryContents(long categoryId) {
        String contentType = mDb.getCategoryContentsType(categoryId);

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.view_category");
        serviceIntent.putExtra(EXTRA_MODULE_ID, mModuleId);
        serviceIntent.putExtra("category_id", categoryId);
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);

        ModuleOpen.open(this, null, contentType, categoryId, mModuleId);
    }
}
