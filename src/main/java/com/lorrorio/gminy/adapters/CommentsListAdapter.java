/*
 * Binds comment rows and wires their action buttons back to the comments activity. Like, dislike
 * and report clicks go through mList.checkSignedIn() first and do nothing when it returns false.
 * Remove calls removeComment directly, because that button is only visible on the signed-in user's
 * own comments. The row id is read once per bind and captured by every listener, so each recycled
 * view gets fresh listeners for the row it now shows.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ResourceCursorAdapter;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;

/**
 * Rows of the comments table: author, date and text, like and dislike counts, report, and remove
 * for the signed-in user's own comments.
 */
public class CommentsListAdapter extends ResourceCursorAdapter {
    /**
     * Receives every click callback from every row of this adapter.
     */
    private final ActivityCommentsList mList;

    public CommentsListAdapter(Context context, int layout, Cursor c, boolean autoRequery, ActivityCommentsList list) {
        super(context, layout, c, autoRequery);
        mList = list;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Captured as final by the listeners below. Reading the cursor inside onClick instead
        // would give whatever row the cursor sits on at click time.
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        RowBinder.text(view, R.id.comment_TV_author, RowBinder.str(cursor, "author"));
        RowBinder.text(view, R.id.comment_TV_date, RowBinder.str(cursor, "created_at_string"));
        RowBinder.text(view, R.id.comment_TV_text, RowBinder.str(cursor, "text"));

        Button like = view.findViewById(R.id.comment_btn_like);
        like.setText(context.getString(R.string.row_like, RowBinder.num(cursor, "likes")));
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.checkSignedIn()) mList.likeDislikeComment(id, true);
            }
        });

        Button dislike = view.findViewById(R.id.comment_btn_dislike);
        dislike.setText(context.getString(R.string.row_dislike, RowBinder.num(cursor, "dislikes")));
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.checkSignedIn()) mList.likeDislikeComment(id, false);
            }
        });

        view.findViewById(R.id.comment_btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.checkSignedIn()) mList.reportComment(id);
            }
        });

        // user_id is stored at sign-in.
        long userId = PreferenceManager.getDefaultSharedPreferences(context).getLong("user_id", -1);
        // Both tests are needed. isSignedIn() keeps the button hidden while signed out, even if a
        // user_id value is still stored. When no user_id is stored, the comparison uses the -1
        // default.
        boolean own = mList.isSignedIn() && cursor.getLong(cursor.getColumnIndexOrThrow("user_id")) == userId;
        View remove = view.findViewById(R.id.comment_btn_remove);
        // Set on every bind, because a recycled view may have shown an own comment before. GONE
        // removes the button's space from the row.
        remove.setVisibility(own ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No sign-in check here, since the button is hidden on every comment that isn't
                // the user's own. The comment_remove_question string id is passed along with the
                // comment id.
                mList.removeComment(id, R.string.comment_remove_question);
            }
        });
    }
}
