/*
 * Adds a radio bar to screens that have one. onCreate binds RadioPlaybackService, and
 * onContentChanged finds the bar's views once a subclass sets its layout. The play button starts
 * or pauses the stream of the station chosen through setRadioStation. Song details are requested
 * from ConnectionService and come back as a broadcast, which is received only between onResume and
 * onPause. mRadioIsPlaying mirrors the service's state and sets the play button's icon and
 * description.
 */
package com.lorrorio.gminy.activities.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.services.RadioPlaybackService;

/**
 * A screen with the radio bar (main_radio_lay): the station's song in main_radio_TV_song and a
 * play/pause button (main_radio_btn_play), playing through the bound RadioPlaybackService.
 */
public abstract class ActivityBaseRadio extends ActivityBase {

    /**
     * Null until the binding connects and again after the service disconnects; every use checks
     * for null.
     */
    protected RadioPlaybackService mService;
    /**
     * A cached copy of the service's playing state, refreshed on connect, on resume and on each
     * toggle.
     */
    protected boolean mRadioIsPlaying;
    /**
     * Zero until a subclass calls setRadioStation; it is sent with every song-info request.
     */
    protected int mRadioStationId;
    protected TextView mTVSongName;

    private String mRadioUrl;
    private ImageButton mBtnPlay;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type is ignored, which leaves mService null.
            if (!(binder instanceof RadioPlaybackService.LocalBinder)) return;
            mService = ((RadioPlaybackService.LocalBinder) binder).getService();
            mRadioIsPlaying = mService.isPlaying();
            // If the service is already playing, a station chosen before the binding connected is
            // applied now, so the stream matches this screen's station.
            if (mRadioIsPlaying && mRadioUrl != null) mService.play(mRadioUrl);
            updatePlayButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private final BroadcastReceiver mSongInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only successful replies change the text, so a failure leaves the previous song
            // shown. mTVSongName is null on layouts without the radio bar.
            if (ConnectionService.RESULT_CODE_OK.equals(intent.getStringExtra(ConnectionService.RESULT_CODE))
                    && mTVSongName != null) {
                mTVSongName.setText(generateSongInfo(intent.getStringExtra(ConnectionService.RET_ARTIST),
                        intent.getStringExtra(ConnectionService.RET_SONG_TITLE)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if needed. Until onServiceConnected runs,
        // togglePlayback ignores taps.
        bindService(new Intent(this, RadioPlaybackService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /** The subclass's layout is set: find the radio bar's views. */
    @Override
    public void onContentChanged() {
        // Runs on every setContentView, so the views are looked up again for the current layout.
        super.onContentChanged();
        mTVSongName = findViewById(R.id.main_radio_TV_song);
        mBtnPlay = findViewById(R.id.main_radio_btn_play);
        // Layouts without a play button get no listener.
        if (mBtnPlay != null) {
            mBtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
            updatePlayButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stream may have been paused or started elsewhere while this screen was hidden, so
        // the button is refreshed from the service.
        if (mService != null) { mRadioIsPlaying = mService.isPlaying(); updatePlayButton(); }
        registerReceiver(mSongInfoReceiver, new IntentFilter(ConnectionService.RESULT_GET_SONG_INFO));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; song info that arrives while the screen is
        // paused is not received.
        unregisterReceiver(mSongInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding leaves running a stream that was started with startService in togglePlayback.
        unbindService(mConnection);
    }

    /** Sets (and remembers) the station of the bar; a playing stream switches to it. */
    protected void setRadioStation(String url, int stationId) {
        mRadioUrl = url;
        mRadioStationId = stationId;
        // Saves the last station's URL and id under these preference keys.
        mPrefs.edit().putString("last_played_radio_url", url).putInt("last_played_radio_id", stationId).apply();
        // Switches only a stream that is already playing; a stopped radio stays stopped until play
        // is pressed.
        if (mRadioIsPlaying && mService != null) mService.play(url);
        requestSongInfo();
    }

    /** The bar's text for the current song; "artist - title" unless a screen says otherwise. */
    protected String generateSongInfo(String artist, String title) {
        // For example, (null, "Song") gives "Song", ("Artist", null) gives "Artist", and (null,
        // null) gives "".
        if (TextUtils.isEmpty(artist)) return title != null ? title : "";
        if (TextUtils.isEmpty(title)) return artist;
        return artist + " - " + title;
    }

    private void togglePlayback() {
        // Does nothing until the service is bound and a station URL is set.
        if (mService == null || mRadioUrl == null) return;
        if (mService.isPlaying()) {
            mService.pausePlayback();
        } else {
            // started as well as bound, so the stream outlives this screen
            startService(new Intent(this, RadioPlaybackService.class));
            mService.play(mRadioUrl);
            requestSongInfo();
        }
        // Reads the state back from the service instead of assuming it, so the button shows what
        // the service reports right after the call.
        mRadioIsPlaying = mService.isPlaying();
        updatePlayButton();
    }

    private void requestSongInfo() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction(ConnectionService.ACTION_GET_SONG_INFO);
        intent.putExtra(ConnectionService.PARAM_RADIO_STATION_ID, mRadioStationId);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    private void updatePlayButton() {
        // The button is absent on some layouts, and before onContentChanged has run.
        if (mBtnPlay == null) return;
        mBtnPlay.setImageResource(mRadioIsPlaying ? R.drawable.radio_pause : R.drawable.radio_play);
        mBtnPlay.setContentDescription(getString(mRadioIsPlaying ? R.string.radio_pause : R.string.radio_play));
    }
}
