/*
 * Adds one comment, readable only through getComment, and a ts value to the common answer fields.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

/**
 * The answer with one created or liked comment.
 */
public class ResponseComment extends ResponseBase {
    public long ts;
    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
