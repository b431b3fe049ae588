/*
 * Plain data holder for one user report, with its spot as lat and lon, a photo and thumbnail, and
 * the office's reply; status is a bare int code that nothing here interprets.
 */
package com.lorrorio.gminy.data.models;

/**
 * A report sent by a user, with the office's answer; times are in seconds.
 */
public class Report {
    public long id;
    public String address;
    public double lat;
    public double lon;
    public String author;
    public String name;
    public String descr;
    public String adminComment;
    public String photo;
    public String thumbnail;
    public int status;
    public String admin;
    public String editorial;
    public long answeredAt;
    public long createdAt;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
