/*
 * Shows the comments of one object and lets a signed-in user add one. Loading, sending and the
 * list's cursor come from ActivityAbstractCommentsList. This screen supplies the layout, the row
 * adapter and the texts of its messages. When a send succeeds, the override of commentAddSuccess
 * empties the input field before handing on to the parent.
 */
package com.lorrorio.gminy.activities.common;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.CommentsListAdapter;

/**
 * The comments of one object (extras object_id, object_type), with a field to add one.
 */
public class ActivityCommentsList extends ActivityAbstractCommentsList {
    private EditText mETComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.comments);

        mETComment = findViewById(R.id.comments_ET_text);
        findViewById(R.id.comments_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mETComment.getText().toString().trim();
                // Blank or whitespace-only text is dropped without a message. checkSignedIn runs
                // only when there is text, so the sign-in reminder appears only when there is
                // something to send.
                if (!TextUtils.isEmpty(text) && checkSignedIn()) {
                    // The server names the author after the signed-in user.
                    sendComment(text, null);
                }
            }
        });
    }

    @Override
    protected void commentAddSuccess() {
        mETComment.setText("");
        super.commentAddSuccess();
    }

    @Override
    protected ResourceCursorAdapter getCursorAdapter(Cursor pCursor) {
        return new CommentsListAdapter(this, R.layout.list_item_comment, pCursor, false, this);
    }

    @Override
    protected void showCommentReportedMessage() {
        showMessage(R.string.comment_reported);
    }

    @Override
    protected void showCommentRemovedMessage() {
        showMessage(R.string.comment_removed);
    }
}
