/*
 * Provides static helpers that the details tests share. db returns the application's DBAdapter.
 * json parses the tests' compact JSON into model arrays with Gson. openRow drives a list screen
 * into the details screen it opens. text and type read and set the text of views.
 */
package com.lorrorio.gminy.activities.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.Screens;
import com.lorrorio.gminy.data.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the details tests share: stored rows from JSON, a list row opening its screen, shown texts. */
class Details {

    static DBAdapter db() {
        // Takes the instance getInstance returns for the test application, so rows stored through
        // it are the rows the screens read.
        return DBAdapter.getInstance(RuntimeEnvironment.getApplication());
    }

    static <T> T json(Class<T> type, String json) {
        // A new Gson is built for each call. The test strings use unquoted names and single
        // quotes, which Gson's string parsing accepts.
        return new Gson().fromJson(json, type);
    }

    /** Starts the list with extras, clicks the row at position and starts the screen it opens. */
    static <T extends Activity> T openRow(Class<? extends Activity> list, Intent extras, int position, Class<T> details) {
        // setClass changes the caller's intent in place to name the list. setup then runs the
        // activity through create, start and resume so the list is filled.
        Activity a = Robolectric.buildActivity(list, extras.setClass(RuntimeEnvironment.getApplication(), list)).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // performItemClick needs the row view, the position and the adapter's id for that
        // position; Screens.row supplies the view.
        lv.performItemClick(Screens.row(lv, position), position, lv.getAdapter().getItemId(position));
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails at once if the row started a different screen than the one expected.
        assertEquals(details.getName(), next.getComponent().getClassName());
        // The intent the list started is used as it is, so the details screen receives exactly the
        // extras the list put in it.
        return Robolectric.buildActivity(details, next).setup().get();
    }

    /** The text of a shown view, null when it is hidden. */
    static String text(Activity a, int viewId) {
        TextView tv = a.findViewById(viewId);
        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, gives null.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    static void type(Activity a, int viewId, String text) {
        ((TextView) a.findViewById(viewId)).setText(text);
    }
}
