/*
 * Shows one company offer from the local database and lets the user send a contact lead for it
 * through ConnectionService. onCreate fills the details and shows the lead form only when the
 * offer's leadGenerate flag is set. It also queues a view report each time the screen is created.
 * sendLead() disables the button and shows the wheel. The RESULT_SEND_LEAD broadcast is received
 * only while resumed; it either hides the form or enables the button again and shows the error.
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
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * One company offer (extra offer_id): its terms and rules, and a contact form where the offer
 * generates leads. Opening it reports the view to the server.
 */
public class ActivityOfferDetails extends ActivityBase {

    /**
     * Used for the view report, the terms and rules lookups, and every lead.
     */
    private long mOfferId;
    private EditText mETName, mETSurname, mETEmail, mETPhone;
    private View mBtnSend;

    // Registered only while resumed.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressWheel();
            // The wheel is hidden before either branch, so it never stays up after a reply.
            if (DetailsViews.isOk(intent)) {
                // One lead per opening: the form is closed once sent.
                findViewById(R.id.details_lay_lead).setVisibility(View.GONE);
                showMessage(R.string.details_lead_sent);
            } else {
                mBtnSend.setEnabled(true);
                showError(intent.getStringExtra(ConnectionService.RET_ERROR_MSG), R.string.error_sending_data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        initToolbar();

        mOfferId = getIntent().getLongExtra("offer_id", 0);
        Offer o = mDb.getOffer(mOfferId);
        if (DetailsViews.missing(this, o)) return;

        DetailsViews.title(this, o.title);
        // The company name is looked up separately by companyId rather than read from the offer.
        DetailsViews.show(this, R.id.details_TV_company, mDb.getCompanyName(o.companyId));
        DetailsViews.show(this, R.id.details_TV_abstr, o.abstr);
        DetailsViews.show(this, R.id.details_TV_descr, o.descr);
        DetailsViews.show(this, R.id.details_TV_url, o.url);
        // Terms and rules are stored apart from the offer and read by offer id.
        DetailsViews.show(this, R.id.details_TV_terms, mDb.getOfferTerms(mOfferId));
        DetailsViews.show(this, R.id.details_TV_rules, mDb.getOfferRules(mOfferId));

        // The fields and the send button are still wired when the form is hidden.
        findViewById(R.id.details_lay_lead).setVisibility(o.leadGenerate ? View.VISIBLE : View.GONE);
        mETName = findViewById(R.id.details_ET_name);
        mETSurname = findViewById(R.id.details_ET_surname);
        mETEmail = findViewById(R.id.details_ET_email);
        mETPhone = findViewById(R.id.details_ET_phone);
        mBtnSend = findViewById(R.id.details_btn_send_lead);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLead();
            }
        });

        // Queued on every onCreate, so a screen recreated by rotation reports another view.
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction(ConnectionService.ACTION_SEND_VIEW_OFFER);
        i.putExtra(ConnectionService.PARAM_OFFER_ID, mOfferId);
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(ConnectionService.RESULT_SEND_LEAD));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void sendLead() {
        // Stays disabled until the reply arrives, so a second tap cannot send a duplicate lead.
        mBtnSend.setEnabled(false);
        showProgressWheel();
        Intent i = new Intent();
        i.setClass(getApplicationContext(), ConnectionService.class);
        i.setAction(ConnectionService.ACTION_SEND_LEAD);
        i.putExtra(ConnectionService.PARAM_OFFER_ID, mOfferId);
        // Field texts are sent as typed, with no trimming or validation here.
        i.putExtra(ConnectionService.PARAM_NAME, mETName.getText().toString());
        i.putExtra(ConnectionService.PARAM_SURNAME, mETSurname.getText().toString());
        i.putExtra(ConnectionService.PARAM_EMAIL, mETEmail.getText().toString());
        i.putExtra(ConnectionService.PARAM_PHONE, mETPhone.getText().toString());
        ConnectionService.enqueueWork(getApplicationContext(), i);
    }
}
