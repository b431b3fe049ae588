/*
 * Plain data holder for one news article with its author details, images and social counts, shaped
 * like Event but without the event time, address and organizer.
 */
package com.lorrorio.gminy.data.models;

/**
 * A news item; categoryId is filled only when read from the database.
 */
public class News {
    public long id;
    public long categoryId;
    public String title;
    public String abstr;
    public String descr;
    public long publTs;
    public String author;
    public String editorial;
    public String email;
    public String phone;
    public String authorPhoto;
    public Image[] imgs;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
