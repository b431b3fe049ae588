/*
 * Adds the array of RSS news, rssnews, to the common answer fields.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.RssNews;

/**
 * The news of an RSS category.
 */
public class ResponseNewsroomContents extends ResponseBase {
    public RssNews[] rssnews;
}
