/*
 * Checks coupon redeeming. Signed out, nothing is queued. With a refused PIN the message is shown,
 * the button stays enabled and the coupon stays stored. With an accepted PIN the coupon is deleted
 * and the redeem form is hidden. A company with one coupon is stored under module 8, and the
 * coupons list is opened by company_id. Each click only queues work, which ConnectionWork.runAll
 * sends to the server started in the test.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.Screens;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest {

    private ApiStandIn mApi;

    @After
    public void tearDown() {
        // Stops the server the test started in its body.
        mApi.stop();
    }

    @Test
    public void redeemNeedsSignInAndTheSellersPin() {
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
        db().storeCompanies(json(Company[].class, "[{id:8001,name:'Piekarnia Kłos',coupons:[{id:9001,"
                + "title:'Drożdżówka gratis',rules:'Jeden kupon na osobę dziennie.',validTill:1893456000}]}]"), 8, 0);
        // The coupons list is opened by company_id rather than module_id, and row 0 is the only
        // coupon.
        Activity a = openRow(ActivityCouponsList.class, new Intent().putExtra("company_id", 8001L), 0, ActivityCouponDetails.class);
        assertEquals("Drożdżówka gratis", text(a, R.id.toolbar_TV_title));
        assertEquals("Piekarnia Kłos", text(a, R.id.details_TV_company));
        View redeem = a.findViewById(R.id.details_btn_redeem);

        // signed out: nothing is sent
        type(a, R.id.details_ET_pin, "1234");
        // A PIN is already typed, so the only missing requirement for this click is the sign-in.
        redeem.performClick();
        assertEquals("Zaloguj się, aby skorzystać z tej funkcji", message(a));
        assertFalse(queued(ConnectionService.ACTION_SEND_COUPON));

        Screens.signIn("jan.kowalski@example.pl", "Wisnia2024");
        // The server started in mApi refuses 0000 and accepts 1234, as the two rounds below show.
        type(a, R.id.details_ET_pin, "0000");
        redeem.performClick();
        ConnectionWork.runAll();
        // A refused PIN leaves the button enabled and the coupon stored, so the user can try
        // again.
        assertEquals("Nieprawidłowy PIN", message(a));
        assertTrue(redeem.isEnabled());
        assertTrue(db().couponExists(9001));

        type(a, R.id.details_ET_pin, "1234");
        redeem.performClick();
        ConnectionWork.runAll();
        assertEquals("Kupon został wykorzystany", message(a));
        // After a successful redeem, the whole redeem layout is hidden, not only the button.
        assertEquals(View.GONE, a.findViewById(R.id.details_lay_redeem).getVisibility());
        assertFalse(db().couponExists(9001));
    }
}
