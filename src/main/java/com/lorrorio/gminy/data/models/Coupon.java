/*
 * Plain data holder for one coupon; validTill goes to DateHelper.tsToDateTime as it is, since that
 * method scales seconds to milliseconds itself.
 */
package com.lorrorio.gminy.data.models;

/**
 * A company's coupon; catId is its coupon category, validTill in seconds.
 */
public class Coupon {
    public long id;
    public long catId;
    public long companyId;
    public String companyName;
    public String companyAddr;
    public String title;
    public String descr;
    public String rules;
    public String url;
    public String photo;
    public long validTill;
    public boolean isDeleted;
}
