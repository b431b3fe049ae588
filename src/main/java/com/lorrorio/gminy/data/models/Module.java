/*
 * Plain data holder for one main menu module; equals and hashCode use id only, so a refreshed copy
 * with new counts still matches the old one in sets and maps.
 */
package com.lorrorio.gminy.data.models;

/**
 * A module of the main menu; equal by id.
 */
public class Module {
    public long id;
    public String name;
    public String color;
    public String icon;
    public String type;
    public String childrenType;
    public int items;
    public int readItems;
    public int sortOrder;
    public int unread;
    public int councilModule;
    public int councilId;
    public boolean isDeleted;

    @Override
    public boolean equals(Object o) {
        return o instanceof Module && ((Module) o).id == id;
    }

    @Override
    public int hashCode() {
        // Same fold of the 64-bit id as Long.hashCode, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
