/*
 * Lists the obituaries of a module or category through ActivitySocialList, with rows drawn by
 * ObitsListAdapter, which is also handed this activity. A click opens no screen; it queues a view
 * report of type OBIT.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.ObitsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * Obituaries; each row shows the whole obituary, so there is no details screen.
 */
public class ActivityObitsList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // The title falls back from the module name to the category name to the generic obituaries
        // string.
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.obits);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return mDb.getObits(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new ObitsListAdapter(this, R.layout.list_item_obit, cursor, false, this);
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

    /**
     * A click reports the view and marks the obituary read.
     */
    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        // The view goes to ConnectionService as queued work on the view_module action, carrying
        // the obituary's id.
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "OBIT");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        mDb.getObitWithId(itemId);
    }
}
