/*
 * Lists radio entries from the local database for a module and parent category, extending
 * ActivitySocialList and reading its inherited mDb and id fields. The toolbar title falls back
 * from the module name to the category name to a fixed string. A chosen entry is reported to
 * ConnectionService as a RADIO view before ActivityRadioDetails opens.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.adapters.RadioListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityRadioList extends ActivitySocialList{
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
            txtTitle.setText(R.string.radio);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getRadio(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        // This adapter is built with four arguments and does not receive the activity that the
        // other list activities here pass as the final argument.
        return new RadioListAdapter(this, R.layout.list_item_radio, cursor, false);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "RADIO");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        // Only radio_id is passed to the detail screen.
        Intent intentDetails = new Intent(this, ActivityRadioDetails.class);
        intentDetails.putExtra("radio_id", itemId);
        startActivity(intentDetails);
    }

}
