/*
 * Shows a list of events from the local database, filtered by module and parent category. It
 * extends ActivitySocialList and reads the mDb, mModuleId and mParentCategoryId fields it
 * inherits. onCreate titles the toolbar, while loadCursorData and createAdapter supply the rows
 * and their EventsListAdapter. When an event is chosen, showDetails queues an EVENT view notice to
 * ConnectionService and then opens ActivityEventDetails.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.adapters.EventsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityEventsList extends ActivitySocialList{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // The module name takes priority over the category name. For example, module 3 with
        // category 5 shows the module's name, module 0 with category 5 shows the category's name,
        // and 0 for both falls back to the fixed events string.
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.events);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getEvents(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new EventsListAdapter(this, R.layout.list_item_event, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "EVENT");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        Intent intentDetails = new Intent(this, ActivityEventDetails.class);
        intentDetails.putExtra("event_id", itemId);
        startActivity(intentDetails);
    }

}
