/*
 * Lists budgets and, one level down, a budget's projects, using one activity class for both
 * levels. A zero budget_id means the budget level, whose clicks start this class again with the
 * clicked budget's id. The budget id then picks the cursor, the adapter and what a click does, so
 * each instance stays at one level. Because the base opens a lone row at once, a module with one
 * budget holding one project goes straight to that project's details.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.adapters.BudgetProjectsListAdapter;
import com.lorrorio.gminy.adapters.BudgetsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * The budgets of a module; started again with budget_id it lists that budget's projects, which
 * open ActivityBudgetProjectDetails.
 */
public class ActivityBudgetsList extends ActivitySocialList {
    public final static String EXTRA_BUDGET_ID = "budget_id";

    private long mBudgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; the loads that depend on it only start in onResume, which
        // runs later.
        mBudgetId = getIntent().getLongExtra(EXTRA_BUDGET_ID, 0);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // Title precedence: the budget name, then the module name, then the category name, then
        // the generic budgets string.
        if(mBudgetId > 0){
            txtTitle.setText(mDb.getBudgetWithId(mBudgetId).name);
        }else if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.budgets);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        if (mBudgetId > 0)
            return mDb.getBudgetProjects(mBudgetId);
        return mDb.getBudgets(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        if (mBudgetId > 0)
            return new BudgetProjectsListAdapter(this, R.layout.list_item_news, cursor, false, this);
        return new BudgetsListAdapter(this, R.layout.list_item_entry, cursor, false);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        // Budget level: the clicked row id becomes the next screen's budget_id, and module and
        // category are passed along so its title and loads match.
        if (mBudgetId == 0) {
            Intent intentProjects = new Intent(this, ActivityBudgetsList.class);
            intentProjects.putExtra(EXTRA_MODULE_ID, moduleId);
            intentProjects.putExtra(EXTRA_PARENT_CATEGORY_ID, parentCategoryId);
            intentProjects.putExtra(EXTRA_BUDGET_ID, itemId);
            startActivity(intentProjects);
            return;
        }

        //mark as readed
        Intent i = new Intent();
        // Project level: the view is queued on ConnectionService with type BUDGETPROJECT, and then
        // the project's details open with budget_project_id.
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "BUDGETPROJECT");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        Intent intentDetails = new Intent(this, ActivityBudgetProjectDetails.class);
        intentDetails.putExtra("budget_project_id", itemId);
        startActivity(intentDetails);
    }
}
