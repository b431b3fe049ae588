/*
 * Adds the comment list and a ts value to the common answer fields.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

/**
 * The comments of an object newer than the asked ts.
 */
public class ResponseComments extends ResponseBase {
    public Comment[] comments;
    public long ts;
}
