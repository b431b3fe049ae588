/*
 * Lists news items from the local database for a module and parent category, extending
 * ActivitySocialList and using its inherited mDb and id fields. The toolbar title comes from the
 * module name, else the category name, else a fixed string. Choosing an item queues a NEWS view
 * notice to ConnectionService and opens ActivityNewsDetails with the item id.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.adapters.NewsListAdapter;
import com.lorrorio.gminy.services.ConnectionService;

public class ActivityNewsList extends ActivitySocialList{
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
            txtTitle.setText(R.string.news);
        }
    }

    @Override
    Cursor loadCursorData(long moduleId, long parentCategoryId) {
        return  mDb.getNews(moduleId, parentCategoryId);
    }

    @Override
    ResourceCursorAdapter createAdapter(Cursor cursor) {
        return new NewsListAdapter(this, R.layout.list_item_news, cursor, false, this);
    }

    @Override
    protected void showDetails(long moduleId, long parentCategoryId, long itemId) {
        //mark as readed
        Intent i = new Intent();
        // The view notice goes to ConnectionService.enqueueWork as background work and is queued
        // before the detail screen starts.
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction("com.lorrorio.gminy.view_module");
        i.putExtra("param_id", itemId);
        i.putExtra("param_type", "NEWS");
        ConnectionService.enqueueWork(getApplicationContext(), i);

        // ActivityNewsDetails receives only the item id, under the news_id key.
        Intent intentDetails = new Intent(this, ActivityNewsDetails.class);
        intentDetails.putExtra("news_id", itemId);
        startActivity(intentDetails);
    }
}
