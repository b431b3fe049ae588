/*
 * Shows one stored coupon and redeems it with a PIN through ConnectionService. redeem() disables
 * the button and shows the wheel. The RESULT_SEND_COUPON broadcast is received only while the
 * screen is resumed. On success it removes the coupon from the database and hides the redeem form;
 * on failure it enables the button again and shows the error.
 */
package com.lorrorio.gminy.activities.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.DateHelper;

/**
 * One coupon (extra coupon_id). The seller's PIN redeems it; the service needs the user's token.
 */
public class ActivityCouponDetails extends ActivityBase {

    private long mCouponId;
    private EditText mETPin;
    private View mBtnRedeem;

    // Registered only while resumed.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The wheel is hidden on both outcomes.
            hideProgressWheel();
            if (DetailsViews.isOk(intent)) {
                // A redeemed coupon is used up: it leaves the stored coupons.
                mDb.deleteCoupon(mCouponId);
                findViewById(R.id.details_lay_redeem).setVisibility(View.GONE);
                showMessage(R.string.details_coupon_redeemed);
            } else {
                // Enabled again only on failure, so the user can correct the PIN and retry.
                mBtnRedeem.setEnabled(true);
                showError(intent.getStringExtra(ConnectionService.RET_ERROR_MSG), R.string.error_sending_data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        initToolbar();

        // Kept in a field because the reply handler deletes the coupon by this id.
        mCouponId = getIntent().getLongExtra("coupon_id", 0);
        Coupon c = mDb.getCoupon(mCouponId);
        if (DetailsViews.missing(this, c)) return;

        DetailsViews.title(this, c.title);
        DetailsViews.show(this, R.id.details_TV_company, c.companyName);
        DetailsViews.show(this, R.id.details_TV_address, c.companyAddr);
        // DateHelper turns validTill into date and time text, which fills the details_valid_till
        // format string.
        DetailsViews.show(this, R.id.details_TV_date, getString(R.string.details_valid_till, DateHelper.tsToDateTime(c.validTill)));
        DetailsViews.show(this, R.id.details_TV_descr, c.descr);
        DetailsViews.show(this, R.id.details_TV_rules, c.rules);
        DetailsViews.show(this, R.id.details_TV_url, c.url);

        mETPin = findViewById(R.id.details_ET_pin);
        mBtnRedeem = findViewById(R.id.details_btn_redeem);
        mBtnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(ConnectionService.RESULT_SEND_COUPON));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void redeem() {
        // Without a token the service refuses at once.
        if (!checkSignedIn()) return;
        // Stays disabled until the reply arrives, so one tap sends one request.
        mBtnRedeem.setEnabled(false);
        showProgressWheel();
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction(ConnectionService.ACTION_SEND_COUPON);
        i.putExtra(ConnectionService.PARAM_COUPON_ID, mCouponId);
        // The PIN is sent as typed, with no trimming or empty check here; an empty field goes out
        // as an empty string.
        i.putExtra(ConnectionService.PARAM_PIN, mETPin.getText().toString());
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }
}
