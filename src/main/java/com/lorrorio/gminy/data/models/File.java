/*
 * Plain data holder for one file entry; its simple name matches java.io.File, which Downloader
 * imports, so code using both needs a full name.
 */
package com.lorrorio.gminy.data.models;

/**
 * A file entry (files module); type is the file extension.
 */
public class File {
    public long id;
    public String url;
    public String type;
    public String title;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
