/*
 * Lists people from the local database for a module and parent category, as an ActivitySocialList
 * subclass that reads its inherited mDb, mModuleId and mParentCategoryId. The toolbar is titled
 * from the module, the category or a fixed string, in that order. A tapped person is reported to
 * ConnectionService as a PERSON view before ActivityPersonDetails opens.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.adapters.PeoplesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityPeopleList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        if(mModuleId > 0){
            txtTitle.setText(mDb.getModuleName(mModuleId));
        }else if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.peoples);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getPeoples(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new PeoplesListAdapter(this, R.layout.list_item_person, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "PERSON");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        // Unlike the other detail screens in this package, the person screen also receives the
        // module and parent category ids passed into showDetails, not only person_id.
        Intent intentDetails = new Intent(this, ActivityPersonDetails.class);
        intentDetails.putExtra("person_id", itemId);
        intentDetails.putExtra("module_id", moduleId);
        intentDetails.putExtra("parent_cat_id", parentCategoryId);
        startActivity(intentDetails);
    }

}
