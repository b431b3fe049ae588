/*
 * Binds report rows with the name as title, the formatted created_at as date, and the address as
 * subtitle. It then applies the visited typeface and the social buttons with object type REPORT.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivitySocialList;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * Rows of the reports table: name, creation date and address.
 */
public class ReportsListAdapter extends ResourceCursorAdapter {
    private final ActivitySocialList mList;

    public ReportsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivitySocialList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        // created_at is read as a long and formatted here by DateHelper.tsToDateTime, rather than
        // taken from a preformatted string column.
        RowBinder.text(view, R.id.item_TV_date, DateHelper.tsToDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("created_at"))));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "address"));
        RowBinder.visited(view, cursor);
        RowBinder.social(view, cursor, mList, "REPORT");
    }
}
