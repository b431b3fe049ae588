/*
 * Shadows MediaPlayer.setDataSource so an http or https path plays without any network: unless a
 * test already registered media info for that source, it registers info with a duration of
 * Integer.MAX_VALUE ms and no preparation delay, so playback runs until stopped.
 */
package com.lorrorio.gminy.services;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Stands for the device's decoder, which Robolectric leaves out: MediaPlayer takes an http(s) stream
 * as a phone's player would, as a live stream that plays until it is stopped. Nothing is fetched.
 */
public class StreamDecoder {

    /** Registered for every run in robolectric.properties. */
    @Implements(MediaPlayer.class)
    public static class ShadowStreamMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void setDataSource(String path) throws IOException {
            DataSource source = DataSource.toDataSource(path);
            if (path.matches("https?://.+") && getMediaInfo(source) == null)
                addMediaInfo(source, new MediaInfo(Integer.MAX_VALUE, 0));
            super.setDataSource(path);
        }
    }
}
