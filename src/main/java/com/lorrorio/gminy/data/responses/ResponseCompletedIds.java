/*
 * data holds boxed Long ids, so single entries can be null.
 */
package com.lorrorio.gminy.data.responses;

/**
 * The ids of the polls filled or budget projects voted by the user.
 */
public class ResponseCompletedIds extends ResponseBase {
    public Long[] data;
}
