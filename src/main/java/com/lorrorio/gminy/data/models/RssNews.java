/*
 * Plain data holder for one RSS news item; publTs holds the numeric time and publTsString a text
 * form of it.
 */
package com.lorrorio.gminy.data.models;

/**
 * A news item of an RSS category; publTsString is filled from the database.
 */
public class RssNews {
    public long id;
    public String title;
    public String descr;
    public long publTs;
    public String publTsString;
    public String editorial;
    public String url;
}
