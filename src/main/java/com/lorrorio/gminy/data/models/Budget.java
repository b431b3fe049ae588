/*
 * Plain public-field holder for one budget and its projects. It has no behavior, so other code
 * fills and reads every field directly.
 */
package com.lorrorio.gminy.data.models;

/**
 * A participatory budget with its projects; status 2 means the winners are known.
 */
public class Budget {
    public long id;
    public String name;
    public String terms;
    public int maxVotes;
    public String rules;
    public boolean enabled;
    public String lastsTill;
    public long lastsTillTs;
    public String descr;
    public int status;
    public BudgetProject[] projects;
    public boolean isDeleted;
}
