/*
 * Binds one cursor row per budget project into the row layout through the shared RowBinder
 * helpers. It fills the title, the vote line and the subtitle, then attaches like, dislike and
 * comments buttons that call back into the owning social list with object type BUDGETPROJECT and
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
 * Rows of the budget_projects table: name, votes and abstract.
 */
public class BudgetProjectsListAdapter extends ResourceCursorAdapter {
    /**
     * Target of the like, dislike and comments clicks that RowBinder.social wires on every row.
     */
    private final ActivitySocialList mList;

    public BudgetProjectsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivitySocialList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "name"));
        // The votes column is read as an int and placed into the budget_project_votes string. A
        // cursor without this column throws, because RowBinder looks columns up with
        // getColumnIndexOrThrow.
        RowBinder.text(view, R.id.item_TV_date, context.getString(R.string.budget_project_votes, RowBinder.num(cursor, "votes")));
        RowBinder.text(view, R.id.item_TV_subtitle, RowBinder.str(cursor, "abstr"));
        RowBinder.social(view, cursor, mList, "BUDGETPROJECT");
    }
}
