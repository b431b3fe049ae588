/*
 * Bound and started service that owns one MediaPlayer for a radio stream. play builds a fresh
 * player for a new URL and prepares it asynchronously, and the prepared listener starts output.
 * release tears the player down and clears the playing flag; errors, pausePlayback and onDestroy
 * all call it. Screens in the same process reach the instance through LocalBinder.
 */
package com.lorrorio.gminy.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays a radio stream with MediaPlayer. Screens bind to it; a screen that starts playback also
 * starts the service, so the stream goes on across screens until pausePlayback.
 */
public class RadioPlaybackService extends Service {

    private static final String TAG = "gminylogRadio";

    /**
     * Hands bound clients in the same process the service object itself, so their calls are direct
     * method calls.
     */
    public class LocalBinder extends Binder {
        public RadioPlaybackService getService() {
            return RadioPlaybackService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    private String mUrl;
    /**
     * Set once preparation has been requested, not when sound starts, and cleared only by release.
     */
    private boolean mPlaying;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Starts the stream at url; a stream already playing from the same url goes on. */
    public void play(String url) {
        // The same URL while mPlaying is true is a no-op, so play(x) twice keeps one stream; a
        // different URL, or a player stopped by pause or error, starts over.
        if (mPlaying && url.equals(mUrl)) return;
        // The previous player is released first, so at most one MediaPlayer exists at a time.
        release();
        mUrl = url;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Sound starts only here, once prepareAsync has finished; play returns before
                // that.
                mp.start();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                // Releasing clears mPlaying, so isPlaying turns false and a later play with the
                // same URL starts anew; returning true marks the error handled, so MediaPlayer
                // doesn't also report completion.
                release();
                return true;
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            // The flag is set only after both calls succeed; if either throws, release leaves it
            // false.
            mPlaying = true;
        } catch (Exception e) {
            Log.e(TAG, "can't play " + url + ": " + e.getMessage());
            release();
        }
    }

    /** Stops the stream; the service ends once no screen is bound. */
    public void pausePlayback() {
        release();
        // stopSelf ends only the started state; screens still bound keep the instance alive until
        // they unbind.
        stopSelf();
    }

    /** True from play until the stream is paused or fails (also while it buffers). */
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void onDestroy() {
        // Frees the player if the service dies while a stream is still playing.
        release();
        super.onDestroy();
    }

    private void release() {
        // The flag is cleared first, so isPlaying turns false even when no player exists.
        mPlaying = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
