/*
 * The councils arrive one level down, under data.councils, not at the top level.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Council;

/**
 * The unit's data with its councils.
 */
public class ResponseCouncils extends ResponseBase {
    public Data data;

    public static class Data {
        public Council[] councils;
    }
}
