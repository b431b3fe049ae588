/*
 * Reuses the category row layout for coupon categories. It shows the title from the title column,
 * hides the subtitle view, and shows an unread badge of items minus read_items (for example 5 and
 * 5 give 0, so the badge is hidden).
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;

/**
 * Rows of the coupon_categories table (category row layout): title and the count of coupons not
 * read yet.
 */
public class CouponCategoriesListAdapter extends ResourceCursorAdapter {

    public CouponCategoriesListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "title"));
        // Nothing fills the subtitle here. Hiding it on every bind keeps recycled rows consistent.
        view.findViewById(R.id.item_TV_subtitle).setVisibility(View.GONE);
        RowBinder.badge(view.findViewById(R.id.item_TV_badge),
                RowBinder.num(cursor, "items") - RowBinder.num(cursor, "read_items"));
    }
}
