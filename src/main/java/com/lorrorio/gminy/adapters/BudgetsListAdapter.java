/*
 * Fills each budget row from the cursor: the name as title, the lasts_till text inside the
 * budget_lasts_till string, and the description as subtitle. It wires no buttons and keeps no
 * state beyond what ResourceCursorAdapter holds.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the budget table: name, end of voting and description.
 */
public class BudgetsListAdapter extends ResourceCursorAdapter {

    public BudgetsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        // lasts_till is shown as stored text and is not reformatted here. A missing column throws
        // IllegalArgumentException.
        RowBinder.text(view, R.id.item_TV_date, context.getString(R.string.budget_lasts_till, RowBinder.str(cursor, "lasts_till")));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "descr"));
    }
}
