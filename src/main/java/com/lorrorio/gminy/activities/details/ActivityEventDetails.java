/*
 * Shows one event read from the local database by the event_id extra, using 0 when the extra is
 * absent. Its text views are filled through DetailsViews, and setup stops when
 * DetailsViews.missing returns true for the lookup.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * One event (extra event_id); the date shown is when it takes place.
 */
public class ActivityEventDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        initToolbar();

        Event e = mDb.getEventWithId(getIntent().getLongExtra("event_id", 0));
        if (DetailsViews.missing(this, e)) return;

        DetailsViews.title(this, e.title);
        // DateHelper.tsToDateTime formats eventTs as date and time text.
        DetailsViews.show(this, R.id.details_TV_date, DateHelper.tsToDateTime(e.eventTs));
        DetailsViews.show(this, R.id.details_TV_address, e.addr);
        DetailsViews.show(this, R.id.details_TV_organizer, e.organizer);
        DetailsViews.show(this, R.id.details_TV_abstr, e.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, e.descr);
        DetailsViews.show(this, R.id.details_TV_phone, e.phone);
        DetailsViews.show(this, R.id.details_TV_email, e.email);
    }
}
