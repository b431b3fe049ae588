/*
 * Lists offers, either for a single company or for a whole module. A company id in the intent
 * takes priority: the module id is read only when no company id is given, and with neither id the
 * activity logs and finishes. In module mode, each resume also downloads the module's contents
 * through ConnectionService. Every resume shows the stored offers and registers a receiver that
 * re-queries when a download finishes or reports a category-contents failure. Tapping an offer
 * reports the view to the service and opens ActivityOfferDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.adapters.OffersListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompanyOffersList extends ActivityBase {
    private Cursor mCursor;
    private OffersListAdapter mAdapter;
    private ListView mListView;

    /**
     * mModuleId stays 0 whenever mCompanyId is non-zero, because it is read only when no company
     * id was given.
     */
    private long mCompanyId;
    private long mModuleId;

    public final static String EXTRA_COMPANY_ID = "company_id";
    public final static String EXTRA_MODULE_ID  = "module_id";

    /**
     * Same handling as in the other list screens: a finished download refreshes the list, and only
     * a category-contents failure clears the progress bar and shows a message.
     */
    protected ConnectionBroadcastReceiver mReceiver = new ConnectionBroadcastReceiver() {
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
        initToolbar();

        TextView toolbarName = findViewById(R.id.toolbar_TV_title);
        if (mModuleId > 0)
            toolbarName.setText(mDb.getModuleName(mModuleId));
        else
            toolbarName.setText(R.string.offers);

        // Company mode wins. For example, company 7 with module 3 in the intent gives mCompanyId 7
        // and mModuleId 0, while company 0 with module 3 gives module mode.
        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);
        if (mCompanyId == 0)
            mModuleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);

        // With neither id given, the activity logs and finishes instead of showing an empty list.
        if (mCompanyId == 0 && mModuleId == 0) {
            Log.e("gminylog", "ActivityCompanyOffersList params missing");
            finish();
            return;
        }

        // Once the module id is known, its name replaces the title; in company mode the title
        // stays as set above.
        if (mModuleId > 0)
            toolbarName.setText(mDb.getModuleName(mModuleId));

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the tapped row's id from the cursor adapter, used as the offer id.
                goToOffer(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only module mode starts a download; company mode shows only what is already stored.
        if (mCompanyId == 0 && mModuleId > 0)
            downloadAllOffers();
        populateListView();
        // Also registered in company mode, where the receiver still refreshes the list on any
        // contents-downloaded broadcast it receives.
        registerReceiver(mReceiver, mReceiver.getDownloadModuleOrCategoryContentIntentFilter());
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
     * The first call creates and attaches the adapter; later calls close the old cursor and pass
     * the new one to changeCursor.
     */
    private void populateListView() {
        boolean firstRun = true;
        if (mCursor != null) {
            mCursor.close();
            firstRun = false;
        }

        mCursor = mDb.getOffers(mCompanyId);

        if (firstRun) {
            mAdapter = new OffersListAdapter(this, R.layout.list_item_offer, mCursor, false);
            mListView.setAdapter(mAdapter);
        }else
            mAdapter.changeCursor(mCursor);
    }

    /**
     * The view is reported to the service before the details screen starts, without waiting for a
     * result.
     */
    private void goToOffer(long offerId) {

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.view_module");
        serviceIntent.putExtra("param_id", offerId);
        serviceIntent.putExtra("param_type", "OFFER");
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);


        Intent intent = new Intent(this, ActivityOfferDetails.class);
        intent.putExtra("offer_id", offerId);
        startActivity(intent);
    }


    /**
     * Sends only the module id; unlike the category screens, no category id extra is added.
     */
    private void downloadAllOffers() {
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
