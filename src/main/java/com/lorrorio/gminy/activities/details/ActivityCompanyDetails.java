/*
 * Shows one company from the local database. Below the details are buttons to its coupons, offers
 * and files lists, each visible only when the database holds such items for the company. Every
 * button opens its list screen with the company id under company_id.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Document;

/**
 * One company (extra id), with buttons to its coupons, offers and files where it has any.
 */
public class ActivityCompanyDetails extends ActivityBase {

    private long mCompanyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);
        initToolbar();

        // The id is 0 when the extra is absent. The same id is used for the details, the three
        // checks and the buttons' extras.
        mCompanyId = getIntent().getLongExtra("id", 0);
        Company c = mDb.getCompanyWithId(mCompanyId);
        if (DetailsViews.missing(this, c)) return;

        DetailsViews.title(this, c.name);
        DetailsViews.show(this, R.id.details_TV_abstr, c.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, c.descr);
        DetailsViews.show(this, R.id.details_TV_address, c.addr);
        DetailsViews.show(this, R.id.details_TV_phone, c.phone);
        DetailsViews.show(this, R.id.details_TV_email, c.email);
        DetailsViews.show(this, R.id.details_TV_web, c.web);

        Document[] docs = mDb.getCompanyDocs(mCompanyId);
        initButton(R.id.details_btn_coupons, mDb.hasCompanyCoupons(mCompanyId), ActivityCouponsList.class);
        initButton(R.id.details_btn_offers, mDb.hasCompanyOffers(mCompanyId), ActivityCompanyOffersList.class);
        // A null document array and an empty one both hide the files button.
        initButton(R.id.details_btn_files, docs != null && docs.length > 0, ActivityCompanyFilesList.class);
    }

    // Each list screen reads the company under company_id.
    private void initButton(int viewId, boolean shown, final Class<?> listClass) {
        View btn = findViewById(viewId);
        // Uses GONE rather than INVISIBLE, so a hidden button takes no space. The listener is set
        // either way, but a gone view cannot be clicked.
        btn.setVisibility(shown ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityCompanyDetails.this, listClass);
                intent.putExtra("company_id", mCompanyId);
                startActivity(intent);
            }
        });
    }
}
