/*
 * Public-field holder for one comment with its author, counts and deletion flag. It contains no
 * logic.
 */
package com.lorrorio.gminy.data.models;

/**
 * A comment on a content object; createdAt is in seconds.
 */
public class Comment {
    public long id;
    public String text;
    public String author;
    public long createdAt;
    public long userId;
    public int likes;
    public int dislikes;
    public boolean isDeleted;
}
