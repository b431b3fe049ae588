/*
 * Plain data holder for one budget project, linked to its budget through budgetId, with images and
 * social counts. It has no behavior of its own.
 */
package com.lorrorio.gminy.data.models;

/**
 * A project of a participatory budget.
 */
public class BudgetProject {
    public long id;
    public long budgetId;
    public String name;
    public String abstr;
    public String descr;
    public String author;
    public String email;
    public String phone;
    public boolean winner;
    public int votes;
    public String editorial;
    public String authorPhoto;
    public Image[] imgs;
    public int likes;
    public int dislikes;
    public int comments;
    public boolean isDeleted;
}
