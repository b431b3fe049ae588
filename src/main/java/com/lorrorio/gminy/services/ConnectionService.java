/*
 * Runs the app's server calls as queued background work. Each incoming Intent's action picks one
 * handler, which reads its inputs from the Intent extras and calls an endpoint built from
 * UrlHelper.getApiUrl plus a string resource. It parses the JSON reply with Gson and saves what it
 * got in DBAdapter or the default SharedPreferences. Every handler returns a result Intent
 * carrying a result action, a RESULT_CODE extra and, when the server sent one, RET_ERROR_MSG;
 * onHandleWork adds the caller's ACTION_ID and broadcasts it. Handlers that act for a user need
 * the access_token saved by sign-in, and sign-in itself chains a modules download and reloads the
 * filled-poll and voted-project tables.
 */
package com.lorrorio.gminy.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.user.ActivityRegister;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.CompanyCounters;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.RadioSongInfo;
import com.lorrorio.gminy.data.responses.ResponseBase;
import com.lorrorio.gminy.data.responses.ResponseComment;
import com.lorrorio.gminy.data.responses.ResponseComments;
import com.lorrorio.gminy.data.responses.ResponseCompletedIds;
import com.lorrorio.gminy.data.responses.ResponseCouncils;
import com.lorrorio.gminy.data.responses.ResponseModuleOrCategoryContents;
import com.lorrorio.gminy.data.responses.ResponseModules;
import com.lorrorio.gminy.data.responses.ResponseNewsroomContents;
import com.lorrorio.gminy.data.responses.ResponsePollResults;
import com.lorrorio.gminy.data.responses.ResponseSignIn;
import com.lorrorio.gminy.data.responses.ResponseSocialData;
import com.lorrorio.gminy.data.responses.ResponseUserData;
import com.lorrorio.gminy.io.Downloader;
import com.lorrorio.gminy.utils.NameValuePair;
import com.lorrorio.gminy.utils.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * JobIntentService runs the queued work on its own worker thread, one request at a time. That is
 * why every handler calls Downloader synchronously and why the toast helper posts to the main
 * looper.
 */
public class ConnectionService extends JobIntentService {

    /**
     * A long id chosen by the caller. It is copied from the request onto the broadcast result so a
     * receiver can tell which of its requests a reply belongs to. A request without this extra
     * gets -1 echoed back.
     */
    public static final String ACTION_ID = "com.lorrorio.gminy.action_id";

    /**
     * Extra key on every result Intent. Its value is one of the RESULT_CODE_* strings below, and a
     * receiver should treat anything other than RESULT_CODE_OK as failure.
     */
    public static final String RESULT_CODE = "result_code";
    /**
     * Put on a result only when the server reply was parsed, was not a success, and carried a
     * non-empty msg. Network and parse failures never fill it.
     */
    public static final String RET_ERROR_MSG = "ret_error_msg";
    /**
     * The four radio keys are filled only by the song-info handler, and only when the reply parsed
     * to a non-null object.
     */
    public static final String RET_SONG_TITLE = "radio_song_title";
    public static final String RET_ARTIST = "radio_artist";
    public static final String RET_COVER_IMAGE_URL = "radio_cover_image";
    public static final String RET_END_AT = "radio_end_at";
    /**
     * Each handler starts from RESULT_CODE_ERROR and keeps it for a server error, a missing token,
     * a null reply or an unexpected exception. RESULT_CODE_NETWORK_ERROR and
     * RESULT_CODE_JSON_ERROR are set only by handlers that catch IOException and
     * JsonParseException separately; handlers with a single catch report those failures as
     * RESULT_CODE_ERROR too.
     */
    public static final String RESULT_CODE_OK = "result_ok";
    public static final String RESULT_CODE_ERROR = "error";
    public static final String RESULT_CODE_LOGIN_ERROR = "login_error";
    public static final String RESULT_CODE_NETWORK_ERROR = "network_error";
    public static final String RESULT_CODE_JSON_ERROR = "json_error";

    /**
     * Keys for request extras. Many of them also become server field names: they are passed
     * straight into NameValuePair or a URL query (email, password, token, pin, poll_id, answers,
     * module_id, budget_id, project_id and others). Changing one of these strings therefore
     * changes what the server receives, not only the Intent contract.
     */
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SURNAME = "surname";
    public static final String PARAM_NICK = "nick";
    public static final String PARAM_BIRTH = "birth";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_DISTRICT = "district";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_DESCR = "descr";
    public static final String PARAM_LON = "lon";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_FILE_PATH = "file_path";
    public static final String PARAM_PIN = "pin";
    public static final String PARAM_OFFER_ID = "offer_id";
    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_ALLOW_COMMUNICATIONS = "allow_communication";
    public static final String PARAM_POLL_ID = "poll_id";
    public static final String PARAM_POLL_ANSWERS = "answers";
    /**
     * The param_-prefixed keys are only read from Intent extras. The server field names they map
     * to are written inline in the handlers, for example fcm_id for the push id and type or id for
     * object and comment ids.
     */
    public static final String PARAM_PUSH_ID = "param_push_id";
    public static final String PARAM_COUPON_ID = "coupon_id";
    public static final String PARAM_PESEL = "pesel";
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_MODULE_ID = "module_id";
    public static final String PARAM_ID = "param_id";
    public static final String PARAM_OBJECT_TYPE = "param_object_type";
    public static final String PARAM_OBJECT_ID = "param_object_id";
    public static final String PARAM_COMMENT = "param_comment";
    public static final String PARAM_BUDGET_ID = "budget_id";
    public static final String PARAM_BUDGET_PROJECT_ID = "project_id";
    public static final String PARAM_COMMENT_ID = "param_comment_id";
    public static final String PARAM_COMMENT_AUTHOR = "param_author";
    public static final String PARAM_LIKE = "param_like";
    /**
     * Read with getIntExtra. A caller must put an int here: a long extra under this key is not
     * found, reads as the default 0, and makes the song-info handler skip its request.
     */
    public static final String PARAM_RADIO_STATION_ID = "radio_station_id";
    /**
     * Holds the category id. The handlers send it to the server under the name cat_id, not
     * category_id.
     */
    public static final String PARAM_PARENT_CATEGORY_ID = "category_id";

    // result actions
    public static final String RESULT_SIGN_IN = "com.lorrorio.gminy.sign_in_result";
    public static final String RESULT_REGISTER = "com.lorrorio.gminy.register_result";
    public static final String RESULT_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_result";
    public static final String RESULT_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_result";
    public static final String RESULT_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_result";
    public static final String RESULT_CREATE_REPORT = "com.lorrorio.gminy.create_report_result";
    public static final String RESULT_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_result";
    public static final String RESULT_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_result";
    public static final String RESULT_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_result";
    public static final String RESULT_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_result";
    public static final String RESULT_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_result";
    public static final String RESULT_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_result";
    public static final String RESULT_SEND_LEAD = "com.lorrorio.gminy.send_lead_result";
    public static final String RESULT_SEND_COUPON = "com.lorrorio.gminy.send_coupon_result";
    public static final String RESULT_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_result";
    public static final String RESULT_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_result";
    /**
     * These two strings are used both as the request action that onHandleWork switches on and as
     * the action of the broadcast reply.
     */
    public static final String RESULT_VIEW_MODULE = "com.lorrorio.gminy.view_module";
    public static final String RESULT_VIEW_CATEGORY = "com.lorrorio.gminy.view_category";
    public static final String RESULT_REGISTER_PUSH = "com.lorrorio.gminy.register_push_result";
    public static final String RESULT_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_result";
    public static final String RESULT_GET_PROFILE = "com.lorrorio.gminy.get_profile_result";
    public static final String RESULT_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_result";
    public static final String RESULT_GET_RSS = "com.lorrorio.gminy.get_rss_result";
    public static final String RESULT_GET_COMMENTS = "com.lorrorio.gminy.get_comments_result";
    public static final String RESULT_GET_MODULES = "com.lorrorio.gminy.get_modules_result";
    public static final String RESULT_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_result";

    /**
     * onHandleWork dispatches on these action strings. An Intent whose action matches none of them
     * is dropped without any broadcast.
     */
    public static final String ACTION_SIGN_IN = "com.lorrorio.gminy.sign_in_action";
    public static final String ACTION_REGISTER = "com.lorrorio.gminy.register_action";
    public static final String ACTION_DELETE_PROFILE = "com.lorrorio.gminy.delete_profile_action";
    public static final String ACTION_RESET_PASSWORD = "com.lorrorio.gminy.reset_password_action";
    public static final String ACTION_REPORT_COMMENT = "com.lorrorio.gminy.report_comment_action";
    public static final String ACTION_CREATE_REPORT = "com.lorrorio.gminy.create_report_action";
    public static final String ACTION_REMOVE_COMMENT = "com.lorrorio.gminy.remove_comment_action";
    public static final String ACTION_CREATE_COMMENT = "com.lorrorio.gminy.create_comment_action";
    public static final String ACTION_LIKE_DISLIKE_COMMENT = "com.lorrorio.gminy.like_dislike_comment_action";
    public static final String ACTION_LIKE_DISLIKE_CONTENT = "com.lorrorio.gminy.like_dislike_content_action";
    public static final String ACTION_SEND_BUDGET_VOTE = "com.lorrorio.gminy.send_budget_vote_action";
    public static final String ACTION_SEND_VIEW_OFFER = "com.lorrorio.gminy.view_offer_action";
    public static final String ACTION_SEND_LEAD = "com.lorrorio.gminy.send_lead_action";
    public static final String ACTION_SEND_COUPON = "com.lorrorio.gminy.send_coupon_action";
    public static final String ACTION_SEND_POLL_ANSWERS = "com.lorrorio.gminy.send_poll_answers_action";
    public static final String ACTION_GET_POLL_RESULTS = "com.lorrorio.gminy.get_poll_results_action";
    public static final String ACTION_REGISTER_PUSH = "com.lorrorio.gminy.register_push_action";
    public static final String ACTION_UPDATE_PROFILE = "com.lorrorio.gminy.update_profile_action";
    public static final String ACTION_GET_PROFILE = "com.lorrorio.gminy.get_profile_action";
    public static final String ACTION_GET_SONG_INFO = "com.lorrorio.gminy.get_song_info_action";
    public static final String ACTION_GET_RSS = "com.lorrorio.gminy.get_rss_action";
    public static final String ACTION_GET_COMMENTS = "com.lorrorio.gminy.get_comments_action";
    public static final String ACTION_GET_MODULES = "com.lorrorio.gminy.get_modules_action";
    public static final String ACTION_GET_MODULE_OR_CATEGORY_CONTENTS = "com.lorrorio.gminy.get_category_contents_action";

    private static final String TAG = "gminylogConnServ";

    /**
     * JobIntentService requires one fixed job id for all work enqueued for a given service class,
     * so every enqueueWork call here passes this same value.
     */
    static final int JOB_ID = 100011;

    /**
     * Reassigned at the start of every job to the private preferences file named after the
     * package, which holds device_id. Token and user data live in the separate default
     * SharedPreferences file.
     */
    public SharedPreferences privatePref;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Work queued here runs later on the service's worker thread. Sign-in uses this to chain
        // the modules download after itself.
        enqueueWork(context, ConnectionService.class, JOB_ID, work);
    }

    /**
     * A static copy of device_id, refreshed at the start of each job and "" when none is stored.
     * The handlers below read device_id from preferences themselves rather than using this field.
     */
    public static String deviceIdMod;

    @Override
    protected void onHandleWork(Intent intent) {

        // This preference load runs before the null checks, so deviceIdMod is refreshed even when
        // the job carries no usable Intent.
        privatePref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        deviceIdMod = privatePref.getString("device_id", "");

        if ( intent == null ) {
            return;
        }

        String action = intent.getAction();

        if (action == null) return;

        // Read before dispatch so it can be echoed unchanged on whatever result the handler
        // builds. It is -1 when the caller set none.
        long actionId = intent.getLongExtra(ACTION_ID, -1);

        Intent resultIntent = null;

        // Each case runs its handler to completion on this thread and takes back a result Intent.
        // An action that matches no case leaves resultIntent null, so no broadcast is sent.
        switch (action) {
            case ACTION_SIGN_IN:
                resultIntent = processSignIn(intent);
                break;
            case ACTION_REGISTER:
                resultIntent = processRegister(intent);
                break;
            case ACTION_DELETE_PROFILE:
                resultIntent = processDeleteProfile(intent);
                break;
            case ACTION_UPDATE_PROFILE:
                resultIntent = processUpdateProfile(intent);
                break;
            case ACTION_RESET_PASSWORD:
                resultIntent = processResetPassword(intent);
                break;
            case ACTION_REGISTER_PUSH:
                resultIntent = processRegisterPush(intent);
                break;
            case ACTION_GET_MODULES:
                resultIntent = processGetModules(intent);
                break;
            case ACTION_GET_MODULE_OR_CATEGORY_CONTENTS:
                resultIntent = processGetCategoryContents(intent);
                break;
            case ACTION_GET_COMMENTS:
                resultIntent = processGetComments(intent);
                break;
            case ACTION_CREATE_COMMENT:
                resultIntent = processCreateComment(intent);
                break;
            case ACTION_LIKE_DISLIKE_COMMENT:
                resultIntent = processLikeComment(intent);
                break;
            case ACTION_REPORT_COMMENT:
                resultIntent = processReportComment(intent);
                break;
            case ACTION_REMOVE_COMMENT:
                resultIntent = processRemoveComment(intent);
                break;
            case ACTION_LIKE_DISLIKE_CONTENT:
                resultIntent = processLikeContent(intent);
                break;
            case ACTION_GET_POLL_RESULTS:
                resultIntent = processGetPollResults(intent);
                break;
            case ACTION_SEND_POLL_ANSWERS:
                resultIntent = processSendPollAnswers(intent);
                break;
            case ACTION_SEND_COUPON:
                resultIntent = processSendCoupon(intent);
                break;
            case ACTION_SEND_LEAD:
                resultIntent = processSendLead(intent);
                break;
            case ACTION_SEND_VIEW_OFFER:
                resultIntent = processSendViewOffer(intent);
                break;
            case ACTION_SEND_BUDGET_VOTE:
                resultIntent = processSendBudgetVote(intent);
                break;
            case ACTION_CREATE_REPORT:
                resultIntent = processCreateReport(intent);
                break;
            // The view-tracking cases are keyed on the RESULT_VIEW_* constants, so senders must
            // use those strings as the request action.
            case RESULT_VIEW_MODULE:
                resultIntent = processViewModule(intent);
                break;
            case RESULT_VIEW_CATEGORY:
                resultIntent = processViewCategory(intent);
                break;
            case ACTION_GET_PROFILE:
                resultIntent = processGetProfile(intent);
                break;
            case ACTION_GET_SONG_INFO:
                resultIntent = processGetSongInfo(intent);
                break;
            case ACTION_GET_RSS:
                resultIntent = processGetRss(intent);
                break;
        }

        // Handlers return a non-null Intent on every path, including early token checks, so every
        // recognised action produces exactly one broadcast. Receivers register for the result
        // action and compare ACTION_ID to find their reply.
        if (resultIntent != null) {
            resultIntent.putExtra(ACTION_ID, actionId);
            sendBroadcast(resultIntent);
        }
    }

    /*
     * signIn API
     */
    private Intent processSignIn(Intent intent) {

        // Signing in sends email, password and a fixed unit_id. It counts as success only when
        // error is false and a token came back. On success it saves access_token, user_id and the
        // whole reply as JSON under user_data_full, queues a modules download, then rebuilds the
        // local filled-poll and voted-project tables from the server.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SIGN_IN);

        try {

            DBAdapter db = DBAdapter.getInstance(getApplicationContext());
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String email = intent.getStringExtra(PARAM_EMAIL);
            String password = intent.getStringExtra(PARAM_PASSWORD);

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_sign_in);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_EMAIL, email));
            pairs.add(new NameValuePair(PARAM_PASSWORD, password));
            // The same fixed unit_id value appears in the modules URL and in the councils URL
            // further down.
            pairs.add(new NameValuePair("unit_id", String.valueOf(20)));

            String json = Downloader.downloadString(url, pairs);

            // Gson returns null for an empty body. A null reply skips both branches below, so the
            // result stays RESULT_CODE_ERROR with no message.
            ResponseSignIn resp = gson.fromJson(json, ResponseSignIn.class);

            if (resp != null) {
                if (!resp.error && resp.token != null) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                    editor.putString("access_token", resp.token);
                    editor.putLong("user_id", resp.userId);

                    editor.putString("user_data_full", new Gson().toJson(resp));

                    //download modules

                    Intent modulesIntent = new Intent();
                    modulesIntent.setClass(getApplicationContext(), ConnectionService.class);
                    modulesIntent.setAction(ACTION_GET_MODULES);
                    // The queued modules job starts only after this job returns, because work is
                    // handled one at a time. By then the apply() below has already put
                    // access_token into the in-memory preferences, so that download includes the
                    // new token.
                    ConnectionService.enqueueWork(getApplicationContext(), modulesIntent);

                    editor.apply();

                    // Each table is cleared first and then refilled by a call that reads the token
                    // applied just above. If a refill fails, its table is left empty and the
                    // failure is only printed, not reported in this result.
                    db.clearFilledPolls();
                    getCompletedPolls();

                    db.clearVotedBudgetProjects();
                    getVotedBudgetProjects();

                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * getProfile api
     */

    private Intent processGetProfile(Intent intent) {

        // Refreshes the stored profile. It sends only the token and, on success, replaces
        // user_data_full with the new reply, which is the same key sign-in and profile update
        // write.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_PROFILE);

        try {

            final SharedPreferences sett = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = sett.getString("access_token", null);

            // Without a stored token there is nothing to authenticate with. The early return still
            // goes back to onHandleWork, which broadcasts it with the ACTION_ID.
            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return returnIntent;
            }

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_get);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_TOKEN, token));

            String json = Downloader.downloadString(url, pairs);

            ResponseUserData resp = gson.fromJson(json, ResponseUserData.class);

            if (resp != null) {
                if (!resp.error) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                    editor.putString("user_data_full", new Gson().toJson(resp));

                    editor.apply();

                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * register API
     */
    private Intent processRegister(Intent intent) {

        // Registration posts the sign-up fields without any token. Besides the broadcast result,
        // it records the outcome as RegistrationStatus JSON under registration_status in the
        // default preferences, on every path.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_REGISTER);

        // A one-element array holds the status so each branch can set it. It stays null unless the
        // server answered success, or answered an error with a non-empty message.
        final ActivityRegister.RegistrationStatus[] registrationStatus = {null};
        final SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        try {

            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_register);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
            pairs.add(new NameValuePair(PARAM_PASSWORD, intent.getStringExtra(PARAM_PASSWORD)));
            pairs.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
            pairs.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
            pairs.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
            pairs.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
            pairs.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
            pairs.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
            pairs.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
            pairs.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
            // The boolean is sent as text, "true" or "false". A missing extra sends "false".
            pairs.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;
                    registrationStatus[0] = new ActivityRegister.RegistrationStatus(true, null);
                } else {
                    if (resp.msg != null && resp.msg.length() > 0) {
                        returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                        registrationStatus[0] = new ActivityRegister.RegistrationStatus(false, resp.msg);
                    }
                    // An error reply without a message still ends here with RESULT_CODE_ERROR, and
                    // the status is filled in below as a failure without text.
                    result = RESULT_CODE_ERROR;
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        // This covers exceptions, a null reply and message-less server errors: all of them are
        // stored as (false, null).
        if (registrationStatus[0] == null) {
            registrationStatus[0] = new ActivityRegister.RegistrationStatus(false, null);
        }
        // Written after the try block, so a network failure also overwrites any earlier saved
        // status.
        settings.edit().putString("registration_status", new Gson().toJson(registrationStatus[0])).apply();

        return returnIntent;
    }

    /*
     * UpdateProfile API
     */

    private Intent processUpdateProfile(Intent intent) {

        // The update sends the token plus all profile fields. Password is the only optional field;
        // PESEL is sent here but not at registration. A successful reply replaces user_data_full
        // with the returned user data.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_UPDATE_PROFILE);

        try {

            final SharedPreferences sett = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String password = intent.getStringExtra(PARAM_PASSWORD);

            String token = sett.getString("access_token", null);

            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return returnIntent;
            }

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_profile_update);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_TOKEN, token));
            // The password field is left out entirely when the extra is null or empty. Every other
            // field is added even when its extra is missing.
            if (!TextUtils.isEmpty(password))
                pairs.add(new NameValuePair(PARAM_PASSWORD, password));
            pairs.add(new NameValuePair(PARAM_EMAIL, intent.getStringExtra(PARAM_EMAIL)));
            pairs.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
            pairs.add(new NameValuePair(PARAM_SURNAME, intent.getStringExtra(PARAM_SURNAME)));
            pairs.add(new NameValuePair(PARAM_NICK, intent.getStringExtra(PARAM_NICK)));
            pairs.add(new NameValuePair(PARAM_BIRTH, intent.getStringExtra(PARAM_BIRTH)));
            pairs.add(new NameValuePair(PARAM_CITY, intent.getStringExtra(PARAM_CITY)));
            pairs.add(new NameValuePair(PARAM_DISTRICT, intent.getStringExtra(PARAM_DISTRICT)));
            pairs.add(new NameValuePair(PARAM_PHONE, intent.getStringExtra(PARAM_PHONE)));
            pairs.add(new NameValuePair(PARAM_PESEL, intent.getStringExtra(PARAM_PESEL)));
            pairs.add(new NameValuePair(PARAM_SEX, intent.getStringExtra(PARAM_SEX)));
            pairs.add(new NameValuePair(PARAM_ALLOW_COMMUNICATIONS, "" + intent.getBooleanExtra(PARAM_ALLOW_COMMUNICATIONS, false)));

            String json = Downloader.downloadString(url, pairs);

            ResponseUserData resp = gson.fromJson(json, ResponseUserData.class);

            if (resp != null) {
                if (!resp.error) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                    editor.putString("user_data_full", new Gson().toJson(resp));

                    editor.apply();

                    result = RESULT_CODE_OK;
                } else {
                    if (resp.msg != null && resp.msg.length() > 0) {
                        returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                    }

                    result = RESULT_CODE_ERROR;
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
            // Explicit here, but it is the same value the result started with. Other handlers
            // simply leave it unchanged.
            result = RESULT_CODE_ERROR;
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * DeleteProfile API
     */
    private Intent processDeleteProfile(Intent intent) {

        // Deleting the profile sends only the token. On success it wipes the whole default
        // preferences file: token, user_id, user_data_full, registration_status, fcm_reg_id_sent
        // and modules_downl_ts. The private file holding device_id and the database are not
        // touched here.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_DELETE_PROFILE);

        try {

            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = settings.getString("access_token", null);

            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return returnIntent;
            }

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_profile_delete);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_TOKEN, token));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    // clear() removes every key in the default preferences, not just the login
                    // keys. Later calls that need a token will return RESULT_CODE_ERROR until the
                    // user signs in again.
                    settings.edit().clear().apply();
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * ResetPassword API
     */
    private Intent processResetPassword(Intent intent) {

        // Password reset needs no token and sends only the email. Nothing is stored locally; the
        // result just reflects the server reply.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_RESET_PASSWORD);

        try {

            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String email = intent.getStringExtra(PARAM_EMAIL);

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_user_password_reset);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_EMAIL, email));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * RegisterPush API
     */
    private Intent processRegisterPush(Intent intent) {

        // Registers the push id from the extra for the signed-in user, labelled with
        // system=android. On success it sets fcm_reg_id_sent in the default preferences.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_REGISTER_PUSH);

        try {

            final SharedPreferences sett = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String pushId = intent.getStringExtra(PARAM_PUSH_ID);

            String token = sett.getString("access_token", null);

            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return returnIntent;
            }

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_fcm_register);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_TOKEN, token));
            // The server field is fcm_id, even though the Intent extra key is param_push_id.
            pairs.add(new NameValuePair("fcm_id", pushId));
            pairs.add(new NameValuePair("system", "android"));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    sett.edit().putBoolean("fcm_reg_id_sent", true).apply();
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * GetModules API
     */
    private Intent processGetModules(Intent intent) {

        // Fetches the module list through a GET URL that carries unit_id, ts=0, device_id and,
        // when present, the token. Non-council modules are kept, council modules only for councils
        // selected in the database, and each is linked to its unread counter. The kept modules are
        // stored, and when the database has no radio yet, the contents of every radio module are
        // fetched straight away. Any exception, including a parse failure, leaves
        // RESULT_CODE_ERROR and is only printed.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_MODULES);

        Gson gson = new Gson();
        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        final Resources resources = getApplicationContext().getResources();
        String deviceId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("device_id", "");
        // The council selection is read once, before the network call, so a change made while the
        // download runs is not seen in this pass.
        ArrayList<Council> selectedCouncils = db.getAllSelectedCouncils();
        List selectedCouncilIds = new ArrayList();

        for (int i = 0; i < selectedCouncils.size(); i++) {
            // Each id is boxed as an Integer. The contains() check below compares boxed values
            // with equals, so councilId must box to Integer as well for a match to be found.
            selectedCouncilIds.add((int)selectedCouncils.get(i).id);
        }

        // ts is always sent as 0, even though the reply's ts is saved as modules_downl_ts below.
        String url = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_modules) +
                "?unit_id=20" +
                "&ts=0&device_id=" + deviceId;

        String token = sett.getString("access_token", null);

        if (!TextUtils.isEmpty(token)) {
            url += "&" + PARAM_TOKEN + "=" + token;
        }

        try {
            String json = Downloader.downloadString(url);
            ResponseModules resp = gson.fromJson(json, ResponseModules.class);
            if (resp != null) {
                if (!resp.error) {

                    // An empty or missing modules array still ends as RESULT_CODE_OK, but the
                    // database is left as it was.
                    if (resp.modules != null && resp.modules.length > 0) {
                        // The server timestamp is saved before filtering, so it is recorded even
                        // if a later step throws.
                        sett.edit().putLong("modules_downl_ts", resp.ts).apply();

                        List<Module> keptModules = new ArrayList<Module>();
                        List<Counter> keptCounters = new ArrayList<Counter>();

                        Log.i("** Response length: ", resp.modules.length + "");
                        Log.i("** CouncilsID length: ", selectedCouncilIds.size() + "");
                        for (int i = 0; i < selectedCouncilIds.size(); i++) {
                            Log.i("** CouncilsID element: ", selectedCouncilIds.get(i).toString());
                        }

                        for (int i = 0; i < resp.modules.length; i++) { // Moduł
                            // A module already kept, as judged by Module.equals, is skipped so the
                            // same entry is not stored twice.
                            if (!keptModules.contains(resp.modules[i])) {
                                if (resp.modules[i].councilModule == 0) {
                                    keptModules.add(resp.modules[i]);
                                    // resp.counters is read at the same index as resp.modules. The
                                    // response must deliver counters in step with modules and at
                                    // least as long, or this throws and the whole modules refresh
                                    // ends as RESULT_CODE_ERROR. The counter picked here is later
                                    // matched to modules by id in linkModulesAndBadges.
                                    keptCounters.add(resp.counters[i]);
                                }
                                // council modules only for the selected councils
                                if (resp.modules[i].councilModule != 0)
                                {
                                    // With no council selected, every council module is dropped.
                                    // For example, selected ids [3, 8] keep a council module with
                                    // councilId 8 and drop one with councilId 5.
                                    if (selectedCouncilIds.size() > 0
                                            && selectedCouncilIds.contains(resp.modules[i].councilId)) {
                                        keptModules.add(resp.modules[i]);
                                        keptCounters.add(resp.counters[i]);
                                    }
                                }
                            }
                        }

                        // Counters are matched to modules by id inside linkModulesAndBadges, so
                        // the index pairing above only decides which counters take part in that
                        // matching.
                        db.storeModules(linkModulesAndBadges(keptModules, keptCounters));

                        db.getAllModules();

                        // The radio prefetch runs only while the database holds no radio. It walks
                        // the full response array, not only the kept modules.
                        if (db.getAnyRadio() == null) {
                            if ((resp.modules != null) && (resp.modules.length > 0)) {
                                for (Module module : resp.modules) {
                                    if (("radio").equals(module.type)) {
                                        // This Intent has no action because
                                        // processGetCategoryContents reads only its extras. The
                                        // call runs inside this job, and its result Intent is
                                        // discarded, so these fetches broadcast nothing.
                                        Intent contentsIntent = new Intent();

                                        contentsIntent.putExtra(ConnectionService.PARAM_MODULE_ID, module.id);

                                        processGetCategoryContents(contentsIntent);
                                    }
                                }
                            }
                        }
                    }

                    // Reached whenever the reply parsed with error false, even when no modules
                    // came back.
                    result = RESULT_CODE_OK;
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /**
     * A static councils fetch a caller can run with any Context. It downloads on the calling
     * thread, stores the councils through DBAdapter, and returns them. It returns null after an
     * error reply, a null reply or any exception, which is only printed.
     */
    public static Council[] processGetCouncils(Context context) {
        Gson gson = new Gson();
        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(context);
        final Resources resources = context.getResources();
        DBAdapter db = DBAdapter.getInstance(context);

        String url = UrlHelper.getApiUrl(context) +
                "unit/get?id=20";

        Council[] councils = null;
        try {
            String json = Downloader.downloadString(url);
            ResponseCouncils resp = gson.fromJson(json, ResponseCouncils.class);
            if (resp != null) {
                if (!resp.error) {
                    if (resp != null) {
                        // If the reply has no data object this line throws. The catch below then
                        // makes the method return null without storing anything.
                        councils = resp.data.councils;
                        db.storeCouncils(councils);
                        db.getAllCouncils();
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return councils;
    }

    /*
     * GetCategoryContents API
     */
    private Intent processGetCategoryContents(Intent intent) {

        // Loads the contents of one category when a category id above 0 is given, otherwise of the
        // module. Before storing, it copies the counts from the counter arrays onto categories,
        // companies and coupon categories, so the stored rows carry them. It is also called
        // directly from processGetModules for radio modules.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_MODULE_OR_CATEGORY_CONTENTS);

        Gson gson = new Gson();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        DBAdapter db = DBAdapter.getInstance(getApplicationContext());
        final Resources resources = getApplicationContext().getResources();
        long moduleId = intent.getLongExtra(PARAM_MODULE_ID, 0);
        long catId = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        String deviceId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("device_id", "");

        String apiEndpoint;

        // For example, catId 7 gives "...?cat_id=7&ts=0&device_id=..." and ignores the module id.
        // catId 0 with module 3 gives "...?module_id=3&ts=0&device_id=...".
        if (catId > 0) {
            apiEndpoint = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_get_module_or_category_contents) +
                    "?" + "cat_id" + "=" + catId;
            apiEndpoint += "&ts=0&device_id=" + deviceId;
        } else {
            apiEndpoint = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_get_module_or_category_contents) +
                    "?" + PARAM_MODULE_ID + "=" + moduleId;
            apiEndpoint += "&ts=0&device_id=" + deviceId;
        }

        String token = sett.getString("access_token", null);
        if (!TextUtils.isEmpty(token)) {
            apiEndpoint += "&" + PARAM_TOKEN + "=" + token;
        }

        try {
            String json = Downloader.downloadString(apiEndpoint);

            ResponseModuleOrCategoryContents resp = gson.fromJson(json, ResponseModuleOrCategoryContents.class);

            // resp is used here before the null check further down. An empty body, which Gson
            // turns into null, therefore throws at this line and ends in the catch as
            // RESULT_CODE_ERROR.
            if (resp.cats != null && resp.cats.length != 0) {
                for (Category c : resp.cats) {
                    // Every counter is scanned for each category, and when several counters share
                    // an id, the last one wins.
                    for (Counter cn : resp.counters) {
                        if (c.id == cn.getId()) {
                            // Category counts are stored as absolute values, so a counter of -4
                            // becomes 4. Coupon categories below copy the raw value instead.
                            c.items = Math.abs(cn.getItems());
                        }
                    }
                }
            }
            Log.e("f", resp.toString());

            if (resp.companies != null && resp.companies.length != 0) {
                for (Company c : resp.companies) {
                    // Companies take their three display values from the separate companyCounters
                    // array, matched by id in the same way.
                    for (CompanyCounters cn : resp.companyCounters) {
                        if (c.id == cn.getId()) {
                            c.couponsDisplayAppValue = cn.getCouponsDisplayAppValue();
                            c.docsDisplayAppValue = cn.getDocsDisplayAppValue();
                            c.offersDisplayAppValue = cn.getOffersDisplayAppValue();
                        }
                    }
                }
            }

            if (resp.couponsCategories != null && resp.couponsCategories.length != 0) {
                for (CouponCategory c : resp.couponsCategories) {
                    for (Counter cn : resp.counters) {
                        if (c.id == cn.getId()) {
                            c.items = cn.getItems();
                        }
                    }
                }
            }

            // The counts above are copied even when the reply reports an error, but they are only
            // written to the database when error is false.
            if (resp != null && !resp.error) {
                resp.storeResponse(db, catId, moduleId);
                result = RESULT_CODE_OK;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * GetComments API
     */
    private Intent processGetComments(Intent intent) {

        // Fetches comments for one object incrementally. The database's last download time for
        // that id and type is sent as ts, and new comments are stored together with the reply's
        // ts. No token is needed, and an empty comment list still counts as success.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_COMMENTS);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);

        long tslastDownloadTime;

        tslastDownloadTime = db.getCommentsLastDownloadTime(objectId, objectType);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_comments) +
                "?" + "id" + "=" + objectId +
                "&" + "type" + "=" + objectType +
                "&" + "ts" + "=" + tslastDownloadTime;

        try {
            String json = Downloader.downloadString(apiEndpoint);

            ResponseComments resp = gson.fromJson(json, ResponseComments.class);

            if (resp != null && !resp.error) {
                if (resp.comments != null && resp.comments.length > 0) {
                    // Only non-empty batches are stored, so an empty reply leaves the stored
                    // comments and their saved timestamp as they were.
                    db.storeComments(resp.comments, objectId, objectType, resp.ts);
                }
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * CreateComment API
     */
    private Intent processCreateComment(Intent intent) {

        // Posts a new comment for the signed-in user, with an author field only when one is given.
        // On success it stores the returned comment under the same object id and type, then
        // recounts that object's comments in the database.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_CREATE_COMMENT);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        String commentValue = intent.getStringExtra(PARAM_COMMENT);
        String author = intent.getStringExtra(PARAM_COMMENT_AUTHOR);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_add_comment);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair("id", String.valueOf(objectId)));
        nameValuePairs.add(new NameValuePair("type", objectType));
        nameValuePairs.add(new NameValuePair("comment", commentValue));

        if (!TextUtils.isEmpty(author)) {
            nameValuePairs.add(new NameValuePair("author", author));
        }

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseComment resp = gson.fromJson(json, ResponseComment.class);
            if (resp != null && !resp.error) {
                // The single returned comment is wrapped in an array so the same bulk
                // storeComments call used for downloads can save it.
                db.storeComments(new Comment[] {resp.getComment()}, objectId, objectType, resp.ts);
                db.updateCommentsCount(objectId, objectType);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * LikeComment API
     */
    private Intent processLikeComment(Intent intent) {

        // Sends a like or dislike for one comment. On success it writes the comment's updated like
        // and dislike counts, taken from the server's reply, into the database.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_LIKE_DISLIKE_COMMENT);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        // Defaults to true, so a request without this extra is sent as a like.
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_like_comment);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair("id", String.valueOf(commentId)));
        nameValuePairs.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseComment resp = gson.fromJson(json, ResponseComment.class);
            if (resp != null && !resp.error) {
                db.updateCommentLikesDislikes(resp.getComment());
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * ReportComment API
     */
    private Intent processReportComment(Intent intent) {

        // Reports a comment, sending only the token and the comment id. The object id and type
        // from the extras are used only locally, to recount that object's comments after a
        // successful report.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_REPORT_COMMENT);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_report_comment);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);
            if (resp != null && !resp.error) {
                // The comment is removed locally only when the reply's reported field is the
                // string "3". A reply with no reported field throws here, and the result becomes
                // RESULT_CODE_ERROR even though the server already answered without error.
                if (resp.reported.equals("3")) {
                    db.removeComment(commentId);
                }
                db.updateCommentsCount(objectId, objectType);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * RemoveComment API
     */
    private Intent processRemoveComment(Intent intent) {

        // Deletes a comment on the server. On success it removes the comment from the database and
        // recounts the parent object's comments, so both local views stay consistent.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_REMOVE_COMMENT);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long commentId = intent.getLongExtra(PARAM_COMMENT_ID, 0);
        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_remove_comment);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair("id", String.valueOf(commentId)));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);
            if (resp != null && !resp.error) {
                db.removeComment(commentId);
                db.updateCommentsCount(objectId, objectType);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * LikeContent API
     */
    private Intent processLikeContent(Intent intent) {

        // Likes or dislikes a content object. The reply carries the new like and dislike totals,
        // which overwrite the stored counts for that object id and type.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_LIKE_DISLIKE_CONTENT);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long objectId = intent.getLongExtra(PARAM_OBJECT_ID, 0);
        String objectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        boolean like = intent.getBooleanExtra(PARAM_LIKE, true);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_like_content);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair("type", objectType));
        nameValuePairs.add(new NameValuePair("id", String.valueOf(objectId)));
        nameValuePairs.add(new NameValuePair("like", like ? "true" : "false"));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseSocialData resp = gson.fromJson(json, ResponseSocialData.class);
            if (resp != null && !resp.error) {
                db.updateContentLikesDislikes(objectId, objectType, resp.likes, resp.dislikes);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * GetPollResults API
     */
    private Intent processGetPollResults(Intent intent) {

        // Fetches a poll's results by poll id, without a token, and stores the returned answers
        // under that poll id.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_POLL_RESULTS);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        long pollId = intent.getLongExtra(PARAM_POLL_ID, 0);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_poll_results);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponsePollResults resp = gson.fromJson(json, ResponsePollResults.class);
            if (resp != null && !resp.error) {
                db.storePollResults(resp.answers, pollId);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * SendPollAnswers API
     */
    private Intent processSendPollAnswers(Intent intent) {

        // Sends the answers for one poll. The answers string is passed to the server exactly as
        // the caller prepared it. On success the poll is marked as filled in the database, so it
        // shows as done without a refetch.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SEND_POLL_ANSWERS);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long pollId = intent.getLongExtra(PARAM_POLL_ID, 0);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_send_poll_answers);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair(PARAM_POLL_ID, String.valueOf(pollId)));
        nameValuePairs.add(new NameValuePair(PARAM_POLL_ANSWERS, intent.getStringExtra(PARAM_POLL_ANSWERS)));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);
            if (resp != null && !resp.error) {
                db.markPollsAsFilled(pollId);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /**
     * Fetches the ids of polls this user has completed and marks them filled. It returns quietly
     * without a token, and failures are only printed. Sign-in calls it right after clearing the
     * filled-poll table.
     */
    private void getCompletedPolls() {

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            return;
        }

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_completed_polls);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);

            ResponseCompletedIds resp = gson.fromJson(json, ResponseCompletedIds.class);
            if (resp != null && !resp.error) {
                db.markPollsAsFilled(resp.data);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /*
     * SendCoupon API
     */
    private Intent processSendCoupon(Intent intent) {

        // Redeems a coupon using its id and a PIN. Nothing is stored locally; the result only
        // reflects the server reply.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SEND_COUPON);

        try {

            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = settings.getString("access_token", null);

            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
                return returnIntent;
            }

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_send_coupon);

            long couponId = intent.getLongExtra(PARAM_COUPON_ID, 0);
            String pin = intent.getStringExtra(PARAM_PIN);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair(PARAM_TOKEN, token));
            // A missing coupon id extra is sent as "0".
            pairs.add(new NameValuePair("id", ""+couponId));
            pairs.add(new NameValuePair(PARAM_PIN, pin));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * SendLead API
     */
    private Intent processSendLead(Intent intent) {

        // Sends contact details for an offer. A token is optional here, so the request also goes
        // out for a user who is not signed in.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SEND_LEAD);

        try {

            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = settings.getString("access_token", null);

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_send_lead);

            long offerId = intent.getLongExtra(PARAM_OFFER_ID, 0);

            String name = intent.getStringExtra(PARAM_NAME);
            String surname = intent.getStringExtra(PARAM_SURNAME);
            String email = intent.getStringExtra(PARAM_EMAIL);
            String phone = intent.getStringExtra(PARAM_PHONE);

            List<NameValuePair> pairs = new ArrayList<>();
            // The if governs only the next line: the token is added when it is non-null and
            // non-empty, and all other fields are always added.
            if ((token != null) && (token.length() > 0))
            pairs.add(new NameValuePair(PARAM_TOKEN, token));
            pairs.add(new NameValuePair("id", ""+offerId));
            pairs.add(new NameValuePair(PARAM_NAME, name));
            pairs.add(new NameValuePair(PARAM_SURNAME, surname));
            pairs.add(new NameValuePair(PARAM_EMAIL, email));
            pairs.add(new NameValuePair(PARAM_PHONE, phone));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * SendViewOffer API
     */
    private Intent processSendViewOffer(Intent intent) {

        // Records that an offer was viewed, sending the offer id and, when one is stored, the
        // token.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SEND_VIEW_OFFER);

        try {

            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();

            String token = settings.getString("access_token", null);

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_send_view_offer);

            long offerId = intent.getLongExtra(PARAM_OFFER_ID, 0);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair("id", ""+offerId));
            // Unlike the lead handler, only null is checked here, so an empty stored token would
            // still be sent.
            if (token != null)
                pairs.add(new NameValuePair(PARAM_TOKEN, token));

            String json = Downloader.downloadString(url, pairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;
                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }

        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * SendBudgetVote API
     */
    private Intent processSendBudgetVote(Intent intent) {

        // Casts a vote for one project within a budget. On success it marks only that project as
        // voted in the database.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_SEND_BUDGET_VOTE);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        long projectId = intent.getLongExtra(PARAM_BUDGET_PROJECT_ID, 0);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_send_budget_vote);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        // A missing budget id extra is sent as "0", and so is a missing project id below.
        nameValuePairs.add(new NameValuePair(PARAM_BUDGET_ID, String.valueOf(intent.getLongExtra(PARAM_BUDGET_ID, 0))));
        nameValuePairs.add(new NameValuePair(PARAM_BUDGET_PROJECT_ID, String.valueOf(projectId)));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);
            ResponseBase resp = gson.fromJson(json, ResponseBase.class);
            if (resp != null && !resp.error) {
                db.markBudgetProjectsAsVoted(projectId);
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /**
     * Fetches the ids of budget projects this user has voted for and marks them voted. It returns
     * quietly without a token, and failures are only printed. Sign-in calls it right after
     * clearing the voted-projects table.
     */
    private void getVotedBudgetProjects() {

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            return;
        }

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_veted_budget_projects);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));

        try {
            String json = Downloader.downloadString(apiEndpoint, nameValuePairs);

            ResponseCompletedIds resp = gson.fromJson(json, ResponseCompletedIds.class);
            if (resp != null && !resp.error) {
                db.markBudgetProjectsAsVoted(resp.data);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /*
     * CreateReport API
     */
    private Intent processCreateReport(Intent intent) {

        // Uploads a report with an attached file through Downloader.sendFileToServer. It sends the
        // token, module id, name, description and address as form fields next to the file.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_CREATE_REPORT);

        Gson gson = new Gson();

        final Resources resources = getApplicationContext().getResources();

        final SharedPreferences sett = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        String token = sett.getString("access_token", null);

        if (token == null) {
            returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            return returnIntent;
        }

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_create_report);

        // The path extra is needed to build the File; this happens before the try block below.
        String filePath = intent.getStringExtra(PARAM_FILE_PATH);

        File file = new File(filePath);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair(PARAM_TOKEN, token));
        nameValuePairs.add(new NameValuePair(PARAM_MODULE_ID, String.valueOf(intent.getLongExtra(PARAM_MODULE_ID, 0))));
        nameValuePairs.add(new NameValuePair(PARAM_NAME, intent.getStringExtra(PARAM_NAME)));
        nameValuePairs.add(new NameValuePair(PARAM_DESCR, intent.getStringExtra(PARAM_DESCR)));
        nameValuePairs.add(new NameValuePair(PARAM_ADDRESS, intent.getStringExtra(PARAM_ADDRESS)));

        // The upload name is the current time in milliseconds plus ".jpg", for example 12345.jpg,
        // whatever the file on disk is called.
        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";

        try {
            String json = Downloader.sendFileToServer(apiEndpoint,fileName, nameValuePairs, file);

            ResponseBase resp = gson.fromJson(json, ResponseBase.class);
            if (resp != null && !resp.error) {
                result = RESULT_CODE_OK;
            } else {
                if (resp != null && resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * GetSongInfo API
     */
    private Intent processGetSongInfo(Intent intent) {

        // Looks up the current song for a radio station and returns artist, title, cover URL and
        // end time as result extras. Nothing is stored in the database.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_SONG_INFO);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        int radioId = intent.getIntExtra(PARAM_RADIO_STATION_ID, 0);

        // A station id of 0, including a missing or wrongly typed extra, skips the request and
        // returns RESULT_CODE_ERROR.
        if (radioId != 0) {
            // The base URL comes from a string resource and only "&radio=<id>" is appended, so the
            // resource must already contain a query string.
            String url = resources.getString(R.string.radio_king_song_info_url)
                    + "&radio=" + radioId;

            try {
                String json = Downloader.downloadString(url);
                RadioSongInfo resp = gson.fromJson(json, RadioSongInfo.class);
                if (resp != null) {
                    returnIntent.putExtra(RET_ARTIST, resp.artist);
                    returnIntent.putExtra(RET_SONG_TITLE, resp.title);
                    returnIntent.putExtra(RET_COVER_IMAGE_URL, resp.cover);
                    returnIntent.putExtra(RET_END_AT, resp.end_at);
                    result = RESULT_CODE_OK;
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * GetRss API
     */
    private Intent processGetRss(Intent intent) {

        // Fetches RSS news for one category. The module id is used only to file the stored news,
        // and an empty news list still returns RESULT_CODE_OK.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_GET_RSS);

        Gson gson = new Gson();

        DBAdapter db = DBAdapter.getInstance(getApplicationContext());

        final Resources resources = getApplicationContext().getResources();

        long catId = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
        long moduleId = intent.getLongExtra(PARAM_MODULE_ID, 0);

        String apiEndpoint = UrlHelper.getApiUrl(this) +
                getString(R.string.url_suffix_get_rss) +
                "?" + "cat_id" + "=" + catId;

        try {
            String json = Downloader.downloadString(apiEndpoint);

            ResponseNewsroomContents resp = gson.fromJson(json, ResponseNewsroomContents.class);
            if (resp != null && !resp.error) {
                if (resp.rssnews != null && resp.rssnews.length > 0) {
                    db.storeRssNews(resp.rssnews, moduleId, catId);
                }
                result = RESULT_CODE_OK;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /**
     * Sets each module's unread count from the counter whose id matches the module's id. If
     * several counters match, the last one wins; modules with no match keep the unread value
     * parsed from JSON. For example, modules [5, 9] with counters [(9,3), (5,1)] get unread 1 and
     * 3, and the array keeps the list order.
     */
    private static Module[] linkModulesAndBadges(List<Module> responseModules, List<Counter> responseCounters) {

        //Linking Modules and badges

        for (int m = 0; m < responseModules.size(); m++) {
            for (int c = 0; c < responseCounters.size(); c++) {
                if (responseModules.get(m).id == responseCounters.get(c).getId()) {
                    responseModules.get(m).unread = responseCounters.get(c).getItems();
                }
            }
        }

        return responseModules.toArray(new Module[responseModules.size()]);
    }

    /**
     * Does the same id matching over the full, unfiltered response. It changes the parsed modules
     * in place and returns the response's own array.
     */
    private Module[] linkModulesAndBadges(ResponseModules resp) {

        //Linking Modules and badges

        for (int m = 0; m < resp.modules.length; m++) {
            for (int c = 0; c < resp.counters.length; c++) {
                if (resp.modules[m].id == resp.counters[c].getId()) {
                    resp.modules[m].unread = resp.counters[c].getItems();
                }
            }
        }

        return resp.modules;
    }

    // onHandleWork runs on a worker thread, so the toast is posted to the main thread
    private void showErrorToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * ViewModule/Category API
     */
    private Intent processViewModule(Intent intent) {

        // Records a view of a module or item. It posts the id, the token if any, device_id, the
        // current time in seconds and the type. The reply is parsed only for its error and msg
        // fields, and a failure also shows a short toast with the exception message.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_VIEW_MODULE);

        try {
            final SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();
            //without a token the call still goes on, only the token parameter is left out
            String token = sett.getString("access_token", null);
            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            }
            long id = intent.getLongExtra(PARAM_ID, 0);
            String type = intent.getStringExtra(PARAM_TYPE);

            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_view_module);

            // Unix seconds, for example 1234567890123 ms becomes 1234567890.
            long timeSinceEpoch = System.currentTimeMillis() / 1000;

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new NameValuePair("id", ""+id));
            if (token != null)
                pairs.add(new NameValuePair(PARAM_TOKEN, token));
            String deviceId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("device_id", "");
            pairs.add(new NameValuePair("device_id", deviceId));
            pairs.add(new NameValuePair("ts", ""+timeSinceEpoch));
            pairs.add(new NameValuePair("type", type));

            String json = Downloader.downloadString(url, pairs);
            ResponseUserData resp = gson.fromJson(json, ResponseUserData.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;

                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
            showErrorToast("error: " + e.getMessage());
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
            showErrorToast("error: " + e.getMessage());
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
            result = RESULT_CODE_ERROR;
            showErrorToast("error: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }

    /*
     * ViewCategory API
     */
    private Intent processViewCategory(Intent intent) {

        // Records a category view by requesting the contents endpoint with the current time in
        // seconds, module_id, cat_id, device_id and, when present, the token. The reply is checked
        // only for error and msg; nothing is stored. Unlike the module view, failures show no
        // toast.
        String result = RESULT_CODE_ERROR;
        Intent returnIntent = new Intent(RESULT_VIEW_CATEGORY);

        try {
            final SharedPreferences sett = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final Resources resources = getApplicationContext().getResources();
            Gson gson = new Gson();
            //without a token the call still goes on, only the token parameter is left out
            String token = sett.getString("access_token", null);
            if (token == null) {
                returnIntent.putExtra(RESULT_CODE, RESULT_CODE_ERROR);
            }
            long module_id = intent.getLongExtra(PARAM_MODULE_ID, 0);
            long cat_id = intent.getLongExtra(PARAM_PARENT_CATEGORY_ID, 0);
            String type = intent.getStringExtra(PARAM_TYPE);

            long timeSinceEpoch = System.currentTimeMillis() / 1000;

            String deviceId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("device_id", "");

            // Both ids are always sent, each as 0 when its extra is missing. This differs from
            // processGetCategoryContents, which sends only one of the two.
            String url = UrlHelper.getApiUrl(this) +
                    getString(R.string.url_suffix_get_module_or_category_contents) +
                    "?" + "ts" + "=" + timeSinceEpoch +
                    "&" + PARAM_MODULE_ID + "=" + module_id +
                    "&" + "cat_id" + "=" + cat_id +
                    "&" + "device_id" + "=" + deviceId;

            if (!TextUtils.isEmpty(token)) {
                url += "&" + PARAM_TOKEN + "=" + token;
            }

            String json = Downloader.downloadString(url);
            ResponseUserData resp = gson.fromJson(json, ResponseUserData.class);

            if (resp != null) {
                if (!resp.error) {
                    result = RESULT_CODE_OK;

                } else if (resp.msg != null && resp.msg.length() > 0) {
                    returnIntent.putExtra(RET_ERROR_MSG, resp.msg);
                }
            }
        } catch ( IOException e ) {
            Log.e(TAG, "IOException: " + e.getMessage());
            result = RESULT_CODE_NETWORK_ERROR;
        } catch ( JsonParseException e ) {
            Log.e(TAG, "JsonParseException: " + e.getMessage());
            result = RESULT_CODE_JSON_ERROR;
        } catch ( Exception e ) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }

        returnIntent.putExtra(RESULT_CODE, result);

        return returnIntent;
    }
}
