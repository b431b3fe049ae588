/*
 * Fields only, with no behavior. Any field left unset keeps Java's default of 0, false or null.
 */
package com.lorrorio.gminy.data.models;

/**
 * A category of a module's contents, as the API sends it.
 */
public class Category {
    public long id;
    public String name;
    public String subtitle;
    public String thumb;
    public int items;
    public int sortOrder;
    public String childrenType;
    public boolean isDeleted;
}
