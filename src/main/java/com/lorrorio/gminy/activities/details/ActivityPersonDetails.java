/*
 * Shows one stored person. The person_id extra picks the row from mDb, and a missing row closes
 * the screen. Otherwise the toolbar gets name and surname, and each other field goes through
 * DetailsViews.show, which hides it when empty.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Person;

/**
 * One person of the people module (extra person_id).
 */
public class ActivityPersonDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_details);
        initToolbar();

        // An absent extra asks mDb for id 0.
        Person p = mDb.getPersonWithId(getIntent().getLongExtra("person_id", 0));
        if (DetailsViews.missing(this, p)) return;

        DetailsViews.title(this, p.name + " " + p.surname);
        DetailsViews.show(this, R.id.details_TV_function, p.function);
        DetailsViews.show(this, R.id.details_TV_quote, p.quote);
        DetailsViews.show(this, R.id.details_TV_descr, p.descr);
        DetailsViews.show(this, R.id.details_TV_phone, p.phone);
        DetailsViews.show(this, R.id.details_TV_email, p.email);
    }
}
