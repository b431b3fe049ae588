/*
 * Plain data holder for one event with its author, contact details, images and social counts; both
 * timestamps go to DateHelper.tsToDateTime unscaled, since that method turns seconds into
 * milliseconds.
 */
package com.lorrorio.gminy.data.models;

/**
 * An event; eventTs and publTs are in seconds.
 */
public class Event {
    public long id;
    public String title;
    public String abstr;
    public String descr;
    public String addr;
    public String organizer;
    public String email;
    public String phone;
    public long publTs;
    public long eventTs;
    public String author;
    public String editorial;
    public String authorPhoto;
    public Image[] imgs;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
