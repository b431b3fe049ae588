/*
 * Static helpers that the details screens call in order: missing first, to end the screen when the
 * looked-up row is null, then title and show to fill the toolbar and the fields.
 */
package com.lorrorio.gminy.activities.details;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.services.ConnectionService;

/**
 * View helpers shared by the details screens.
 */
final class DetailsViews {

    private DetailsViews() {
    }

    // Sets a field's text; an empty field is hidden.
    static void show(Activity a, int viewId, String text) {
        TextView tv = a.findViewById(viewId);
        tv.setText(text);
        // TextUtils.isEmpty treats null and an empty string alike, so both give GONE.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    static void title(Activity a, String text) {
        ((TextView) a.findViewById(R.id.toolbar_TV_title)).setText(text);
    }

    // An item that is not stored closes the screen with a message.
    static boolean missing(Activity a, Object item) {
        if (item != null) return false;
        Toast.makeText(a, R.string.data_missing, Toast.LENGTH_LONG).show();
        // finish does not end onCreate, so callers must return when this yields true.
        a.finish();
        return true;
    }

    static boolean isOk(Intent result) {
        // Compares the broadcast's result code with RESULT_CODE_OK; an intent without that extra
        // gives false.
        return ConnectionService.RESULT_CODE_OK.equals(result.getStringExtra(ConnectionService.RESULT_CODE));
    }
}
