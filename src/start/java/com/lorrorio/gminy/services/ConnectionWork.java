/*
 * Records each intent the app enqueues through the platform job scheduler in one shared static
 * list, and lets a test drain that list by running each intent through a freshly created
 * ConnectionService's onHandleWork. The shadow's enqueue fills the list. pending copies it, clear
 * and the resetter empty it, and runAll takes items in first-in, first-out order, including work
 * that the handled items enqueue themselves.
 */
package com.lorrorio.gminy.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import com.lorrorio.gminy.data.DBAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the system's part that Robolectric leaves out: it keeps the work that the app enqueues for
 * ConnectionService and runs it through the service's own onHandleWork.
 */
public class ConnectionWork {

    /**
     * Shared by the shadow and the static helpers; every access locks on the list itself, so reads
     * and removals never interleave with an enqueue from another thread.
     */
    private static final List<Intent> sPending = new ArrayList<>();

    /** Registered for every run in robolectric.properties. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobSchedulerImpl extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (sPending) {
                sPending.add(work.getIntent());
            }
            // Still delegates, so Robolectric's own scheduler records the job as well, and its
            // result code is what the app gets back.
            return super.enqueue(job, work);
        }

        /**
         * Robolectric calls this between tests, so work one test left queued never runs in the
         * next.
         */
        @Resetter
        public static void reset() {
            synchronized (sPending) {
                sPending.clear();
            }
        }
    }

    public static List<Intent> pending() {
        synchronized (sPending) {
            // Returns a copy, so callers can iterate it while work is added or removed.
            return new ArrayList<>(sPending);
        }
    }

    /** Empties the queue and closes the database that a former test left open. */
    public static void clear() {
        synchronized (sPending) {
            sPending.clear();
        }
        DBAdapter.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs the queued work, and the work that it enqueues, in order, then idles the main looper. */
    public static void runAll() {
        while (true) {
            Intent work;
            synchronized (sPending) {
                if (sPending.isEmpty()) break;
                // The item is removed under the lock but run outside it, so other threads that
                // enqueue meanwhile aren't blocked; their entries go to the end and are taken in
                // later rounds.
                work = sPending.remove(0);
            }
            // Each item gets a new service, created through onCreate, so no state in the service
            // object carries from one item to the next.
            ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
            service.onHandleWork(work);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also runs when the queue was empty from the start: then the loop breaks at once and only
        // this idle runs the messages posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
