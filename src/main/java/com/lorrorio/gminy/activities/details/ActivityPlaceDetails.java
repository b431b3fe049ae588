/*
 * Shows one stored place the same way as the other details screens: the place_id extra selects the
 * row, DetailsViews.missing ends the screen when there is none, and the name titles the toolbar.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Place;

/**
 * One place of the places module (extra place_id).
 */
public class ActivityPlaceDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);
        initToolbar();

        Place p = mDb.getPlaceWithId(getIntent().getLongExtra("place_id", 0));
        if (DetailsViews.missing(this, p)) return;

        // Each field below is hidden when empty, so a place with no web address shows no web line
        // at all.
        DetailsViews.title(this, p.name);
        DetailsViews.show(this, R.id.details_TV_abstr, p.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, p.descr);
        DetailsViews.show(this, R.id.details_TV_address, p.addr);
        DetailsViews.show(this, R.id.details_TV_phone, p.phone);
        DetailsViews.show(this, R.id.details_TV_email, p.email);
        DetailsViews.show(this, R.id.details_TV_web, p.web);
    }
}
