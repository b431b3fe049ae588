/*
 * Binds obituary rows with the full name built from name and surname, a date-and-age line, the
 * description, and the visited typeface. Unlike the other social lists it does not call
 * RowBinder.social. It wires only the comments button, with object type OBIT and the row id
 * captured at bind time.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivitySocialList;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * Rows of the obits table: the whole obituary (name, date and age, text) and its comments.
 */
public class ObitsListAdapter extends ResourceCursorAdapter {
    private final ActivitySocialList mList;

    public ObitsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivitySocialList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // String concatenation turns a null name or surname into the text null.
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name") + " " + RowBinder.str(cursor, "surname"));
        // The date column is read as a raw long and formatted by DateHelper. The age column is
        // read as an int, and both fill the obit_date_age string.
        RowBinder.text(view, R.id.item_TV_date, context.getString(R.string.obit_date_age,
                DateHelper.tsToDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("date"))), RowBinder.num(cursor, "age")));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "descr"));
        RowBinder.visited(view, cursor);

        // Obituaries have comments but no likes.
        Button comments = view.findViewById(R.id.item_btn_comments);
        // Both the count and the listener are set on every bind, so a recycled view never keeps
        // the previous obituary's id.
        comments.setText(context.getString(R.string.row_comments, RowBinder.num(cursor, "comments")));
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.showComments("OBIT", id);
            }
        });
    }
}
