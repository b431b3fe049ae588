/*
 * Checks the details screens for people, places, news, events, texts and reports. Each screen is
 * reached by storing JSON rows through Details and clicking one row of the matching list. Every
 * test stores two rows, so the clicked position also shows the order that list uses. The asserts
 * read text through Details.text, where null means the view is hidden. Dates are compared against
 * DateHelper.tsToDateTime on the same timestamp, so the tests follow whatever format that helper
 * produces.
 */
package com.lorrorio.gminy.activities.details;

import static com.lorrorio.gminy.activities.details.Details.db;
import static com.lorrorio.gminy.activities.details.Details.json;
import static com.lorrorio.gminy.activities.details.Details.openRow;
import static com.lorrorio.gminy.activities.details.Details.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.services.ConnectionWork;
import com.lorrorio.gminy.utils.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens that show a stored item, each opened from a row of its list. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailsTest {

    /**
     * Each test passes the same id here as the module number given to its store call.
     */
    private static Intent module(long id) {
        return new Intent().putExtra("module_id", id);
    }

    @Before
    public void setUp() {
        // Runs before every test, so no test sees work queued by another.
        ConnectionWork.clear();
    }

    @Test
    public void personShowsItsFieldsAndHidesEmptyOnes() {
        db().storePeoples(json(Person[].class, "[{id:1,name:'Maria',surname:'Wiśniewska',sortOrder:1},"
                + "{id:2,name:'Piotr',surname:'Zieliński',function:'Sekretarz',phone:'+48 22 100',sortOrder:2}]"), 3, 0);
        // Position 1 opens the second stored person, the one with a function and a phone set.
        Activity a = openRow(ActivityPeopleList.class, module(3), 1, ActivityPersonDetails.class);
        assertEquals("Piotr Zieliński", text(a, R.id.toolbar_TV_title));
        assertEquals("Sekretarz", text(a, R.id.details_TV_function));
        assertEquals("+48 22 100", text(a, R.id.details_TV_phone));
        // No quote was stored, so the quote view must be hidden and text returns null.
        assertNull(text(a, R.id.details_TV_quote));
    }

    @Test
    public void placeShowsAddressAndWeb() {
        db().storePlaces(json(Place[].class, "[{id:1,name:'Urząd Gminy',addr:'ul. Główna 1',web:'http://urzad.example.pl'},"
                + "{id:2,name:'Kościół'}]"), 4, 0);
        // Position 1 opens the first stored place, not the second, so this list does not show rows
        // in the order they were stored.
        Activity a = openRow(ActivityPlacesList.class, module(4), 1, ActivityPlaceDetails.class);
        assertEquals("Urząd Gminy", text(a, R.id.toolbar_TV_title));
        assertEquals("ul. Główna 1", text(a, R.id.details_TV_address));
        assertEquals("http://urzad.example.pl", text(a, R.id.details_TV_web));
    }

    @Test
    public void newsShowsItsPublicationDate() {
        db().storeNews(json(News[].class, "[{id:1,title:'Starsza',publTs:1750000000},"
                + "{id:2,title:'Remont drogi',descr:'Prace potrwają miesiąc.',author:'Urząd',publTs:1760000000}]"), 1, 0);
        // Position 0 opens the second stored item, the one with the larger publTs, so news are
        // listed newest first.
        Activity a = openRow(ActivityNewsList.class, module(1), 0, ActivityNewsDetails.class);
        assertEquals("Remont drogi", text(a, R.id.toolbar_TV_title));
        // The expected string is produced by the same helper the screen is assumed to use, so a
        // change of date format does not break this line.
        assertEquals(DateHelper.tsToDateTime(1760000000), text(a, R.id.details_TV_date));
        assertEquals("Prace potrwają miesiąc.", text(a, R.id.details_TV_descr));
    }

    @Test
    public void eventShowsWhenAndWhere() {
        db().storeEvents(json(Event[].class, "[{id:1,title:'Dożynki',addr:'Stadion',organizer:'GOK',eventTs:1893484800},"
                + "{id:2,title:'Festyn',eventTs:1893571200}]"), 2, 0);
        // Position 0 opens the event with the smaller eventTs, so events are listed earliest
        // first.
        Activity a = openRow(ActivityEventsList.class, module(2), 0, ActivityEventDetails.class);
        assertEquals("Dożynki", text(a, R.id.toolbar_TV_title));
        assertEquals(DateHelper.tsToDateTime(1893484800), text(a, R.id.details_TV_date));
        assertEquals("Stadion", text(a, R.id.details_TV_address));
        assertEquals("GOK", text(a, R.id.details_TV_organizer));
    }

    @Test
    public void textShownAndAMissingItemClosesTheScreen() {
        db().storeTexts(json(Text[].class, "[{id:1,title:'Historia',text:'Pierwsze wzmianki z XV wieku.'},{id:2,title:'Szlak'}]"), 6, 0);
        // Position 0 is the first stored text; the second has no body.
        Activity a = openRow(ActivityTextsList.class, module(6), 0, ActivityTextDetails.class);
        assertEquals("Historia", text(a, R.id.toolbar_TV_title));
        assertEquals("Pierwsze wzmianki z XV wieku.", text(a, R.id.details_TV_text));

        // Text id 99 was never stored. Only create is run, and the asserts show the screen has
        // already asked to finish and shown its toast by then.
        Activity missing = Robolectric.buildActivity(ActivityTextDetails.class,
                new Intent().putExtra("text_id", 99L)).create().get();
        assertTrue(missing.isFinishing());
        assertEquals("Brak danych", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportShowsTheOfficesAnswer() {
        db().storeReports(json(Report[].class, "[{id:1,name:'Dziura w jezdni',address:'ul. Leśna 4',createdAt:1760300000,"
                + "admin:'Referat Dróg',adminComment:'Naprawa w przyszłym tygodniu.',answeredAt:1760400000},"
                + "{id:2,name:'Nowe zgłoszenie',createdAt:1760000000}]"), 15, 0);
        // Position 0 opens the report with the later createdAt, so reports are listed newest
        // first.
        Activity a = openRow(ActivityReportsList.class, module(15), 0, ActivityReportDetails.class);
        assertEquals("Dziura w jezdni", text(a, R.id.toolbar_TV_title));
        assertEquals("Referat Dróg", text(a, R.id.details_TV_admin));
        assertEquals("Naprawa w przyszłym tygodniu.", text(a, R.id.details_TV_admin_comment));
        // The answered line joins a fixed prefix with the formatted answeredAt.
        assertEquals("Odpowiedź z " + DateHelper.tsToDateTime(1760400000), text(a, R.id.details_TV_answered));

        // Position 1 is the report without any answer fields.
        Activity open = openRow(ActivityReportsList.class, module(15), 1, ActivityReportDetails.class);
        assertEquals("Nowe zgłoszenie", text(open, R.id.toolbar_TV_title));
        // With no answeredAt stored, the answered line is hidden.
        assertNull(text(open, R.id.details_TV_answered));
    }
}
