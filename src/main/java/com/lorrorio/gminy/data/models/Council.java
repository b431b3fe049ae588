/*
 * Data holder for one council as the API describes it, with a push topic per platform; identity
 * rests on id alone, so copies with different names still compare equal.
 */
package com.lorrorio.gminy.data.models;

/**
 * A council of the unit, with its push topics; equal by id.
 */
public class Council {
    public long id;
    public String name;
    public String slug;
    public String unitSlug;
    public String fcmAndroid;
    public String fcmIos;

    @Override
    public boolean equals(Object o) {
        return o instanceof Council && ((Council) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
