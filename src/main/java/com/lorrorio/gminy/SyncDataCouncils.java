/*
 * Fetches councils through ConnectionService.processGetCouncils on a background thread, using the
 * application context that ActivitySplash.onCreate stores in ActivitySplash.ctx.
 */
package com.lorrorio.gminy;

import android.os.AsyncTask;

import com.lorrorio.gminy.services.ConnectionService;

class SyncDataCouncils extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {

    }
    @Override
    protected Void doInBackground(Void... params) {
        ConnectionService.processGetCouncils(ActivitySplash.ctx);
        return null;
    }
}
