/*
 * Shows one stored report from the report_id extra: its date, address, author and text, then an
 * answer block whose lines each disappear when empty, so an unanswered report shows only the
 * user's part.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * One user's report (extra report_id) with the office's answer once there is one.
 */
public class ActivityReportDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        initToolbar();

        Report r = mDb.getReportWithId(getIntent().getLongExtra("report_id", 0));
        if (DetailsViews.missing(this, r)) return;

        DetailsViews.title(this, r.name);
        // createdAt is a timestamp that DateHelper turns into date and time text.
        DetailsViews.show(this, R.id.details_TV_date, DateHelper.tsToDateTime(r.createdAt));
        DetailsViews.show(this, R.id.details_TV_address, r.address);
        DetailsViews.show(this, R.id.details_TV_author, r.author);
        DetailsViews.show(this, R.id.details_TV_descr, r.descr);
        // The answer block: who answered, when, and what.
        DetailsViews.show(this, R.id.details_TV_answered, r.answeredAt > 0
                ? getString(R.string.details_report_answered, DateHelper.tsToDateTime(r.answeredAt)) : null);
        // An answeredAt of 0 or less gives null above, which show hides just like an empty string;
        // the admin and comment lines hide the same way when empty.
        DetailsViews.show(this, R.id.details_TV_admin, r.admin);
        DetailsViews.show(this, R.id.details_TV_admin_comment, r.adminComment);
    }
}
