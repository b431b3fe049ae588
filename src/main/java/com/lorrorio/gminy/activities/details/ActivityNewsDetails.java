/*
 * Shows one news item from the local database, found by the news_id extra, which is 0 when absent.
 * Its views are filled through DetailsViews, and setup stops when DetailsViews.missing returns
 * true for the lookup.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * One news item (extra news_id).
 */
public class ActivityNewsDetails extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        initToolbar();

        News n = mDb.getNewsWithId(getIntent().getLongExtra("news_id", 0));
        if (DetailsViews.missing(this, n)) return;

        DetailsViews.title(this, n.title);
        // The date shown is the publication timestamp publTs, formatted by DateHelper.
        DetailsViews.show(this, R.id.details_TV_date, DateHelper.tsToDateTime(n.publTs));
        DetailsViews.show(this, R.id.details_TV_abstr, n.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, n.descr);
        DetailsViews.show(this, R.id.details_TV_author, n.author);
        DetailsViews.show(this, R.id.details_TV_editorial, n.editorial);
        DetailsViews.show(this, R.id.details_TV_phone, n.phone);
        DetailsViews.show(this, R.id.details_TV_email, n.email);
    }
}
