/*
 * Adds like and dislike totals to the common answer fields.
 */
package com.lorrorio.gminy.data.responses;

/**
 * The like and dislike counts of a content object.
 */
public class ResponseSocialData extends ResponseBase {
    public int likes;
    public int dislikes;
}
