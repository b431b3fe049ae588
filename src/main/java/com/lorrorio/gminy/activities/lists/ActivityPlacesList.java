/*
 * Lists places from the local database for a module and parent category, extending
 * ActivitySocialList and reading its inherited mDb and id fields. onCreate picks the toolbar
 * title, and loadCursorData and createAdapter supply the rows through PlacesListAdapter. A chosen
 * place is reported to ConnectionService as a PLACE view before ActivityPlaceDetails opens.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.adapters.PlacesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPlacesList extends ActivitySocialList{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // With a positive module id the category is ignored for the title. When both ids are 0 or
        // negative, the fixed places string is shown.
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.places);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getPlaces(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PlacesListAdapter(this, R.layout.list_item_place, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "PLACE");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        Intent intentDetails = new Intent(this, ActivityPlaceDetails.class);
        // Only the place id is passed, under the place_id key.
        intentDetails.putExtra("place_id", itemId);
        startActivity(intentDetails);
    }

}
