/*
 * Static helpers that every list adapter in this package calls from bindView. str and num look a
 * column up by name and throw IllegalArgumentException when the cursor lacks it. text, visited and
 * badge each set one view, and social wires the three buttons of a social row to an
 * ActivitySocialList. They must run on every bind, because they both set and reset state on
 * recycled row views.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivitySocialList;

/**
 * Row binding shared by the list adapters.
 */
final class RowBinder {

    /**
     * Private, so the class is never instantiated.
     */
    private RowBinder() {
    }

    static String str(Cursor c, String column) {
        // A SQL NULL comes back as null, and TextView shows empty text for it.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static void text(View row, int viewId, String text) {
        ((TextView) row.findViewById(viewId)).setText(text);
    }

    // Rows not opened yet have a bold title.
    static void visited(View row, Cursor c) {
        TextView title = row.findViewById(R.id.item_TV_title);
        // Example: visited 0 gives BOLD, while visited 1 or more gives NORMAL. Both branches set a
        // style, so a recycled title never keeps the previous row's weight.
        title.setTypeface(null, num(c, "visited") > 0 ? Typeface.NORMAL : Typeface.BOLD);
    }

    // The badge shows a positive count and is hidden otherwise.
    static void badge(TextView badge, int count) {
        // The text is set even when the badge is hidden; for example, count 0 sets the text 0 and
        // visibility GONE.
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Like, dislike and comments buttons of a row, with the row's counts on them.
     */
    static void social(View row, Cursor c, final ActivitySocialList list, final String objectType) {
        Context context = row.getContext();
        // Read once and captured, together with objectType, by all three listeners, so a later
        // cursor move doesn't change what a click refers to.
        final long id = c.getLong(c.getColumnIndexOrThrow("_id"));

        Button like = row.findViewById(R.id.item_btn_like);
        like.setText(context.getString(R.string.row_like, num(c, "likes")));
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with no sign-in check, unlike the comment buttons in CommentsListAdapter.
                list.likeDislikeContent(objectType, id, true);
            }
        });

        Button dislike = row.findViewById(R.id.item_btn_dislike);
        dislike.setText(context.getString(R.string.row_dislike, num(c, "dislikes")));
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.likeDislikeContent(objectType, id, false);
            }
        });

        Button comments = row.findViewById(R.id.item_btn_comments);
        comments.setText(context.getString(R.string.row_comments, num(c, "comments")));
        comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.showComments(objectType, id);
            }
        });
    }
}
