/*
 * Plain data holder for one person entry; sortOrder gives the position among people, and
 * socialMedia and docs nest SocialMedia and Document holders.
 */
package com.lorrorio.gminy.data.models;

/**
 * A person entry (people module).
 */
public class Person {
    public long id;
    public String name;
    public String surname;
    public String function;
    public String quote;
    public String descr;
    public String phone;
    public String email;
    public String img;
    public SocialMedia[] socialMedia;
    public Document[] docs;
    public int likes;
    public int dislikes;
    public int comments;
    public int sortOrder;
    public boolean isDeleted;
}
