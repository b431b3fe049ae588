/*
 * Holds one radio station, built either empty or from one database row. The empty constructor
 * leaves every field at its default. The Cursor constructor reads each column by name, so the row
 * must carry _id, station_id, sort_order, imgs_json and the other named columns. isDeleted is
 * never read from the row and stays false.
 */
package com.lorrorio.gminy.data.models;

import android.database.Cursor;

import com.google.gson.Gson;

/**
 * A radio station; stationId is the id its song info is asked under.
 */
public class Radio {
    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String url;
    public int stationId;
    public Image[] imgs;
    public int sortOrder;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;

    public Radio() {
    }

    public Radio(Cursor c) {
        // The row's _id column fills id.
        id = c.getLong(c.getColumnIndex("_id"));
        name = c.getString(c.getColumnIndex("name"));
        abstr = c.getString(c.getColumnIndex("abstr"));
        descr = c.getString(c.getColumnIndex("descr"));
        url = c.getString(c.getColumnIndex("url"));
        stationId = c.getInt(c.getColumnIndex("station_id"));
        // The images sit as one JSON array in a single text column and Gson parses them back into
        // Image holders; a null column yields null imgs.
        imgs = new Gson().fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
        sortOrder = c.getInt(c.getColumnIndex("sort_order"));
        likes = c.getInt(c.getColumnIndex("likes"));
        dislikes = c.getInt(c.getColumnIndex("dislikes"));
        comments = c.getInt(c.getColumnIndex("comments"));
    }
}
