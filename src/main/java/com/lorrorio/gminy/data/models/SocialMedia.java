/*
 * Holds one link from a person or place to a social service.
 */
package com.lorrorio.gminy.data.models;

/**
 * A social media link of an item; type names the service.
 */
public class SocialMedia {
    public String type;
    public String url;
}
