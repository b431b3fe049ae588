/*
 * Lists the coupon categories for a module. onCreate reads the module id and titles the toolbar
 * with the module's name, falling back to a fixed literal when the database returns null. Each
 * resume asks ConnectionService to download the module's contents, shows the stored coupon
 * categories at once, and registers a receiver that re-queries when the download finishes. The
 * receiver is removed in onPause. Tapping a category opens ActivityCouponsList for that coupon
 * category.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CouponCategoriesListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsCategoriesList extends ActivityBase {
    protected Cursor mCursor;
    protected CouponCategoriesListAdapter mAdapter;
    protected ListView mListView;
    /**
     * Defaults to 0 when the intent lacks it; it is used only for the title and the download
     * request.
     */
    protected long mModuleId;

    public final static String EXTRA_MODULE_ID = "module_id";

    /**
     * A finished download refreshes the list; only a category-contents failure clears the progress
     * bar and shows a message, and the base result is returned either way.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver () {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            dataDownloaded();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String msg) {
            if (action.equals("com.lorrorio.gminy.get_category_contents_result"))
                dataDownloadError(msg);

            return super.onOperationFailed(action,actionId,resultCode,msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
        // Looked up even when the id is 0; the fixed literal is used only when this returns null.
        String title = mDb.getModuleName(mModuleId);

        initToolbar();
        TextView toolbarName = findViewById(R.id.toolbar_TV_title);
        if (title != null)
            toolbarName.setText(title);
        else
            toolbarName.setText("Miasto Przykładowe");

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryClicked(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The download is enqueued first and the stored rows shown immediately; refreshed rows
        // come later through mReceiver.
        downloadCategories();
        populateListView();

        // Paired with the unregister in onPause.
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

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls close the old cursor and swap
     * the new one into the same adapter.
     */
    private void populateListView() {
        boolean firstRun = true;
        if (mCursor != null) {
            mCursor.close();
            firstRun = false;
        }

        // The query takes no arguments, so the rows do not depend on mModuleId.
        mCursor = mDb.getCouponCategories();

        if (firstRun) {
            mAdapter = new CouponCategoriesListAdapter(this, R.layout.list_item_category, mCursor, false);
            mListView.setAdapter(mAdapter);
        }else
            mAdapter.changeCursor(mCursor);
    }

    private void categoryClicked(long categoryId) {
        Intent intent = new Intent(this, ActivityCouponsList.class);
        // The row id is passed as the coupon category id. With no company id extra,
        // ActivityCouponsList finishes at once if this is 0.
        intent.putExtra(ActivityCouponsList.EXTRA_COUPON_CATEGORY_ID, categoryId);
        startActivity(intent);
    }

    private void downloadCategories() {
        showProgressBar();
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.get_category_contents_action");
        serviceIntent.putExtra(EXTRA_MODULE_ID, mModuleId);
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);
    }

    private void dataDownloaded() {
        hideProgressBar();
        populateListView();
    }

    /**
     * A null or empty message falls back to the generic loading-error string.
     */
    private void dataDownloadError(String errorMsg) {
        hideProgressBar();
        if (errorMsg != null && errorMsg.length() > 0)
            showMessage(errorMsg);
        else
            showMessage(R.string.error_loading_data);
    }


}
