/*
 * Lists coupons either for one company or for one coupon category, read from the local database
 * with no download step. onCreate reads both ids, finishes with a toast when both are 0, and lets
 * the company id win when both are set. Each resume re-queries the database; after the first run,
 * the new cursor is swapped into the same adapter. Tapping a coupon reports the view to
 * ConnectionService before opening ActivityCouponDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.adapters.CouponsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCouponsList extends ActivityBase{
    private Cursor mCursor;
    private CouponsListAdapter mAdapter;
    private ListView mListView;

    /**
     * Both default to 0 when absent from the intent; a value above 0 selects that query in
     * populateListView.
     */
    private long mCategoryId;
    private long mCompanyId;

    public final static String EXTRA_COUPON_CATEGORY_ID = "category_id"; //coupon category or module id?
    public final static String EXTRA_COMPANY_ID = "company_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar();
        TextView toolbarName = findViewById(R.id.toolbar_TV_title);
        toolbarName.setText(getString(R.string.coupons));

        mCategoryId = getIntent().getLongExtra(EXTRA_COUPON_CATEGORY_ID, 0);
        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);

        // The two ids may not both be 0. For example, company 0 with category 4 passes, company 9
        // with category 0 passes, and both 0 shows the toast and finishes.
        if (mCompanyId == 0 && (mCategoryId = getIntent().getLongExtra(EXTRA_COUPON_CATEGORY_ID, 0)) == 0) {
            Toast.makeText(getApplicationContext(), R.string.data_missing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String categoryTitle = mDb.getCouponCategoryName(mCategoryId);
        // A non-zero company id gets the fixed literal title; otherwise the coupon category's name
        // is shown.
        if (mCompanyId != 0) {
            mDb.getCompanyName(mCompanyId);
            toolbarName.setText("KUPONY RABATOWE");
        }
        else
            toolbarName.setText(categoryTitle);

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the tapped row's id from the cursor adapter, used as the coupon id.
                goToCoupon(id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    private void populateListView() {
        boolean firstRun = true;
        if (mCursor != null) {
            mCursor.close();
            firstRun = false;
        }

        // Company takes priority over category, the same choice the title makes in onCreate.
        if (mCompanyId > 0)
            mCursor = mDb.getCouponsOfCompany(mCompanyId);
        else if (mCategoryId > 0)
            mCursor = mDb.getCouponsByCategory(mCategoryId);

        // The first run creates and attaches the adapter; later runs pass the new cursor to
        // changeCursor after the old one has been closed above.
        if (firstRun) {
            mAdapter = new CouponsListAdapter(this, R.layout.list_item_coupon, mCursor, false);
            mListView.setAdapter(mAdapter);
        }else
            mAdapter.changeCursor(mCursor);
    }
    /**
     * The view report is only enqueued; the details screen opens without waiting for the service.
     */
    private void goToCoupon(long couponId) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.view_module");
        serviceIntent.putExtra("param_id", couponId);
        serviceIntent.putExtra("param_type", "COUPON");
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);

        Intent intent = new Intent(this, ActivityCouponDetails.class);
        intent.putExtra("coupon_id", couponId);
        startActivity(intent);
    }
}
