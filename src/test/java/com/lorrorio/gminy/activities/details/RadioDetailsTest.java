/*
 * Checks the radio station screen. It shows the station, puts the station name in the radio bar
 * and saves stationId as the last played station. After the queued work runs, the name is replaced
 * by the song on air, and the bar's play button starts playback. Two stations are stored under
 * module 11, and the first row is opened from the radio list. mApi is started inside the test and
 * stopped in tearDown.
 */
package com.lorrorio.gminy.activities.details;

import static com.lorrorio.gminy.activities.details.Details.db;
import static com.lorrorio.gminy.activities.details.Details.json;
import static com.lorrorio.gminy.activities.details.Details.openRow;
import static com.lorrorio.gminy.activities.details.Details.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.services.ConnectionWork;
import com.lorrorio.gminy.services.RadioPlaybackService;
import com.lorrorio.gminy.services.ServiceBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioDetailsTest {

    private ApiStandIn mApi;

    @After
    public void tearDown() {
        mApi.stop();
    }

    @Test
    public void stationPlaysThroughTheRadioBar() {
        ConnectionWork.clear();
        mApi = ApiStandIn.start();
        String url = "http://127.0.0.1:8765/radio/stream";
        db().storeRadio(json(Radio[].class, "[{id:10001,name:'Radio Wiśniewo',descr:'Muzyka i wiadomości',url:'" + url
                + "',stationId:7,sortOrder:1},{id:10002,name:'Radio Dwa',url:'http://x/2',stationId:8,sortOrder:2}]"), 11, 0);
        // Row 0 is station 10001, the one with sortOrder 1.
        Activity a = openRow(ActivityRadioList.class, new Intent().putExtra("module_id", 11L), 0, ActivityRadioDetails.class);
        assertEquals("Radio Wiśniewo", text(a, R.id.toolbar_TV_title));
        assertEquals("Muzyka i wiadomości", text(a, R.id.details_TV_descr));
        // Before any work runs, the bar shows the station name.
        assertEquals("Radio Wiśniewo", text(a, R.id.main_radio_TV_song));
        // The preference holds stationId 7, not the row id 10001.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(a).getInt("last_played_radio_id", 0));

        // the song now on air at station 7 replaces the name
        ConnectionWork.runAll();
        // Only the shape of two texts joined by a dash is checked, so any song text from the
        // server passes.
        assertTrue(text(a, R.id.main_radio_TV_song).matches(".+ - .+"));

        a.findViewById(R.id.main_radio_btn_play).performClick();
        // ServiceBinding.running returns the running playback service, whose isPlaying confirms
        // that the click started playback.
        assertTrue(ServiceBinding.running(RadioPlaybackService.class).isPlaying());
    }
}
