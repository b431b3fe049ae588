/*
 * Plain data holder for a downloadable document listed under a person or a place.
 */
package com.lorrorio.gminy.data.models;

/**
 * A document attached to an item; type is the file extension.
 */
public class Document {
    public long id;
    public String name;
    public String type;
    public String url;
}
