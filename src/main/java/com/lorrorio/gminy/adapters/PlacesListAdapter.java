/*
 * Binds place rows with name and short description, and bolds the title until the row is visited.
 * It attaches social buttons that call the list with object type PLACE and the row's _id.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivitySocialList;

/**
 * Rows of the places table: name and short description.
 */
public class PlacesListAdapter extends ResourceCursorAdapter {
    private final ActivitySocialList mList;

    public PlacesListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivitySocialList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "abstr"));
        RowBinder.visited(view, cursor);
        RowBinder.social(view, cursor, mList, "PLACE");
    }
}
