/*
 * Binds coupon rows with title, company name and a formatted validity date, and bolds the title
 * until the row is visited. It holds no list reference and wires no buttons.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * Rows of the company_coupons table: title, company and the date the coupon is valid till.
 */
public class CouponsListAdapter extends ResourceCursorAdapter {

    public CouponsListAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowBinder.text(view, R.id.item_TV_title, RowBinder.str(cursor, "title"));
        RowBinder.text(view, R.id.item_TV_company, RowBinder.str(cursor, "company_name"));
        // valid_till is read as a raw long and formatted by DateHelper.tsToDateTime into the
        // row_valid_till string. Several other lists instead read a ready-made *_string column.
        long validTill = cursor.getLong(cursor.getColumnIndexOrThrow("valid_till"));
        RowBinder.text(view, R.id.item_TV_date,
                context.getString(R.string.row_valid_till, DateHelper.tsToDateTime(validTill)));
        RowBinder.visited(view, cursor);
    }
}
