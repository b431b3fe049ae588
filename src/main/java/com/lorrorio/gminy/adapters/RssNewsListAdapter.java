/*
 * Binds RSS news rows with the title, the preformatted publ_ts_string date and the description.
 * Unlike NewsListAdapter, it sets no visited typeface and wires no like, dislike or comments
 * buttons.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the rss_news table: title, publication date and description.
 */
public class RssNewsListAdapter extends ResourceCursorAdapter {

    public RssNewsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "title"));
        RowBinder.text(view, R.id.item_TV_date, RowBinder.str(cursor, "publ_ts_string"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "descr"));
    }
}
