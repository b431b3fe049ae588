/*
 * Immutable name and value pair that Downloader turns into form fields; a null value becomes a
 * bare name in a urlencoded POST and an empty part in a multipart one.
 */
package com.lorrorio.gminy.utils;

/**
 * One form field of a request: a name and its value (the value may be null).
 */
public class NameValuePair {

    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
