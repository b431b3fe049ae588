/*
 * Runs each ConnectionService job by calling onHandleWork directly with an intent built from key
 * and value extras. It then checks the single broadcast the job sends, with its RESULT_CODE and
 * error message, alongside what the job left in DBAdapter, in the default SharedPreferences and in
 * the requests ApiStandIn recorded. setUp starts ApiStandIn and tearDown stops it, so each test
 * has its own instance. signIn stores the access_token that user-only jobs read, and jobs a job
 * queues through ConnectionWork run only when a test calls runAll. The ids below are those
 * ApiStandIn serves.
 */
package com.lorrorio.gminy.services;

import static com.lorrorio.gminy.services.ConnectionService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.api.ApiStandIn;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.responses.ResponseUserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Each job of ConnectionService through its own onHandleWork against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

    /**
     * An account ApiStandIn accepts; signing in with it stores user_id 1.
     */
    private static final String EMAIL = "jan.kowalski@example.pl";
    private static final String PASSWORD = "Wisnia2024";

    private ApiStandIn mApi;
    private Application mApp;
    private DBAdapter mDb;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // ApiStandIn starts before any service is built, so every job has a server to reach; only
        // the last test stops it early.
        mApi = ApiStandIn.start();
        mApp = RuntimeEnvironment.getApplication();
        // Clearing ConnectionWork keeps jobs queued by an earlier test out of pending() and
        // runAll().
        ConnectionWork.clear();
        mDb = DBAdapter.getInstance(mApp);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    @After
    public void tearDown() {
        mApi.stop();
    }

    /** Runs one job and returns the broadcast it sent. */
    private Intent run(String action, Object... extras) {
        // Extras come as alternating key and value pairs, and each value is put with its own type
        // so the service's typed getters find it. Anything that is not a Long, Integer or Boolean
        // is cast to String, and an odd-length array throws ArrayIndexOutOfBoundsException.
        Intent work = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object v = extras[i + 1];
            if (v instanceof Long) work.putExtra(key, (long) v);
            else if (v instanceof Integer) work.putExtra(key, (int) v);
            else if (v instanceof Boolean) work.putExtra(key, (boolean) v);
            else work.putExtra(key, (String) v);
        }
        // The broadcast count is taken before the job so exactly one new broadcast can be asserted
        // afterwards.
        int before = shadowOf(mApp).getBroadcastIntents().size();
        // A fresh service is created for each job, and onHandleWork runs on the test thread, so
        // the job is done before the next line.
        Robolectric.buildService(ConnectionService.class).create().get().onHandleWork(work);
        // Idling the main looper delivers anything the job posted there before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        // The newest broadcast is the job's result.
        return sent.get(sent.size() - 1);
    }

    private static void assertResult(String resultAction, String code, Intent result) {
        assertEquals(resultAction, result.getAction());
        assertEquals(code, result.getStringExtra(RESULT_CODE));
    }

    /**
     * Returns the result intent so callers can read its RET_ extras.
     */
    private Intent ok(String resultAction, String action, Object... extras) {
        Intent result = run(action, extras);
        assertResult(resultAction, RESULT_CODE_OK, result);
        return result;
    }

    /** The job fails with the server's message. */
    private void refused(String resultAction, String msg, String action, Object... extras) {
        Intent result = run(action, extras);
        assertResult(resultAction, RESULT_CODE_ERROR, result);
        assertEquals(msg, result.getStringExtra(RET_ERROR_MSG));
    }

    private void signIn(String email, String password) {
        ok(RESULT_SIGN_IN, ACTION_SIGN_IN, PARAM_EMAIL, email, PARAM_PASSWORD, password);
    }

    /**
     * catId 0 is used throughout for a module's top level.
     */
    private void contents(long moduleId, long catId) {
        ok(RESULT_GET_MODULE_OR_CATEGORY_CONTENTS, ACTION_GET_MODULE_OR_CATEGORY_CONTENTS,
                PARAM_MODULE_ID, moduleId, PARAM_PARENT_CATEGORY_ID, catId);
    }

    /**
     * Returns the row count and closes the cursor, so the cursor cannot be used afterwards.
     */
    private static int count(Cursor c) {
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns null when no stored module has that id.
     */
    private Module module(long id) {
        for (Module m : mDb.getAllModules()) if (m.id == id) return m;
        return null;
    }

    @Test
    public void getCouncilsStoresTheUnitsCouncils() {
        // processGetCouncils is static and both stores the councils and returns them; with the
        // server unreachable it returns null.
        Council[] councils = ConnectionService.processGetCouncils(mApp);
        assertEquals(3, councils.length);
        assertEquals(3, mDb.getAllCouncils().size());
        assertEquals("Sołectwo Wiśniewo", mDb.getAllCouncils().get(0).name);
    }

    @Test
    public void getModulesKeepsSelectedCouncilsModules_viewModuleLowersTheBadge() {
        mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).edit().putString("device_id", "dev-1").commit();
        ConnectionService.processGetCouncils(mApp);
        // Only the first council is selected, so module 17, with councilId 1, is kept and module
        // 18 is not stored.
        ArrayList<Council> selected = new ArrayList<>();
        selected.add(mDb.getAllCouncils().get(0));
        mDb.storeSelectedCouncils(selected);

        ok(RESULT_GET_MODULES, ACTION_GET_MODULES);
        assertEquals(17, mDb.getAllModules().size());
        assertEquals(1, module(17).councilId);
        assertNull(module(18));
        assertEquals(2, module(1).unread);
        assertTrue(mPrefs.getLong("modules_downl_ts", 0) > 0);
        // the radio module's contents come along when no radio is stored
        assertEquals(7, mDb.getAnyRadio().stationId);

        // This job's action is the RESULT_VIEW_MODULE constant, and it reports under the same
        // name; after item 1001 is viewed, the next modules download lowers module 1's unread
        // count from 2 to 1.
        ok(RESULT_VIEW_MODULE, RESULT_VIEW_MODULE, PARAM_ID, 1001L, PARAM_TYPE, "NEWS");
        ok(RESULT_GET_MODULES, ACTION_GET_MODULES);
        assertEquals(1, module(1).unread);
    }

    @Test
    public void contentsOfEveryModuleAndCategoryAreStoredWithTheirCounters() {
        // All sixteen modules are downloaded first because the checks below read across them, for
        // example module 8's companies together with their coupons, offers and coupon categories.
        for (long m = 1; m <= 16; m++) contents(m, 0);
        assertEquals(2, count(mDb.getNews(1, 0)));
        assertEquals(1, count(mDb.getEvents(2, 0)));
        assertEquals(2, count(mDb.getPeoples(3, 0)));
        assertEquals(1, count(mDb.getPlaces(4, 0)));
        assertEquals(2, count(mDb.getFiles(5, 0)));
        assertEquals(1, count(mDb.getTexts(6, 0)));
        assertEquals(2, mDb.getPollWithId(7001, false).questions.length);
        assertEquals(2, count(mDb.getCompanies(8, 0)));
        // Company 8001 has coupons, offers and one document, all stored by the module download.
        assertTrue(mDb.hasCompanyCoupons(8001) && mDb.hasCompanyOffers(8001));
        assertEquals(1, mDb.getCompanyDocs(8001).length);
        assertEquals(2, mDb.getCompanyWithId(8001).couponsDisplayAppValue);
        Cursor couponCats = mDb.getCouponCategories();
        assertEquals(2, couponCats.getCount());
        assertTrue(couponCats.moveToFirst());
        assertEquals(2, couponCats.getInt(couponCats.getColumnIndex("items")));
        couponCats.close();
        assertEquals(2, count(mDb.getCouponsByCategory(301)));
        assertEquals(2, count(mDb.getOffers(0)));
        assertEquals(1, count(mDb.getRadio(11, 0)));
        assertEquals(2, count(mDb.getCategories(12, 0)));
        assertEquals(1, count(mDb.getObits(13, 0)));
        // Budget projects are read by budget id 13001 rather than by module.
        assertEquals(3, count(mDb.getBudgetProjects(13001)));
        assertEquals(1, count(mDb.getReports(15, 0)));

        // categories carry the count of everything under them
        Cursor cats = mDb.getCategories(16, 0);
        assertTrue(cats.moveToLast());
        assertEquals("Szlaki", cats.getString(cats.getColumnIndex("name")));
        assertEquals(1, cats.getInt(cats.getColumnIndex("items")));
        cats.close();
        // Fetching a category's contents stores a positive last-download time for it, and for
        // category 103 it also stores its contents type, text.
        contents(16, 102);
        assertTrue(mDb.getCategoryLastContentsDownloadTime(102) > 0);
        contents(16, 103);
        assertEquals(1, count(mDb.getTexts(16, 103)));
        assertEquals("text", mDb.getCategoryContentsType(103));

        // Like view-module, view-category uses its result constant as the job action.
        ok(RESULT_VIEW_CATEGORY, RESULT_VIEW_CATEGORY, PARAM_MODULE_ID, 16L, PARAM_PARENT_CATEGORY_ID, 102L);
    }

    @Test
    public void signInStoresTheTokenRefreshesModulesAndMarksCompletedPollsAndVotedProjects() {
        // A wrong password gives RESULT_CODE_ERROR with the server's message and stores no token.
        refused(RESULT_SIGN_IN, "Nieprawidłowy e-mail lub hasło", ACTION_SIGN_IN, PARAM_EMAIL, EMAIL, PARAM_PASSWORD, "zle");
        assertNull(mPrefs.getString("access_token", null));

        signIn(EMAIL, PASSWORD);
        assertNotNull(mPrefs.getString("access_token", null));
        assertEquals(1, mPrefs.getLong("user_id", 0));
        // A successful sign-in queues ACTION_GET_MODULES rather than running it; runAll executes
        // it so data exists afterwards.
        assertEquals(ACTION_GET_MODULES, ConnectionWork.pending().get(0).getAction());
        ConnectionWork.runAll();
        assertTrue(mDb.dataExist());

        ok(RESULT_SEND_POLL_ANSWERS, ACTION_SEND_POLL_ANSWERS, PARAM_POLL_ID, 7001L,
                PARAM_POLL_ANSWERS, "{\"1\":\"Tak\",\"2\":\"Przy szkole\"}");
        ok(RESULT_SEND_BUDGET_VOTE, ACTION_SEND_BUDGET_VOTE, PARAM_BUDGET_ID, 13001L, PARAM_BUDGET_PROJECT_ID, 13101L);
        // Signing in again marks what the account already completed: poll 7001 filled and project
        // 13101 voted, while 13102 stays unmarked.
        signIn(EMAIL, PASSWORD);
        assertTrue(mDb.getPollWithId(7001, false).filled);
        assertTrue(mDb.isBudgetProjectVoted(13101));
        assertFalse(mDb.isBudgetProjectVoted(13102));
    }

    private ActivityRegister.RegistrationStatus status() {
        // registration_status holds a JSON RegistrationStatus that the register job writes on both
        // success and refusal.
        return new Gson().fromJson(mPrefs.getString("registration_status", null), ActivityRegister.RegistrationStatus.class);
    }

    @Test
    public void registerStoresRegistrationStatus_aTakenEmailIsRefused() {
        Object[] form = {PARAM_EMAIL, "ewa@example.pl", PARAM_PASSWORD, "Haslo123", PARAM_NAME, "Ewa", PARAM_NICK, "ewa"};
        ok(RESULT_REGISTER, ACTION_REGISTER, form);
        assertTrue(status().success);
        signIn("ewa@example.pl", "Haslo123");

        // Registering the same email again is refused and overwrites the status with success false
        // and the server's message.
        refused(RESULT_REGISTER, "Konto z tym adresem e-mail już istnieje", ACTION_REGISTER, form);
        assertFalse(status().success);
        assertEquals("Konto z tym adresem e-mail już istnieje", status().message);
    }

    @Test
    public void profileGetUpdateAndDelete_needASignIn() {
        // Without a token, getting and deleting the profile both fail with RESULT_CODE_ERROR.
        assertResult(RESULT_GET_PROFILE, RESULT_CODE_ERROR, run(ACTION_GET_PROFILE));
        assertResult(RESULT_DELETE_PROFILE, RESULT_CODE_ERROR, run(ACTION_DELETE_PROFILE));
        signIn(EMAIL, PASSWORD);
        ok(RESULT_UPDATE_PROFILE, ACTION_UPDATE_PROFILE, PARAM_EMAIL, EMAIL, PARAM_PASSWORD, "NoweHaslo1", PARAM_NAME, "Jan",
                PARAM_NICK, "jk", PARAM_CITY, "Wiśniewo", PARAM_PESEL, "80010112345", PARAM_ALLOW_COMMUNICATIONS, true);
        // The cached user_data_full is removed, so the following get must write it anew from the
        // server's reply.
        mPrefs.edit().remove("user_data_full").commit();
        ok(RESULT_GET_PROFILE, ACTION_GET_PROFILE);
        ResponseUserData profile = new Gson().fromJson(mPrefs.getString("user_data_full", null), ResponseUserData.class);
        assertEquals("jk", profile.nick);
        assertEquals("Wiśniewo", profile.city);
        assertEquals("80010112345", profile.pesel);
        assertTrue(profile.allow_communication);
        // Signing in with the new password shows the update changed it.
        signIn(EMAIL, "NoweHaslo1");

        mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).edit().putString("device_id", "dev-1").commit();
        // Deleting the profile clears access_token but keeps device_id in the package-named
        // preferences, and the deleted account can no longer sign in.
        ok(RESULT_DELETE_PROFILE, ACTION_DELETE_PROFILE);
        assertNull(mPrefs.getString("access_token", null));
        assertEquals("dev-1", mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).getString("device_id", ""));
        refused(RESULT_SIGN_IN, "Nieprawidłowy e-mail lub hasło", ACTION_SIGN_IN, PARAM_EMAIL, EMAIL, PARAM_PASSWORD, "NoweHaslo1");
    }

    @Test
    public void resetPasswordIsSentForTheEmail() {
        ok(RESULT_RESET_PASSWORD, ACTION_RESET_PASSWORD, PARAM_EMAIL, EMAIL);
        // The first recorded reset request carries the email that was sent.
        assertEquals(EMAIL, mApi.recorded("resets").get(0).get("email").getAsString());
    }

    @Test
    public void registerPushMarksTheIdSent_onlyWhenSignedIn() {
        // Push registration needs a sign-in; while it is refused, fcm_reg_id_sent stays false.
        assertResult(RESULT_REGISTER_PUSH, RESULT_CODE_ERROR, run(ACTION_REGISTER_PUSH, PARAM_PUSH_ID, "fcm-1"));
        assertFalse(mPrefs.getBoolean("fcm_reg_id_sent", false));
        signIn(EMAIL, PASSWORD);
        ok(RESULT_REGISTER_PUSH, ACTION_REGISTER_PUSH, PARAM_PUSH_ID, "fcm-1");
        assertTrue(mPrefs.getBoolean("fcm_reg_id_sent", false));
        assertEquals("fcm-1", mApi.recorded("push").get(0).get("fcmId").getAsString());
    }

    /**
     * Extras that address the given comment id on news 1001.
     */
    private Object[] comment(long id) {
        return new Object[]{PARAM_COMMENT_ID, id, PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS"};
    }

    /**
     * Number of comments stored for news 1001.
     */
    private int comments() {
        return count(mDb.getComments(1001, "NEWS"));
    }

    @Test
    public void commentsGetCreateLikeReportAndRemoveOwn() {
        Object[] news = {PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS"};
        // Creating a comment fails without a sign-in, while fetching comments works and stores
        // two.
        assertResult(RESULT_CREATE_COMMENT, RESULT_CODE_ERROR, run(ACTION_CREATE_COMMENT, PARAM_COMMENT, "Bez logowania"));
        ok(RESULT_GET_COMMENTS, ACTION_GET_COMMENTS, news);
        assertEquals(2, comments());
        // Module 1's contents are stored so that news 1001 exists locally when its comment count
        // is raised.
        contents(1, 0);

        signIn(EMAIL, PASSWORD);
        ok(RESULT_CREATE_COMMENT, ACTION_CREATE_COMMENT, PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS", PARAM_COMMENT, "Dziękuję");
        assertEquals(3, comments());
        assertEquals(3, mDb.getNewsWithId(1001).comments);

        // Liking comment 15001 raises its likes to 1; the cursor's first row is that comment.
        ok(RESULT_LIKE_DISLIKE_COMMENT, ACTION_LIKE_DISLIKE_COMMENT, PARAM_COMMENT_ID, 15001L, PARAM_LIKE, true);
        Cursor c = mDb.getComments(1001, "NEWS");
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("likes")));
        c.close();
        // A single report leaves the comment in place.
        ok(RESULT_REPORT_COMMENT, ACTION_REPORT_COMMENT, comment(15003));
        assertEquals(3, comments());
        // This user may not remove comment 15001 and gets the server's message, but 15002 can be
        // removed.
        refused(RESULT_REMOVE_COMMENT, "Możesz usunąć tylko własny komentarz", ACTION_REMOVE_COMMENT, comment(15001));
        ok(RESULT_REMOVE_COMMENT, ACTION_REMOVE_COMMENT, comment(15002));
        assertEquals(2, comments());

        // only comments added since the last download come: Anna's new one, not the older 15001
        mDb.removeComment(15001);
        signIn("anna.nowak@example.pl", "Zalesie77");
        ok(RESULT_CREATE_COMMENT, ACTION_CREATE_COMMENT, PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS", PARAM_COMMENT, "Nowy");
        // Both comments are deleted locally before the fetch, so what reappears shows which ones
        // the server sent.
        mDb.removeComment(15004);
        ok(RESULT_GET_COMMENTS, ACTION_GET_COMMENTS, news);
        assertEquals(2, comments());
        String texts = "";
        for (c = mDb.getComments(1001, "NEWS"); c.moveToNext(); ) texts += c.getString(c.getColumnIndex("text")) + "|";
        c.close();
        assertTrue(texts.contains("Nowy|") && texts.contains("Dziękuję|"));

        // the third user's report (Jan's, Anna's, a new user's) takes Jan's comment down
        ok(RESULT_REPORT_COMMENT, ACTION_REPORT_COMMENT, comment(15003));
        // Registering a new account gives a third distinct reporter.
        ok(RESULT_REGISTER, ACTION_REGISTER, PARAM_EMAIL, "ewa@example.pl", PARAM_PASSWORD, "Haslo123");
        signIn("ewa@example.pl", "Haslo123");
        ok(RESULT_REPORT_COMMENT, ACTION_REPORT_COMMENT, comment(15003));
        // After the third report the job removes the comment locally, leaving one.
        assertEquals(1, comments());
    }

    @Test
    public void likeContentCountsOneVotePerUser() {
        contents(1, 0);
        signIn(EMAIL, PASSWORD);
        Object[] like = {PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS", PARAM_LIKE, true};
        ok(RESULT_LIKE_DISLIKE_CONTENT, ACTION_LIKE_DISLIKE_CONTENT, like);
        // The same like sent twice counts once.
        ok(RESULT_LIKE_DISLIKE_CONTENT, ACTION_LIKE_DISLIKE_CONTENT, like);
        assertEquals(5, mDb.getNewsWithId(1001).likes);
        // Switching to dislike moves this user's vote: likes fall to 4 and dislikes read 2.
        ok(RESULT_LIKE_DISLIKE_CONTENT, ACTION_LIKE_DISLIKE_CONTENT, PARAM_OBJECT_ID, 1001L, PARAM_OBJECT_TYPE, "NEWS", PARAM_LIKE, false);
        assertEquals(4, mDb.getNewsWithId(1001).likes);
        assertEquals(2, mDb.getNewsWithId(1001).dislikes);
    }

    @Test
    public void pollAnswersAreTalliedIntoTheResults() {
        contents(7, 0);
        ok(RESULT_GET_POLL_RESULTS, ACTION_GET_POLL_RESULTS, PARAM_POLL_ID, 7001L);
        // Before any vote, answer 1 of the first question has no votes.
        assertEquals(0, mDb.getPollWithId(7001, false).results[0].answers[1].votes);

        Object[] answers = {PARAM_POLL_ID, 7001L, PARAM_POLL_ANSWERS, "{\"1\":\"Tak\",\"2\":\"Przy stawie\"}"};
        // Sending poll answers needs a sign-in.
        assertResult(RESULT_SEND_POLL_ANSWERS, RESULT_CODE_ERROR, run(ACTION_SEND_POLL_ANSWERS, answers));
        signIn(EMAIL, PASSWORD);
        // Answers go as one JSON object string mapping keys to answer text, and success marks the
        // poll filled locally.
        ok(RESULT_SEND_POLL_ANSWERS, ACTION_SEND_POLL_ANSWERS, answers);
        assertTrue(mDb.getPollWithId(7001, false).filled);

        ok(RESULT_GET_POLL_RESULTS, ACTION_GET_POLL_RESULTS, PARAM_POLL_ID, 7001L);
        PollResult[] results = mDb.getPollWithId(7001, false).results;
        // answers are stored sorted by text: Nie, Tak
        assertEquals("Tak", results[0].answers[1].text);
        assertEquals(1, results[0].answers[1].votes);
        assertEquals(0, results[0].answers[0].votes);
    }

    @Test
    public void sendCouponNeedsItsPin() {
        signIn(EMAIL, PASSWORD);
        // A wrong PIN is refused with the server's message, and the send with the right PIN
        // succeeds.
        refused(RESULT_SEND_COUPON, "Nieprawidłowy PIN", ACTION_SEND_COUPON, PARAM_COUPON_ID, 9003L, PARAM_PIN, "1234");
        ok(RESULT_SEND_COUPON, ACTION_SEND_COUPON, PARAM_COUPON_ID, 9003L, PARAM_PIN, "5678");
        assertEquals(9003, mApi.recorded("coupons").get(0).get("couponId").getAsLong());
    }

    @Test
    public void sendLeadAndViewOfferAreRecorded_evenSignedOut() {
        // Offer views and leads are accepted without a sign-in, and ApiStandIn records their
        // fields.
        ok(RESULT_SEND_VIEW_OFFER, ACTION_SEND_VIEW_OFFER, PARAM_OFFER_ID, 9502L);
        assertEquals(9502, mApi.recorded("offerViews").get(0).get("offerId").getAsLong());

        ok(RESULT_SEND_LEAD, ACTION_SEND_LEAD, PARAM_OFFER_ID, 9501L, PARAM_NAME, "Ewa", PARAM_SURNAME, "Lis",
                PARAM_EMAIL, "ewa@example.pl", PARAM_PHONE, "600700800");
        assertEquals("Lis", mApi.recorded("leads").get(0).get("surname").getAsString());
    }

    @Test
    public void budgetVoteMarksTheProject_upToTheBudgetsLimit() {
        contents(14, 0);
        signIn(EMAIL, PASSWORD);
        Object[] vote = {PARAM_BUDGET_ID, 13001L, PARAM_BUDGET_PROJECT_ID, 13101L};
        // A successful vote marks the project voted locally.
        ok(RESULT_SEND_BUDGET_VOTE, ACTION_SEND_BUDGET_VOTE, vote);
        assertTrue(mDb.isBudgetProjectVoted(13101));
        // A second project in the same budget is accepted, but the third hits the vote limit and
        // stays unmarked.
        ok(RESULT_SEND_BUDGET_VOTE, ACTION_SEND_BUDGET_VOTE, PARAM_BUDGET_ID, 13001L, PARAM_BUDGET_PROJECT_ID, 13102L);
        refused(RESULT_SEND_BUDGET_VOTE, "Wykorzystano limit głosów", ACTION_SEND_BUDGET_VOTE,
                PARAM_BUDGET_ID, 13001L, PARAM_BUDGET_PROJECT_ID, 13103L);
        assertFalse(mDb.isBudgetProjectVoted(13103));
        contents(14, 0);
        // Downloading module 14 again refreshes the project's vote total from the server.
        assertEquals(13, mDb.getBudgetProjectWithId(13101).votes);
    }

    @Test
    public void createReportUploadsTheFile() throws Exception {
        File photo = File.createTempFile("report", ".jpg");
        // The upload must carry the file's exact bytes, Base64-encoded, as the recorded file field
        // shows.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 13, 10, 13, 10, 0, 42};
        Files.write(photo.toPath(), bytes);
        Object[] report = {PARAM_FILE_PATH, photo.getPath(), PARAM_MODULE_ID, 15L, PARAM_NAME, "Zepsuta lampa",
                PARAM_DESCR, "Nie świeci od tygodnia", PARAM_ADDRESS, "ul. Polna 2"};
        // Creating a report needs a sign-in.
        assertResult(RESULT_CREATE_REPORT, RESULT_CODE_ERROR, run(ACTION_CREATE_REPORT, report));
        signIn(EMAIL, PASSWORD);
        ok(RESULT_CREATE_REPORT, ACTION_CREATE_REPORT, report);
        assertEquals(Base64.getEncoder().encodeToString(bytes), mApi.recorded("reports").get(0).get("file").getAsString());

        // After the download the new report is listed first, with the signed-in user's full name
        // as its author.
        contents(15, 0);
        Cursor c = mDb.getReports(15, 0);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Zepsuta lampa", c.getString(c.getColumnIndex("name")));
        assertEquals("Jan Kowalski", c.getString(c.getColumnIndex("author")));
        c.close();
    }

    @Test
    public void songInfoOfTheStation() {
        // The song's artist, title and end time come back as extras of the result broadcast.
        Intent song = ok(RESULT_GET_SONG_INFO, ACTION_GET_SONG_INFO, PARAM_RADIO_STATION_ID, 7);
        // station 7's seed songs, by artist
        Map<String, String> songs = Map.of("Kapela Wiśniewska", "Oberek znad rzeki", "Zespół Zalesianki", "Polka dożynkowa",
                "Chór Gminny", "Hej, sokoły");
        // Whichever song is current, its title must be the one listed for the artist returned.
        assertEquals(songs.get(song.getStringExtra(RET_ARTIST)), song.getStringExtra(RET_SONG_TITLE));
        assertNotNull(song.getStringExtra(RET_SONG_TITLE));
        assertNotNull(song.getStringExtra(RET_END_AT));
        // An unknown station id fails.
        assertResult(RESULT_GET_SONG_INFO, RESULT_CODE_ERROR, run(ACTION_GET_SONG_INFO, PARAM_RADIO_STATION_ID, 99));
    }

    @Test
    public void rssNewsOfACategoryAreStored() {
        // RSS items are stored under category 201 and read back by that id.
        ok(RESULT_GET_RSS, ACTION_GET_RSS, PARAM_MODULE_ID, 12L, PARAM_PARENT_CATEGORY_ID, 201L);
        Cursor c = mDb.getRssNews(201);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Nabór do szkoły muzycznej", c.getString(c.getColumnIndex("title")));
        c.close();
    }

    @Test
    public void aBodyThatIsNotJsonAndAnUnreachableServer() {
        // A plain-text body on sign-in gives RESULT_CODE_JSON_ERROR, while an HTML body on the
        // modules job gives RESULT_CODE_ERROR.
        mApi.answerNextWithText("Przerwa techniczna");
        assertResult(RESULT_SIGN_IN, RESULT_CODE_JSON_ERROR,
                run(ACTION_SIGN_IN, PARAM_EMAIL, EMAIL, PARAM_PASSWORD, PASSWORD));
        mApi.answerNextWithText("<html>Przerwa techniczna</html>");
        assertResult(RESULT_GET_MODULES, RESULT_CODE_ERROR, run(ACTION_GET_MODULES));

        // Once ApiStandIn stops, sign-in fails with RESULT_CODE_NETWORK_ERROR, processGetCouncils
        // returns null, and no data is stored.
        mApi.stop();
        assertResult(RESULT_SIGN_IN, RESULT_CODE_NETWORK_ERROR,
                run(ACTION_SIGN_IN, PARAM_EMAIL, EMAIL, PARAM_PASSWORD, PASSWORD));
        assertNull(ConnectionService.processGetCouncils(mApp));
        assertFalse(mDb.dataExist());
    }
}
