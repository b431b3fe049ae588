/*
 * Shows one stored radio station: the radio_id row fills the title and texts, then the bar
 * inherited from ActivityBaseRadio gets the station's name and is handed its stream url and
 * station id.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBaseRadio;
import com.lorrorio.gminy.data.models.Radio;

/**
 * One radio station (extra radio_id): its description, and the radio bar set to this station.
 */
public class ActivityRadioDetails extends ActivityBaseRadio {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_details);
        initToolbar();

        Radio r = mDb.getRadioWithId(getIntent().getLongExtra("radio_id", 0));
        // Returning here on a missing station leaves the radio bar untouched, since finish alone
        // does not stop onCreate.
        if (DetailsViews.missing(this, r)) return;

        DetailsViews.title(this, r.name);
        DetailsViews.show(this, R.id.details_TV_abstr, r.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, r.descr);

        // The station's name shows in the bar until its song info arrives.
        mTVSongName.setText(r.name);
        setRadioStation(r.url, r.stationId);
    }
}
