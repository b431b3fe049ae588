/*
 * Binds poll rows and decides, row by row, whether the poll is open and whether the user filled
 * it. Those two facts choose the date line, the subtitle and the results button. The results
 * button calls showPollResults on the polls activity with the row id captured at bind time. The
 * shared social buttons use object type POLL.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * Rows of the polls table: name, open or closed state, and for a filled poll a button to its
 * results (a click on a filled open poll only says it was filled).
 */
public class PollsListAdapter extends ResourceCursorAdapter {
    private final ActivityPollsList mList;

    public PollsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityPollsList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // Stored in seconds. It is multiplied by 1000 below before being compared with
        // System.currentTimeMillis().
        long activeTill = cursor.getLong(cursor.getColumnIndexOrThrow("active_till"));
        // Only exactly 1 counts as filled. Any other value hides both the subtitle and the results
        // button.
        boolean filled = RowBinder.num(cursor, "filled") == 1;

        // Example for the date line below: with active 1 and active_till 100, the poll shows as
        // open while the clock reads 100000 ms or less, equal included. After that, or with any
        // other active value, the closed text is shown.
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        // Open as ActivityPollsList counts it: active and activeTill (seconds) not passed.
        if (RowBinder.num(cursor, "active") == 1 && activeTill * 1000L >= System.currentTimeMillis())
            RowBinder.text(view, R.id.item_TV_date, context.getString(R.string.row_poll_active_till, DateHelper.tsToDateTime(activeTill)));
        else
            RowBinder.text(view, R.id.item_TV_date, context.getString(R.string.row_poll_closed));
        // Set on every bind, because a recycled row may have shown a filled poll before.
        view.findViewById(R.id.item_TV_subtitle).setVisibility(filled ? View.VISIBLE : View.GONE);

        View results = view.findViewById(R.id.item_btn_results);
        // Shown only for filled polls. GONE removes its space otherwise.
        results.setVisibility(filled ? View.VISIBLE : View.GONE);
        results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.showPollResults(id);
            }
        });

        RowBinder.visited(view, cursor);
        RowBinder.social(view, cursor, mList, "POLL");
    }
}
