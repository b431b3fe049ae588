/*
 * Static helpers shared by the screen tests: signIn runs the app's own sign-in action at once
 * through ConnectionWork, row and position read a list's adapter, message reads the message bar,
 * and queued looks for pending work by action.
 */
package com.lorrorio.gminy.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.ConnectionWork;

import org.robolectric.RuntimeEnvironment;

/** What the screens' tests share: sign-in through the app's own action, rows, the message bar. */
public class Screens {

    public static void signIn(String email, String password) {
        Intent intent = new Intent(ConnectionService.ACTION_SIGN_IN)
                .setClass(RuntimeEnvironment.getApplication(), ConnectionService.class)
                .putExtra(ConnectionService.PARAM_EMAIL, email)
                .putExtra(ConnectionService.PARAM_PASSWORD, password);
        // enqueueWork goes through the shadowed job scheduler, so the runAll below picks the work
        // up right away.
        ConnectionService.enqueueWork(RuntimeEnvironment.getApplication(), intent);
        ConnectionWork.runAll();
    }

    /** A freshly bound row of the list. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build and bind a new view for the current data
        // instead of reusing one.
        return list.getAdapter().getView(position, null, list);
    }

    public static int position(ListView list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == id) return i;
        // Returns -1 when no item has the id, and callers pass it to row without checking.
        return -1;
    }

    public static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.message_text)).getText().toString();
    }

    public static boolean queued(String action) {
        // Only work that hasn't run yet is checked; runAll empties the list, so work that already
        // ran isn't found.
        for (Intent work : ConnectionWork.pending())
            if (action.equals(work.getAction())) return true;
        return false;
    }
}
