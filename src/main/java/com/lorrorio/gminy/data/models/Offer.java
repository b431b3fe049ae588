/*
 * Plain data holder for one company offer, carrying the company's name, address and logo next to
 * the offer itself, so one Offer holds everything it shows about its company.
 */
package com.lorrorio.gminy.data.models;

/**
 * A company's offer; cta is the text of its button.
 */
public class Offer {
    public long id;
    public long companyId;
    public String companyName;
    public String companyAddr;
    public String companyLogo;
    public String title;
    public String abstr;
    public String descr;
    public String url;
    public boolean display;
    public boolean leadGenerate;
    public String photo;
    public String file;
    public String terms;
    public String rules;
    public String cta;
    public boolean isDeleted;
}
