/*
 * Lists the companies of a module or category. It builds on ActivitySocialList and supplies only
 * the company-specific parts: the database cursor, the row adapter, and what happens when a
 * company is chosen. Choosing a company reports the view to ConnectionService and then opens
 * ActivityCompanyDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.adapters.CompaniesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityCompaniesList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = findViewById(R.id.toolbar_TV_title);
        // Runs after super.onCreate, so this sets the final title: the parent category's name when
        // one is given, otherwise the generic companies string.
        if (mParentCategoryId > 0)
            title.setText(mDb.getCategoryName(mParentCategoryId));
        else
            title.setText(R.string.companies);
    }

    @Override
    Cursor loadCursorData(long moduleId, long categoryId){
        return mDb.getCompanies(moduleId, categoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor c) {
        // The trailing this gives the adapter a reference back to this activity.
        return new CompaniesListAdapter(this, R.layout.list_item_company, c , false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long companyId) {
        // The view report is enqueued before the details screen starts and is not waited on.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(getApplicationContext(), ConnectionService.class);
        serviceIntent.setAction("com.lorrorio.gminy.view_module");
        serviceIntent.putExtra("param_id", companyId);
        serviceIntent.putExtra("param_type", "COMPANY");
        ConnectionService.enqueueWork(getApplicationContext(), serviceIntent);

        Intent intent = new Intent(this, ActivityCompanyDetails.class);
        intent.putExtra("id", companyId);
        // Takes the ids from this activity's own intent rather than from the method parameters and
        // forwards them as module_id and category_id, with 0 when absent.
        intent.putExtra("module_id", getIntent().getLongExtra("module_id", 0));
        intent.putExtra("category_id", getIntent().getLongExtra("parent_cat_id", 0));
        startActivity(intent);
    }

}
