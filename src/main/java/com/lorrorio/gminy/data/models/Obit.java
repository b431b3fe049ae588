/*
 * Plain data holder for one obituary; date goes to DateHelper.tsToDateTime unscaled, since that
 * method multiplies by 1000 itself.
 */
package com.lorrorio.gminy.data.models;

/**
 * An obituary; date is in seconds.
 */
public class Obit {
    public long id;
    public String name;
    public String surname;
    public long date;
    public String descr;
    public String photo;
    public int age;
    public int comments;
    public boolean isDeleted;
}
