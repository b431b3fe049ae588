/*
 * Read-only id and item count; this class has getters only and no setters.
 */
package com.lorrorio.gminy.data.models;

/**
 * The item count of a module or category.
 */
public class Counter {
    private long id;
    private int items;

    public long getId() {
        return id;
    }

    public int getItems() {
        return items;
    }
}
