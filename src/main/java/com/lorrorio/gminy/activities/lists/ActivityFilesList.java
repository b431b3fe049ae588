/*
 * Lists files from the local database for the given module and parent category, building on
 * ActivitySocialList and reading its inherited mDb and id fields. Selecting a file queues a FILE
 * view notice to ConnectionService. It then looks up the file's URL and type and hands them to
 * DocumentOpen instead of starting a detail activity.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.FilesListAdapter;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityFilesList extends ActivitySocialList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //toolbar - title
        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        // Only the category id is checked here, so a module id on its own still gives the generic
        // files title.
        if(mParentCategoryId > 0){
            txtTitle.setText(mDb.getCategoryName(mParentCategoryId));
        }else{
            txtTitle.setText(R.string.files);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getFiles(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new FilesListAdapter(this, R.layout.list_item_file, cursor, false, this);
    }

    @Override
    protected boolean autoMoveToDetails() {
        return false;
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "FILE");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        // A null pair skips opening the file, but the view notice above has already been queued by
        // then. The call passes the pair's second element before its first.
        Pair<String,String> urlAndType = mDb.getFileUrlAndType(itemId);

        if(urlAndType != null){
            DocumentOpen.open(this, urlAndType.second, urlAndType.first);
        }

    }

}
