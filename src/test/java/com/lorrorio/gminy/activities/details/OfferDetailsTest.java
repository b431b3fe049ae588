/*
 * Checks the offer details screen. Opening it queues a view report. The lead form's refusal by the
 * server keeps the form, and a successful send hides it. An offer without leadGenerate shows no
 * form. Offers of two companies are stored under module 10, and each is opened through the company
 * offers list by company_id. The server started in mApi records what it receives, and recorded
 * returns those bodies by endpoint name.
 */
package com.lorrorio.gminy.activities.details;

import static com.lorrorio.gminy.activities.common.Screens.message;
import static com.lorrorio.gminy.activities.common.Screens.queued;
import static com.lorrorio.gminy.activities.details.Details.db;
import static com.lorrorio.gminy.activities.details.Details.json;
import static com.lorrorio.gminy.activities.details.Details.openRow;
import static com.lorrorio.gminy.activities.details.Details.text;
import static com.lorrorio.gminy.activities.details.Details.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest {

    private ApiStandIn mApi;

    @After
    public void tearDown() {
        mApi.stop();
    }

    @Test
    public void openingReportsTheViewAndTheFormSendsALead() {
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
        db().storeOffers(json(Offer[].class, "[{id:9501,companyId:8001,title:'Catering na uroczystości',display:true,"
                + "leadGenerate:true,terms:'Dla mieszkańców gminy.',rules:'Kontakt w 2 dni.'},"
                + "{id:9502,companyId:8002,title:'Przegląd przed zimą',display:true}]"), 10, 0);
        // Row 0 of company 8001's offers is 9501, the only offer of that company.
        Activity a = openRow(ActivityCompanyOffersList.class, new Intent().putExtra("company_id", 8001L), 0, ActivityOfferDetails.class);
        assertEquals("Catering na uroczystości", text(a, R.id.toolbar_TV_title));
        assertEquals("Dla mieszkańców gminy.", text(a, R.id.details_TV_terms));
        assertEquals("Kontakt w 2 dni.", text(a, R.id.details_TV_rules));
        // The view report is only queued by opening; the first runAll below sends it.
        assertTrue(queued(ConnectionService.ACTION_SEND_VIEW_OFFER));

        // the server's refusal of an empty form is shown and the form stays
        a.findViewById(R.id.details_btn_send_lead).performClick();
        ConnectionWork.runAll();
        // Exactly one view is recorded, so the report went out once and the lead click did not
        // send another.
        assertEquals(1, mApi.recorded("offerViews").size());
        assertEquals("Podaj imię oraz e-mail lub telefon", message(a));

        type(a, R.id.details_ET_name, "Jan");
        type(a, R.id.details_ET_phone, "600100200");
        // Only a name and a phone are filled, which the server accepts in place of an e-mail.
        a.findViewById(R.id.details_btn_send_lead).performClick();
        ConnectionWork.runAll();
        assertEquals("Zapytanie zostało wysłane", message(a));
        // On success the whole lead layout is hidden, not only the button.
        assertEquals(View.GONE, a.findViewById(R.id.details_lay_lead).getVisibility());
        // Index 0 holds the accepted lead, so the refused empty form does not appear in this
        // record.
        List<JsonObject> leads = mApi.recorded("leads");
        assertEquals("Jan", leads.get(0).get("name").getAsString());
        assertEquals("600100200", leads.get(0).get("phone").getAsString());

        // an offer that takes no leads has no form
        Activity noLeads = openRow(ActivityCompanyOffersList.class, new Intent().putExtra("company_id", 8002L), 0, ActivityOfferDetails.class);
        // Offer 9502 has no leadGenerate, so its lead layout is gone from the start.
        assertEquals(View.GONE, noLeads.findViewById(R.id.details_lay_lead).getVisibility());
    }
}
