/*
 * Holds the track now on air; end_at is kept as an unparsed string.
 */
package com.lorrorio.gminy.data.models;

/**
 * The song now playing on a radio station.
 */
public class RadioSongInfo {
    public String artist;
    public String title;
    public String cover;
    public String end_at;
}
