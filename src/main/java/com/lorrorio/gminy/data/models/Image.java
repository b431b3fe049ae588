/*
 * Wraps a single image URL; items carry these as arrays such as imgs.
 */
package com.lorrorio.gminy.data.models;

/**
 * An image of an item.
 */
public class Image {
    public String url;
}
