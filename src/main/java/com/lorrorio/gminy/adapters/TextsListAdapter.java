/*
 * Binds text rows with the title and the text column as the subtitle, and bolds the title until
 * the row is visited. It wires the like, dislike and comments buttons with object type TEXT and
 * the row's _id.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivitySocialList;

/**
 * Rows of the texts table: title and the start of the text.
 */
public class TextsListAdapter extends ResourceCursorAdapter {
    private final ActivitySocialList mList;

    public TextsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivitySocialList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "title"));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "text"));
        RowBinder.visited(view, cursor);
        RowBinder.social(view, cursor, mList, "TEXT");
    }
}
