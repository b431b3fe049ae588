/*
 * Read-only holder of a company id and its three display values. The fields are private, with
 * getters but no setters or constructor. Nothing in this class sets them, so unless they are
 * filled from outside, every getter returns 0.
 */
package com.lorrorio.gminy.data.models;

/**
 * The counts a company shows on its coupons, documents and offers buttons.
 */
public class CompanyCounters {
    private long id;
    private int couponsDisplayAppValue;
    private int docsDisplayAppValue;
    private int offersDisplayAppValue;

    public long getId() {
        return id;
    }

    public int getCouponsDisplayAppValue() {
        return couponsDisplayAppValue;
    }

    public int getDocsDisplayAppValue() {
        return docsDisplayAppValue;
    }

    public int getOffersDisplayAppValue() {
        return offersDisplayAppValue;
    }
}
