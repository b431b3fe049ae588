/*
 * Checks that a company's details screen shows its coupon, offer and file buttons only when it has
 * such items, and that each button starts the matching list for that company. Two companies are
 * stored under module 8. The first has one document, one coupon and one offer with display set.
 * The second has no documents and only an offer without display. Both screens are reached through
 * Details.openRow from the companies list.
 */
package com.lorrorio.gminy.activities.details;

import static com.lorrorio.gminy.activities.details.Details.db;
import static com.lorrorio.gminy.activities.details.Details.json;
import static com.lorrorio.gminy.activities.details.Details.openRow;
import static com.lorrorio.gminy.activities.details.Details.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsTest {

    @Test
    public void buttonsLeadToTheCompanysCouponsOffersAndFilesWhereItHasThem() {
        // Clearing queued work keeps intents from other tests out of this one.
        ConnectionWork.clear();
        db().storeCompanies(json(Company[].class, "[{id:8001,name:'Piekarnia Kłos',addr:'ul. Główna 12',"
                + "docs:[{id:1,name:'Cennik',type:'pdf',url:'http://x/c.pdf'}],coupons:[{id:9001,title:'Drożdżówka'}],"
                + "offers:[{id:9501,title:'Catering',display:true}]},"
                // an offer that is not displayed does not count
                + "{id:8002,name:'Warsztat u Marka',docs:[],offers:[{id:9502,title:'Ukryta'}]}]"), 8, 0);
        Activity a = openRow(ActivityCompaniesList.class, new Intent().putExtra("module_id", 8L), 0, ActivityCompanyDetails.class);
        assertEquals("Piekarnia Kłos", text(a, R.id.toolbar_TV_title));
        assertEquals("ul. Główna 12", text(a, R.id.details_TV_address));
        // The two arrays are paired by index, so button i must lead to lists[i]; a new button
        // needs its list at the same position.
        int[] buttons = {R.id.details_btn_coupons, R.id.details_btn_offers, R.id.details_btn_files};
        Class<?>[] lists = {ActivityCouponsList.class, ActivityCompanyOffersList.class, ActivityCompanyFilesList.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent from Robolectric's record, so each loop
            // pass sees only the intent its own click started.
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(lists[i].getName(), opened.getComponent().getClassName());
            // Each list gets the company's id, 8001, not the module id.
            assertEquals(8001L, opened.getLongExtra("company_id", 0));
        }

        // Row 1 is the second company, which has no coupons, no documents and only an undisplayed
        // offer, so all three buttons must be gone.
        Activity none = openRow(ActivityCompaniesList.class, new Intent().putExtra("module_id", 8L), 1, ActivityCompanyDetails.class);
        for (int id : buttons)
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
    }
}
