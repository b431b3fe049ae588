/*
 * Plain data holder for one text entry with its title, body and social counts.
 */
package com.lorrorio.gminy.data.models;

/**
 * A text entry (text module).
 */
public class Text {
    public long id;
    public String title;
    public String text;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
