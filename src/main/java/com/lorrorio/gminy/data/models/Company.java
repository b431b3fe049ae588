/*
 * Plain data holder for one company: contact fields, and social media, documents, offers and
 * coupons as nested arrays. It also carries like, dislike and comment counts and three display
 * values. With no constructor or methods, each array stays null until code assigns it.
 */
package com.lorrorio.gminy.data.models;

/**
 * A company with its offers, coupons and documents.
 */
public class Company {
    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String phone;
    public String email;
    public String addr;
    public String web;
    public String logo;
    public SocialMedia[] socialMedia;
    public Document[] docs;
    public int likes;
    public int dislikes;
    public int comments;
    public int couponsDisplayAppValue;
    public int docsDisplayAppValue;
    public int offersDisplayAppValue;
    public Offer[] offers;
    public Coupon[] coupons;
    public boolean isDeleted;
}
