package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the radio table: station name, short description and its counts.
 */
public class RadioListAdapter extends ResourceCursorAdapter {

    public RadioListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "abstr"));
        RowBinder.text(view, R.id.item_TV_counts, context.getString(R.string.row_counts,
                RowBinder.num(cursor, "likes"), RowBinder.num(cursor, "dislikes"), RowBinder.num(cursor, "comments")));
        RowBinder.visited(view, cursor);
    }
}
