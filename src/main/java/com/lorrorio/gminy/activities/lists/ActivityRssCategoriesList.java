/*
 * One class serves two levels, chosen by the rss_news extra. Without it, the categories base lists
 * and downloads a module's categories, and a click starts this class again with that category as
 * parent and rss_news set. In news mode, the category's stored news fill the list and a refresh
 * queues get_rss on ConnectionService. Its broadcast result leads to the base's dataDownloaded or
 * dataDownloadError, and a click opens the news url.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.RssNewsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * The news categories of a module. A category opens this screen again with rss_news set and the
 * category as parent_cat_id: its news downloaded with get_rss; a news row opens its url.
 */
public class ActivityRssCategoriesList extends ActivityCategoriesList {
    public final static String EXTRA_RSS_NEWS = "rss_news";

    private boolean mRssNews;

    private BroadcastReceiver mRssReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionService.RESULT_CODE_OK.equals(intent.getStringExtra(ConnectionService.RESULT_CODE)))
                dataDownloaded();
            else
                dataDownloadError(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that the overrides below already see the mode if the base
        // calls them while it is creating.
        mRssNews = getIntent().getBooleanExtra(EXTRA_RSS_NEWS, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a get_rss result broadcast during a pause is not
        // received.
        registerReceiver(mRssReceiver, new IntentFilter(ConnectionService.RESULT_GET_RSS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mRssReceiver);
    }

    @Override
    protected void populateListView() {
        if (!mRssNews) {
            super.populateListView();
            return;
        }
        // The first news load creates the adapter; later loads close the old cursor and swap in
        // the new one.
        boolean firstRun = mCursor == null;
        if (!firstRun)
            mCursor.close();
        mCursor = mDb.getRssNews(mParentCategoryId);
        if (firstRun) {
            mAdapter = new RssNewsListAdapter(this, R.layout.list_item_entry, mCursor, false);
            mListView.setAdapter(mAdapter);
        } else
            mAdapter.changeCursor(mCursor);
    }

    @Override
    protected void downloadCategories() {
        if (!mRssNews) {
            super.downloadCategories();
            return;
        }
        // In news mode, the parent category id sent here is the category that goToCategoryContents
        // opened.
        showProgressBar();
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction(ConnectionService.ACTION_GET_RSS);
        serviceIntent.putExtra(ConnectionService.PARAM_MODULE_ID, mModuleId);
        serviceIntent.putExtra(ConnectionService.PARAM_PARENT_CATEGORY_ID, mParentCategoryId);
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);
    }

    @Override
    protected void goToCategoryContents(long id) {
        if (mRssNews) {
            // In news mode the id is a news row, looked up for its url and opened with
            // ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDb.getRssNewsWithId(id).url)));
            return;
        }
        Intent intent = new Intent(this, ActivityRssCategoriesList.class);
        intent.putExtra(EXTRA_MODULE_ID, mModuleId);
        intent.putExtra(EXTRA_PARENT_CATEGORY_ID, id);
        intent.putExtra(EXTRA_RSS_NEWS, true);
        startActivity(intent);
    }
}
