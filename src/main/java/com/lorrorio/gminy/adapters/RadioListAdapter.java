/*
 * Binds radio station rows with name and short description, and bolds the title until the row is
 * visited. No buttons are wired, and the adapter keeps no state of its own.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the radio table: station name and short description.
 */
public class RadioListAdapter extends ResourceCursorAdapter {

    public RadioListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "abstr"));
        RowBinder.visited(view, cursor);
    }
}
