/*
 * Plain data holder for one place entry, nesting SocialMedia, Image and Document arrays; unlike
 * Person it has no sortOrder field.
 */
package com.lorrorio.gminy.data.models;

/**
 * A place entry (places module).
 */
public class Place {
    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String phone;
    public String email;
    public String addr;
    public String web;
    public SocialMedia[] socialMedia;
    public Image[] imgs;
    public Document[] docs;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
