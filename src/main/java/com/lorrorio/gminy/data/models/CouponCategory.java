/*
 * Groups coupons under one category; items is its own field, and nothing here ties it to
 * coupons.length.
 */
package com.lorrorio.gminy.data.models;

/**
 * A coupon category with its coupons.
 */
public class CouponCategory {
    public long id;
    public String title;
    public String thumb;
    public int items;
    public Coupon[] coupons;
    public boolean isDeleted;
}
