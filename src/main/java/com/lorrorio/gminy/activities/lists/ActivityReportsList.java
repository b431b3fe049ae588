/*
 * Lists a module's or category's reports through ActivitySocialList, drawing rows with
 * ReportsListAdapter in the news row layout. A click queues a REPORT view on ConnectionService and
 * then opens ActivityReportDetails with the row id as report_id. With a single row, the base does
 * this on its own after the first download result.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.adapters.ReportsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityReportsList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // The title falls back from the module name to the category name to the generic reports
        // string.
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.reports);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getReports(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new ReportsListAdapter(this, R.layout.list_item_news, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "REPORT");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        // The view report is only queued, so the details open without waiting for it.
        Intent intentDetails = new Intent(this, ActivityReportDetails.class);
        intentDetails.putExtra("report_id", itemId);
        startActivity(intentDetails);
    }
}
