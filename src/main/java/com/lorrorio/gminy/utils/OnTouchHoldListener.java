/*
 * Touch listener that repeats a click while a view is held. ACTION_DOWN fires one click at once
 * and schedules mRepeat, which clicks again and reposts itself every mIntervalMillis on the main
 * thread. ACTION_UP and ACTION_CANCEL remove it; every other action returns false.
 */
package com.lorrorio.gminy.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the click listener when the finger goes down and then every interval while it is held;
 * lifting or cancelling the touch stops the repeats.
 */
public class OnTouchHoldListener implements View.OnTouchListener {

    /**
     * Bound to the main looper, so repeats run on the UI thread whichever thread built the
     * listener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mIntervalMillis;
    private final View.OnClickListener mClickListener;
    /**
     * Remembered on ACTION_DOWN so each repeat can pass the held view to onClick.
     */
    private View mView;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            mClickListener.onClick(mView);
            // The runnable reposts itself, so the chain ends only through removeCallbacks.
            mHandler.postDelayed(this, mIntervalMillis);
        }
    };

    public OnTouchHoldListener(int intervalMillis, View.OnClickListener clickListener) {
        mIntervalMillis = intervalMillis;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mView = v;
                // Clears any chain left from an earlier touch, so two chains never run at once.
                mHandler.removeCallbacks(mRepeat);
                mClickListener.onClick(v);
                // The first repeat waits a full interval; with 200 ms, for example, clicks land at
                // 0, 200 and 400 ms while the view is held.
                mHandler.postDelayed(mRepeat, mIntervalMillis);
                // Consuming ACTION_DOWN makes the view the gesture's target, so the UP or CANCEL
                // that stops the repeats reaches this listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeat);
                return true;
        }
        // Moves return false and leave the repeats running; only UP or CANCEL stop them.
        return false;
    }
}
