/*
 * Lists texts from the local database for a module and parent category, extending
 * ActivitySocialList and reading its inherited mDb and id fields. loadCursorData and createAdapter
 * supply the rows through TextsListAdapter. A chosen text is reported to ConnectionService as a
 * TEXT view and then opens in ActivityTextDetails under the text_id key.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.adapters.TextsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityTextsList extends ActivitySocialList{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // The module id is not checked for the title, so a module-filtered list without a category
        // shows the generic texts string.
        if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.texts);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getTexts(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new TextsListAdapter(this, R.layout.list_item_text, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "TEXT");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        Intent intentDetails = new Intent(this, ActivityTextDetails.class);
        intentDetails.putExtra("text_id", itemId);
        startActivity(intentDetails);
    }

}
