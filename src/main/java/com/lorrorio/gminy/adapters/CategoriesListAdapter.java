/*
 * Binds category rows with name and subtitle, and works out the unread badge for the current
 * cursor row as items minus read_items.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the categories table: name, subtitle and the count of items not read yet.
 */
public class CategoriesListAdapter extends ResourceCursorAdapter {

    public CategoriesListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "subtitle"));
        // Example: items 12 and read_items 9 give a badge of 3. Equal counts give 0, and
        // RowBinder.badge hides the badge then, as it does for any negative result.
        RowBinder.badge(view.findViewById(R.id.item_TV_badge),
                RowBinder.num(cursor, "items") - RowBinder.num(cursor, "read_items"));
    }
}
