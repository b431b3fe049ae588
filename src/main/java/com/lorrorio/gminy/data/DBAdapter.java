package com.lorrorio.gminy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide access point to the content database. Obtain it with getInstance and keep using the
 * returned object, because every method works on the handle opened once in the constructor.
 */
public class DBAdapter {

    private static final String TAG = "gminylogDB";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. onUpgrade drops
     * every table and index and rebuilds them empty, so all cached content and every local flag
     * are lost at that moment.
     */
    private static final int DATABASE_VERSION = 43;
    /**
     * File name of the database in the app's private database directory. Changing it opens a
     * fresh, empty database under the new name on the next start.
     */
    private static final String DATABASE_NAME = "gminyWisniewo.db";

    /**
     * Helper that creates or upgrades the schema. Closing it also closes the handle it returned,
     * which is why close() goes through the helper.
     */
    private DBHelper mDbHelper;
    /**
     * Context passed to the first getInstance call; later calls keep this one even if they pass
     * another. It is used to read default shared preferences for the user id and, in onUpgrade, to
     * clear a stored timestamp.
     */
    private Context mContext;
    /**
     * Writable handle opened once in the constructor and shared by every method, including the
     * parent-counter walks that setVisited runs on VISITED_EXECUTOR.
     */
    private SQLiteDatabase mDb;
    /**
     * The single shared instance. It is null until the first getInstance call and becomes null
     * again after close().
     */
    private static DBAdapter INSTANCE = null;
    /** Runs the parent counter walks of setVisited, one after another. */
    private static final Executor VISITED_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Returns the shared adapter, creating it and opening the database on the first call. Once an
     * instance exists, the context argument is ignored.
     */
    public static DBAdapter getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBAdapter(context);
        }

        return INSTANCE;
    }

    /**
     * Calling getWritableDatabase here runs DBHelper.onCreate on a device without the file, or
     * onUpgrade after a version increase, before any query can run.
     */
    private DBAdapter(Context c) {
        mContext = c;
        mDbHelper = new DBHelper(c, DATABASE_NAME, null, DATABASE_VERSION);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper, which closes the shared handle, and forgets the instance, so the next
     * getInstance opens the database again. Cursors returned earlier, and earlier references to
     * this object, point at a closed database afterwards.
     */
    public void close() {
        mDbHelper.close();
        INSTANCE = null;
    }

    /**
     * Tells whether any module has been stored. The query selects a constant column, and
     * moveToFirst is true only when the table has at least one row.
     */
    public boolean dataExist(){
        Cursor cursor = mDb.query("modules", new String[]{"1"}, null, null, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Modules
     */

    public void deleteModules(){
        // Empties the modules table only. Categories and content rows that carry those module ids
        // stay in place.
        mDb.execSQL("delete from modules");
    }

    /**
     * Applies a downloaded module list: entries flagged isDeleted are removed by id; the rest are
     * updated when the id exists and inserted otherwise. read_items and contents_last_download_ts
     * are not among the written values, so a refresh keeps the local read counter and download
     * time of modules that already exist.
     */
    public void storeModules(Module[] modules){
        ContentValues cv = new ContentValues();

        // All writes share one transaction. A failing entry is caught and logged inside the loop,
        // so the transaction is still marked successful and the other entries commit with it.
        mDb.beginTransaction();
        for (int i = 0; i < modules.length; i++){
            try {
                if (modules[i].isDeleted){
                    mDb.delete("modules", "_id=?", new String[]{"" + modules[i].id});
                } else {
                    // One ContentValues is reused for the whole batch. Clearing it first drops the
                    // previous entry's values, including an _id put by an earlier insert.
                    cv.clear();
                    cv.put("name", modules[i].name);
                    cv.put("color", modules[i].color);
                    cv.put("icon", modules[i].icon);
                    cv.put("type", modules[i].type);
                    cv.put("items", modules[i].items);
                    cv.put("sort_order", modules[i].sortOrder);
                    cv.put("contents_type", modules[i].childrenType);
                    cv.put("unread", modules[i].unread);
                    cv.put("councilId",modules[i].councilId);
                    cv.put("councilModule",modules[i].councilModule);

                    // moduleExists picks the branch. _id is added only for the insert; on the
                    // update path the id stays in the where clause.
                    if (moduleExists(modules[i].id)){
                        mDb.update("modules", cv, "_id=?", new String[]{"" + modules[i].id});
                    } else {
                        cv.put("_id", modules[i].id);
                        mDb.insertOrThrow("modules", null, cv);
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeModules " + modules[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Overwrites the stored fields of one module by id inside its own transaction. If no row has
     * that id nothing is written, because no insert follows the update.
     */
    public void updateModule(Module module){
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

            try {
                cv.clear();
                cv.put("name", module.name);
                cv.put("color", module.color);
                cv.put("icon", module.icon);
                cv.put("type", module.type);
                cv.put("items", module.items);
                cv.put("sort_order", module.sortOrder);
                cv.put("contents_type", module.childrenType);
                cv.put("unread", module.unread);
                cv.put("councilId",module.councilId);
                cv.put("councilModule",module.councilModule);

                mDb.update("modules", cv, "_id=?", new String[]{"" + module.id});

            } catch (Exception e){
                Log.e(TAG, "Exception at updateModule " + module.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Records the module's last contents download time exactly as given. Only an existing row is
     * updated; an unknown id changes nothing.
     */
    public void storeModuleLastContentsDownloadTime(long modId, long contentsDownloadTsSeconds){
        ContentValues cv = new ContentValues();
        cv.put("contents_last_download_ts", contentsDownloadTsSeconds);
        mDb.update("modules", cv, "_id=?", new String[]{"" + modId});
    }

    /**
     * Builds a Module for every stored row, ordered by sort_order. items, read_items and unread
     * may be NULL, so each is tested and a NULL is read as 0. For example, a module with items 10
     * and a NULL read_items comes back as 10 and 0.
     */
    public ArrayList<Module> getAllModules(){
        ArrayList<Module> result = new ArrayList<>();
        // Passing null for the columns selects every column, so getColumnIndex finds each name
        // read below.
        Cursor c = mDb.query("modules", null, null, null, null, null, "sort_order");
        if (c.moveToFirst()){
            do{
                Module module = new Module();
                module.id = c.getLong(c.getColumnIndex("_id"));
                module.name = c.getString(c.getColumnIndex("name"));
                module.icon = c.getString(c.getColumnIndex("icon"));
                module.color = c.getString(c.getColumnIndex("color"));
                module.type = c.getString(c.getColumnIndex("type"));
                module.councilModule = c.getInt(c.getColumnIndex("councilModule"));
                module.councilId = c.getInt(c.getColumnIndex("councilId"));
                module.childrenType = c.getString(c.getColumnIndex("contents_type"));
                if (c.isNull(c.getColumnIndex("items")))
                    module.items = 0;
                else
                    module.items = c.getInt(c.getColumnIndex("items"));
                if (c.isNull(c.getColumnIndex("read_items")))
                    module.readItems = 0;
                else
                    module.readItems = c.getInt(c.getColumnIndex("read_items"));
                if (c.isNull(c.getColumnIndex("unread")))
                        module.unread=0;
                else
                    module.unread=c.getInt(c.getColumnIndex("unread"));
                result.add(module);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Returns 0 both for an unknown module and for one whose column still holds its default 0, so
     * callers cannot tell these two cases apart.
     */
    public long getModuleLastContentsDownloadTime(long modId){
        Cursor c = mDb.query("modules", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + modId}, null, null, null);
        long result = 0;
        if (c.moveToFirst()){
            result = c.getLong(0);
        }
        c.close();
        return result;
    }

    /**
     * Returns the module's stored contents_type, or null when the id is unknown.
     */
    public String getModuleContentsType(long modId){
        Cursor c = mDb.query("modules", new String[]{"contents_type"}, "_id=?", new String[]{"" + modId}, null, null, null);
        String result = null;
        if (c.moveToFirst()){
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Returns null for an unknown id, unlike getCategoryName, which returns an empty string.
     */
    public String getModuleName(long modId){
        Cursor c = mDb.query("modules", new String[]{"name"}, "_id=?", new String[]{"" + modId}, null, null, null);
        String result = null;
        if (c.moveToFirst()){
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Existence check that storeModules uses to choose between update and insert. Selecting the
     * constant 1 avoids reading any real column.
     */
    private boolean moduleExists(long moduleId){
        Cursor cursor = mDb.query("modules", new String[]{"1"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Categories
     */

    public void storeCategories(Category[] categories, long moduleId, long parentCatId){
        // Updates or inserts one level of categories for a module, all filed under the same parent
        // category id. A parent of 0 is the column default and ends the parent walk in setVisited.
        // Deleted entries are removed by id only, so their child categories and content rows stay.
        // read_items and contents_last_download_ts are not written, so local counters and
        // timestamps survive a refresh.
        ContentValues cv = new ContentValues();

        // Same transaction rule as storeModules: per-entry failures are logged and skipped, and
        // the rest of the batch still commits.
        mDb.beginTransaction();
        for (int i = 0; i < categories.length; i++){
            try {
                if (categories[i].isDeleted){
                    mDb.delete("categories", "_id=?", new String[]{"" + categories[i].id});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", categories[i].name);
                    cv.put("subtitle", categories[i].subtitle);
                    cv.put("thumb", categories[i].thumb);
                    cv.put("items", categories[i].items);
                    cv.put("sort_order", categories[i].sortOrder);
                    cv.put("contents_type", categories[i].childrenType);

                    // On the update path module_id and parent_cat_id are rewritten too, so a
                    // category sent again under another parent moves there.
                    if (categoryExists(categories[i].id)){
                        mDb.update("categories", cv, "_id=?", new String[]{"" + categories[i].id});
                    } else {
                        cv.put("_id", categories[i].id);
                        mDb.insertOrThrow("categories", null, cv);
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeCategories " + categories[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Like the three-argument overload below, but it never creates a row; an unknown id leaves the
     * table unchanged.
     */
    public void storeCategoryLastContentsDownloadTime(long catId, long contentsDownloadTsSeconds){
        ContentValues cv = new ContentValues();
        cv.put("contents_last_download_ts", contentsDownloadTsSeconds);
        mDb.update("categories", cv, "_id=?", new String[]{"" + catId});
    }

    /**
     * Hands the open Cursor straight to the caller, who owns it and must close it. Rows must match
     * both module and parent and come back by sort_order, so top-level categories are fetched with
     * parentCatId 0.
     */
    public Cursor getCategories(long moduleId, long parentCatId){
        return mDb.query("categories", null, "module_id=? AND parent_cat_id=?", new String[]{"" + moduleId, "" + parentCatId}, null, null, "sort_order");
    }

    /**
     * Returns 0 when the category is unknown or has never been stamped.
     */
    public long getCategoryLastContentsDownloadTime(long catId){
        Cursor c = mDb.query("categories", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + catId}, null, null, null);
        long result = 0;
        if (c.moveToFirst()){
            result = c.getLong(0);
        }
        c.close();
        return result;
    }

    /**
     * Stamps the download time. When no category has that id yet, it inserts a stub row holding
     * only _id, module_id and the timestamp. In that row name, items and contents_type stay NULL
     * and parent_cat_id takes its default 0 until storeCategories fills them in through its update
     * path.
     */
    public void storeCategoryLastContentsDownloadTime(long catId, long moduleId, long contentsDownloadTsSeconds){
        ContentValues cv = new ContentValues();
        cv.put("contents_last_download_ts", contentsDownloadTsSeconds);
        int rowsAffected = mDb.update("categories", cv, "_id=?", new String[]{"" + catId});
        // update returns the number of rows changed, so 0 means the id is not stored yet.
        if (rowsAffected == 0){
            //Add new category definition

            cv.put("module_id", moduleId);
            cv.put("_id", catId);
            mDb.insertOrThrow("categories", null, cv);
        }

    }

    /**
     * Returns null for an unknown id, and also for a stub row created by
     * storeCategoryLastContentsDownloadTime, because such a row has no contents_type.
     */
    public String getCategoryContentsType(long catId){
        Cursor c = mDb.query("categories", new String[]{"contents_type"}, "_id=?", new String[]{"" + catId}, null, null, null);
        String result = null;
        if (c.moveToFirst()){
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * The result starts as an empty string, so an unknown id yields "" rather than null. A stub
     * row's NULL name still comes back as null from getString.
     */
    public String getCategoryName(long catId){
        Cursor c = mDb.query("categories", new String[]{"name"}, "_id=?", new String[]{"" + catId}, null, null, null);
        String result = "";
        if (c.moveToFirst()){
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Existence check that storeCategories uses to choose between update and insert.
     */
    private boolean categoryExists(long catId){
        Cursor cursor = mDb.query("categories", new String[]{"1"}, "_id=?", new String[]{"" + catId}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Peoples
     */

    public void storePeoples(Person[] peoples, long moduleId, long parentCatId){
        // Updates or inserts the people of one module and parent category. The social media and
        // document arrays are stored as JSON text through Gson and rebuilt in getPersonWithId. The
        // visited column is not written, so a person already opened stays visited after a refresh.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        // One Gson instance serves every entry in the batch.
        Gson gson = new Gson();
        for (Person person : peoples){
            try {
                if (person.isDeleted){
                    mDb.delete("peoples", "_id=?", new String[]{String.valueOf(person.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", person.name);
                    cv.put("surname", person.surname);
                    cv.put("function", person.function);
                    cv.put("quote", person.quote);
                    cv.put("descr", person.descr);
                    cv.put("phone", person.phone);
                    cv.put("email", person.email);
                    cv.put("img", person.img);
                    cv.put("social_media_json", gson.toJson(person.socialMedia));
                    cv.put("docs_json", gson.toJson(person.docs));
                    cv.put("likes", person.likes);
                    cv.put("dislikes", person.dislikes);
                    cv.put("comments", person.comments);
                    cv.put("sort_order", person.sortOrder);

                    // The update-first pattern needs no separate existence query: 0 affected rows
                    // means the id is new, and only then is _id added and the row inserted. An id
                    // that is already present is therefore never inserted twice.
                    int rowsAffected = mDb.update("peoples", cv, "_id=?", new String[]{String.valueOf(person.id)});
                    if (rowsAffected == 0){
                        //Add new people entry
                        cv.put("_id", person.id);
                        mDb.insertOrThrow("peoples", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                // A failing person is logged with its id and skipped, while the loop continues and
                // the transaction is still committed.
                Log.e(TAG, "Exception at storePeoples " + person.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Cursor over the people of one module and parent, ordered by sort_order. The caller closes
     * it.
     */
    public Cursor getPeoples(long moduleId, long parentCatId){
        return mDb.query("peoples", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
    }

    /**
     * Loads one person by id, or returns null when none matches, then marks the row visited.
     * setVisited runs even when no row matched; its update then changes nothing and no counter
     * walk starts.
     */
    public Person getPersonWithId(long personId){
        Cursor c = mDb.query("peoples", null, "_id=?", new String[]{String.valueOf(personId)}, null, null, null);
        Person person = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            person = new Person();
            person.id = c.getLong(c.getColumnIndex("_id"));
            person.name = c.getString(c.getColumnIndex("name"));
            person.surname = c.getString(c.getColumnIndex("surname"));
            person.function = c.getString(c.getColumnIndex("function"));
            person.quote = c.getString(c.getColumnIndex("quote"));
            person.descr = c.getString(c.getColumnIndex("descr"));
            person.phone = c.getString(c.getColumnIndex("phone"));
            person.email = c.getString(c.getColumnIndex("email"));
            person.img = c.getString(c.getColumnIndex("img"));
            // Gson turns a NULL column back into a null array, and a stored null array, which Gson
            // writes as the text null, also reads back as null. These array fields may therefore
            // be null.
            person.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            person.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            person.likes = c.getInt(c.getColumnIndex("likes"));
            person.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            person.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();

        // Marking happens after the cursor is closed. The first call for an id flips visited from
        // 0 to 1 and starts the parent walk; later calls find visited already 1 and do nothing.
        setVisited("peoples", "visited", personId);

        return person;
    }

    /**
     * Places
     */

    public void storePlaces(Place[] places, long moduleId, long parentCatId){
        // Same flow as storePeoples, for places. Images, social media and documents are each kept
        // as JSON text. No sort column is written; getPlaces orders by name instead.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Place place : places){
            try {
                if (place.isDeleted){
                    mDb.delete("places", "_id=?", new String[]{String.valueOf(place.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", place.name);
                    cv.put("abstr", place.abstr);
                    cv.put("descr", place.descr);
                    cv.put("phone", place.phone);
                    cv.put("email", place.email);
                    cv.put("addr", place.addr);
                    cv.put("web", place.web);
                    cv.put("social_media_json", gson.toJson(place.socialMedia));
                    cv.put("imgs_json", gson.toJson(place.imgs));
                    cv.put("docs_json", gson.toJson(place.docs));
                    cv.put("likes", place.likes);
                    cv.put("dislikes", place.dislikes);
                    cv.put("comments", place.comments);

                    // 0 affected rows means a new place, so only then is _id added and the row
                    // inserted.
                    int rowsAffected = mDb.update("places", cv, "_id=?", new String[]{String.valueOf(place.id)});
                    if (rowsAffected == 0){
                        //Add new place entry
                        cv.put("_id", place.id);
                        mDb.insertOrThrow("places", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storePlaces " + place.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Places of one module and parent, ordered by name under SQLite's default binary text
     * comparison, so uppercase names sort before lowercase ones. The caller closes the cursor.
     */
    public Cursor getPlaces(long moduleId, long parentCatId){
        return mDb.query("places", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Rebuilds one place with its three JSON arrays, or returns null for an unknown id, and marks
     * it visited.
     */
    public Place getPlaceWithId(long placeId){
        Cursor c = mDb.query("places", null, "_id=?", new String[]{String.valueOf(placeId)}, null, null, null);
        Place place = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            place = new Place();
            place.id = c.getLong(c.getColumnIndex("_id"));
            place.name = c.getString(c.getColumnIndex("name"));
            place.abstr = c.getString(c.getColumnIndex("abstr"));
            place.descr = c.getString(c.getColumnIndex("descr"));
            place.phone = c.getString(c.getColumnIndex("phone"));
            place.email = c.getString(c.getColumnIndex("email"));
            place.addr = c.getString(c.getColumnIndex("addr"));
            place.web = c.getString(c.getColumnIndex("web"));
            place.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            place.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            place.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            place.likes = c.getInt(c.getColumnIndex("likes"));
            place.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            place.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        setVisited("places", "visited", placeId);
        return place;
    }

    /**
     * News
     */

    public void storeNews(News[] news, long moduleId, long parentCatId){
        // Updates or inserts news items. Besides the raw publ_ts, each row gets publ_ts_string,
        // which DateHelper.tsToDateTime formats when the row is written; the text form is not
        // refreshed later unless the item is stored again.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        Gson gson = new Gson();
        for (News newsItem : news){
            try {
                if (newsItem.isDeleted){
                    mDb.delete("news", "_id=?", new String[]{String.valueOf(newsItem.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("title", newsItem.title);
                    cv.put("abstr", newsItem.abstr);
                    cv.put("descr", newsItem.descr);
                    cv.put("publ_ts", newsItem.publTs);
                    cv.put("publ_ts_string", DateHelper.tsToDateTime(newsItem.publTs));
                    cv.put("author", newsItem.author);
                    cv.put("editorial", newsItem.editorial);
                    cv.put("email", newsItem.email);
                    cv.put("phone", newsItem.phone);
                    cv.put("author_photo", newsItem.authorPhoto);
                    // Images are kept as one JSON text column and parsed again in getNewsWithId.
                    cv.put("imgs_json", gson.toJson(newsItem.imgs));
                    cv.put("likes", newsItem.likes);
                    cv.put("dislikes", newsItem.dislikes);
                    cv.put("comments", newsItem.comments);

                    // 0 affected rows means the item is new, so _id is added and the row inserted;
                    // otherwise the existing row keeps its visited flag.
                    int rowsAffected = mDb.update("news", cv, "_id=?", new String[]{String.valueOf(newsItem.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", newsItem.id);
                        mDb.insertOrThrow("news", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeNews " + newsItem.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * News of one module and parent, newest first by publ_ts. The caller closes the cursor.
     */
    public Cursor getNews(long moduleId, long parentCatId){
        return mDb.query("news", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
    }

    /**
     * Rebuilds one news item or returns null, and marks it visited. Unlike the other getters it
     * also fills categoryId from parent_cat_id. publ_ts_string is not read back; the model keeps
     * only the raw timestamp.
     */
    public News getNewsWithId(long newsId){
        Cursor c = mDb.query("news", null, "_id=?", new String[]{String.valueOf(newsId)}, null, null, null);
        News newsItem = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            newsItem = new News();
            newsItem.id = c.getLong(c.getColumnIndex("_id"));
            newsItem.categoryId = c.getLong(c.getColumnIndex("parent_cat_id"));
            newsItem.title = c.getString(c.getColumnIndex("title"));
            newsItem.abstr = c.getString(c.getColumnIndex("abstr"));
            newsItem.descr = c.getString(c.getColumnIndex("descr"));
            newsItem.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            newsItem.author = c.getString(c.getColumnIndex("author"));
            newsItem.editorial = c.getString(c.getColumnIndex("editorial"));
            newsItem.email = c.getString(c.getColumnIndex("email"));
            newsItem.phone = c.getString(c.getColumnIndex("phone"));
            newsItem.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            newsItem.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            newsItem.likes = c.getInt(c.getColumnIndex("likes"));
            newsItem.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            newsItem.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        setVisited("news", "visited", newsId);
        return newsItem;
    }

    /**
     * Events
     */

    public void storeEvents(Event[] events, long moduleId, long parentCatId){
        // Updates or inserts events. event_ts_string is formatted from event_ts, the event's own
        // time, while publ_ts is stored only as a number. A new Gson instance is created for each
        // non-deleted event.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        for (Event event : events){
            try {
                if (event.isDeleted){
                    mDb.delete("events", "_id=?", new String[]{String.valueOf(event.id)});
                } else {
                    Gson gson = new Gson();
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("title", event.title);
                    cv.put("abstr", event.abstr);
                    cv.put("descr", event.descr);
                    cv.put("addr", event.addr);
                    cv.put("organizer", event.organizer);
                    cv.put("email", event.email);
                    cv.put("phone", event.phone);
                    cv.put("publ_ts", event.publTs);
                    cv.put("event_ts", event.eventTs);
                    cv.put("event_ts_string", DateHelper.tsToDateTime(event.eventTs));
                    cv.put("author", event.author);
                    cv.put("editorial", event.editorial);
                    cv.put("author_photo", event.authorPhoto);
                    cv.put("imgs_json", gson.toJson(event.imgs));
                    cv.put("likes", event.likes);
                    cv.put("dislikes", event.dislikes);
                    cv.put("comments", event.comments);

                    // Same update-then-insert rule: only an id that matched no row gets _id and an
                    // insert.
                    int rowsAffected = mDb.update("events", cv, "_id=?", new String[]{String.valueOf(event.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", event.id);
                        mDb.insertOrThrow("events", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeEvents " + event.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public Cursor getEvents(long moduleId, long parentCatId){
        // Returns only events still ahead. The current time is turned into seconds, so event_ts
        // has to hold seconds for the comparison to make sense. At 1,700,000,000,500 ms the bound
        // is 1,700,000,000, and an event stamped exactly that second is left out because the test
        // is strictly greater. Results come soonest first, and the caller closes the cursor.
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        return mDb.query("events", null, "module_id=? AND parent_cat_id=? AND event_ts > " + currentTimeSeconds, new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "event_ts");
    }

    /**
     * Loads any event by id, past ones included, unlike getEvents. It returns null when absent and
     * marks the event visited.
     */
    public Event getEventWithId(long eventId){
        Cursor c = mDb.query("events", null, "_id=?", new String[]{String.valueOf(eventId)}, null, null, null);
        Event event = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            event = new Event();
            event.id = c.getLong(c.getColumnIndex("_id"));
            event.title = c.getString(c.getColumnIndex("title"));
            event.abstr = c.getString(c.getColumnIndex("abstr"));
            event.descr = c.getString(c.getColumnIndex("descr"));
            event.addr = c.getString(c.getColumnIndex("addr"));
            event.organizer = c.getString(c.getColumnIndex("organizer"));
            event.phone = c.getString(c.getColumnIndex("phone"));
            event.email = c.getString(c.getColumnIndex("email"));
            event.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            event.eventTs = c.getLong(c.getColumnIndex("event_ts"));
            event.author = c.getString(c.getColumnIndex("author"));
            event.editorial = c.getString(c.getColumnIndex("editorial"));
            event.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            event.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            event.likes = c.getInt(c.getColumnIndex("likes"));
            event.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            event.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        setVisited("events", "visited", eventId);
        return event;
    }

    /**
     * Texts
     */

    public void storeTexts(Text[] texts, long moduleId, long parentCatId){
        // Updates or inserts plain text entries, with title, body and counters, for one module and
        // parent category.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        for (Text text : texts){
            try {
                if (text.isDeleted){
                    mDb.delete("texts", "_id=?", new String[]{String.valueOf(text.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("title", text.title);
                    cv.put("text", text.text);
                    cv.put("likes", text.likes);
                    cv.put("dislikes", text.dislikes);
                    cv.put("comments", text.comments);

                    // 0 affected rows means a new text, so _id is added and the row inserted.
                    int rowsAffected = mDb.update("texts", cv, "_id=?", new String[]{String.valueOf(text.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", text.id);
                        mDb.insertOrThrow("texts", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeTexts " + text.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * No order is given, so rows come back in whatever order SQLite produces. The caller closes
     * the cursor.
     */
    public Cursor getTexts(long moduleId, long parentCatId){
        return mDb.query("texts", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Returns the text by id or null, and marks it visited.
     */
    public Text getTextWithId(long textId){
        Cursor c = mDb.query("texts", null, "_id=?", new String[]{String.valueOf(textId)}, null, null, null);
        Text text = null;
        if (c.moveToFirst()){
            text = new Text();
            text.id = c.getLong(c.getColumnIndex("_id"));
            text.title = c.getString(c.getColumnIndex("title"));
            text.text = c.getString(c.getColumnIndex("text"));
            text.likes = c.getInt(c.getColumnIndex("likes"));
            text.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            text.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        setVisited("texts", "visited", textId);
        return text;
    }

    /**
     * Files
     */

    public void storeFiles(File[] files, long moduleId, long parentCatId){
        // Updates or inserts file entries. Besides the counters, each file keeps only its url,
        // type and title.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        for (File file : files){
            try {
                if (file.isDeleted){
                    mDb.delete("files", "_id=?", new String[]{String.valueOf(file.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("url", file.url);
                    cv.put("type", file.type);
                    cv.put("title", file.title);
                    cv.put("likes", file.likes);
                    cv.put("dislikes", file.dislikes);
                    cv.put("comments", file.comments);

                    // 0 affected rows means a new file, so only then are _id and the insert added.
                    int rowsAffected = mDb.update("files", cv, "_id=?", new String[]{String.valueOf(file.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", file.id);
                        mDb.insertOrThrow("files", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeFiles " + file.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Files of one module and parent, with no ordering. The caller closes the cursor.
     */
    public Cursor getFiles(long moduleId, long parentCatId){
        return mDb.query("files", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Returns only url and type as a Pair, with url first and type second, or null for an unknown
     * id. It also marks the file visited, so fetching the link counts as opening the file.
     */
    public Pair<String, String> getFileUrlAndType(long fileId){
        Cursor cursor = mDb.query("files", new String[]{"url", "type"}, "_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
        Pair<String, String> result = null;
        if (cursor.moveToFirst()){
            result = new Pair<>(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        setVisited("files", "visited", fileId);
        return result;
    }

    /**
     * Visited
     */

    private void setVisited(final String table, final String columnName, final long id){
        // Marks one row visited and, on its first visit only, raises read_items on each ancestor
        // category and then on the module. table and columnName are joined into the SQL text, so
        // they must be table and column names used in this class; the id is bound as a parameter.
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put(columnName, 1);
        // The visited=0 condition makes this a test-and-set: only the first call for an id changes
        // a row, so the counters below rise at most once per item. A row already visited, or an
        // unknown id, gives 0 affected rows and nothing else happens.
        int rowsAffected = mDb.update(table, cv, "_id=? AND " + columnName + "=0", new String[]{String.valueOf(id)});
        if (rowsAffected > 0){
            // The walk up the parents runs on VISITED_EXECUTOR, so the caller is not
            // held up by it. The row's own visited flag is already set when this returns; the
            // parent counters catch up afterwards.
            VISITED_EXECUTOR.execute(new Runnable() {
                // State carried by the runnable across passes. currentTable and currentId start at
                // the visited row and climb one level per pass, while catId and modId hold the
                // parent id and module id read most recently.
                long catId = 0;
                long modId = 0;
                String currentTable = table;
                long currentId = id;
                @Override
                public void run() {
                    // Walks up the category chain, bumping read_items on each parent, then on the module
                    do{
                        // Each pass reads the current row's module and parent. currentTable and
                        // currentId then move one level up for the next pass.
                        String query = "SELECT module_id, parent_cat_id FROM " + currentTable + " WHERE _id=?";
                        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(currentId)});
                        if (c.moveToFirst()){
                            modId = c.getLong(0);
                            catId = c.getLong(1);
                            c.close();
                            // A parent id of 0 marks the top of the chain and ends the loop,
                            // leaving modId as the module_id of the last row read.
                            if (catId > 0){
                                // Rows of company_coupons hang under coupon_categories. On every
                                // later pass currentTable no longer equals company_coupons, so the
                                // parent of any category, a coupon category included, is looked up
                                // in categories.
                                if (currentTable.equals("company_coupons"))
                                    currentTable = "coupon_categories";
                                else
                                    currentTable = "categories";
                                currentId = catId;
                                try {
                                    // The read_items < items condition caps the counter at items.
                                    // With items 4 and read_items 4 nothing changes, and a NULL
                                    // items makes the comparison NULL, so that row is not updated
                                    // either.
                                    query = "UPDATE "+ currentTable + " SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";
                                    // rawQuery only prepares the UPDATE. The moveToFirst call that
                                    // follows steps it, so the increment is applied, and then the
                                    // cursor is closed.
                                    c = mDb.rawQuery(query, new String[]{String.valueOf(catId)});
                                    c.moveToFirst();
                                    c.close();
                                } catch (Exception e){
                                    Log.e(TAG, "Exception at setVisited " + currentTable + "  : " + e.getClass() + ", " + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        } else {
                            // The current row is gone, for example deleted by a refresh between
                            // the visit and this pass, so the walk ends without raising the module
                            // counter.
                            c.close();
                            return;
                        }
                    } while (true);

                    // Worked example: news 7 sits under category 12, category 12 under category 3,
                    // and category 3 has parent 0 and module 5. The first two passes raise
                    // categories 12 and 3; the third pass reads category 3, breaks, and module 5
                    // is raised once.
                    if (modId > 0){
                        try {
                            // The same capped increment as for categories, applied to the module
                            // row; a failure is only logged.
                            String moduleUpdate = "UPDATE modules SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";
                            Cursor c = mDb.rawQuery(moduleUpdate, new String[]{String.valueOf(modId)});
                            c.moveToFirst();
                            c.close();
                        } catch (Exception e){
                            Log.e(TAG, "Exception at setVisited modules  : " + e.getClass() + ", " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Favourites
     */

    public void addToFavourites(String objectType, long objectId){
        // Stores a favourite tagged with the user id from default shared preferences, or 0 when
        // none is saved. No duplicate check is made, so adding the same object twice gives two
        // rows. insert reports a failure by returning -1 rather than throwing.
        long userId = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("user_id", 0);
        ContentValues cv = new ContentValues();
        cv.put("object_id", objectId);
        cv.put("object_type", objectType);
        cv.put("user_id", userId);
        mDb.insert("favourites", null, cv);
    }

    /**
     * Deletes every favourite row for that object and type, duplicates included, whatever user id
     * they carry.
     */
    public void removeFromFavourites(String objectType, long objectId){
        mDb.delete("favourites", "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType});
    }

    /**
     * True when any favourite row exists for the object and type, regardless of its user id.
     */
    public boolean isInFavourites(String objectType, long objectId){
        Cursor cursor = mDb.query("favourites", new String[]{"_id"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Builds one Cursor over all items the current user has marked as favourites. Favourites are
     * grouped into a comma-separated id list per object type; one SELECT per type reads the
     * matching rows from that type's table and adds the type as a literal object_type column; a
     * MergeCursor then chains the results. Returns null when the user has no favourites; otherwise
     * the caller closes the merged cursor.
     */
    public Cursor getFavourites(){
        Cursor cursor = null;
        long userId = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("user_id", 0);
        Cursor c = mDb.query("favourites", null, "user_id=?", new String[]{String.valueOf(userId)}, null, null, "object_type");
        String objectType, objectIds;
        long objectId;
        // Maps each object type to its ids joined by commas. Rows NEWS 3, NEWS 9 and PLACE 4 end
        // up as NEWS to "3,9" and PLACE to "4".
        HashMap<String, String> idsByObjectType = new HashMap<>();
        if (c.moveToFirst()){
            do {
                objectType = c.getString(c.getColumnIndex("object_type"));
                objectId = c.getLong(c.getColumnIndex("object_id"));
                // The first id of a type becomes the list itself; each later id of the same type
                // is appended after a comma.
                if (idsByObjectType.containsKey(objectType)){
                    objectIds = idsByObjectType.get(objectType);
                    if (!TextUtils.isEmpty(objectIds)){
                        objectIds += ("," + objectId);
                    }
                    idsByObjectType.put(objectType, objectIds);
                } else {
                    idsByObjectType.put(objectType, String.valueOf(objectId));
                }
            } while (c.moveToNext());
        }
        c.close();

        String query;
        List<Cursor> cursors = new ArrayList<>();
        // HashMap iteration order decides which type's rows come first in the merged cursor.
        // Within one type, rows follow the order the IN query returns, not the order the user
        // added them.
        for (String type : idsByObjectType.keySet()){
            // The ids are placed directly in an IN list because their number varies; they come
            // from the integer object_id column read above. Each table has different columns, so
            // readers of the merged cursor look columns up by name on each row.
            query = "SELECT *, '" + type + "' as object_type  FROM " + getTableForObjectType(type) + " WHERE _id IN (" + idsByObjectType.get(type) + ")";
            c = mDb.rawQuery(query, null);
            cursors.add(c);
        }
        // A MergeCursor is built only when at least one type was found; otherwise the initial null
        // is returned.
        if (cursors.size() > 0)
            cursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));

        return cursor;
    }

    /**
     * Comments
     */

    public void storeComments(Comment[] comments, long objectId, String objectType, long downloadTs){
        // Updates or inserts a downloaded batch of comments for one object, identified by its id
        // and type tag. Each stored comment is stamped with downloadTs, and
        // getCommentsLastDownloadTime returns the largest such stamp for the object.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        for (Comment comment : comments){
            try {
                if (comment.isDeleted){
                    mDb.delete("comments", "_id=?", new String[]{String.valueOf(comment.id)});
                } else {
                    cv.clear();
                    cv.put("object_type", objectType);
                    cv.put("object_id", objectId);
                    cv.put("comment_download_ts", downloadTs);
                    cv.put("text", comment.text);
                    cv.put("author", comment.author);
                    cv.put("created_at", comment.createdAt);
                    // The readable creation time is formatted once here from created_at by
                    // DateHelper.tsToDateTime and stored next to the raw value.
                    cv.put("created_at_string", DateHelper.tsToDateTime(comment.createdAt));
                    cv.put("user_id", comment.userId);
                    cv.put("likes", comment.likes);
                    cv.put("dislikes", comment.dislikes);

                    // 0 affected rows means a new comment, so _id is added and the row inserted.
                    int rowsAffected = mDb.update("comments", cv, "_id=?", new String[]{String.valueOf(comment.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", comment.id);
                        mDb.insertOrThrow("comments", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeComments " + comment.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Writes only the like and dislike counts of one comment by id; every other column stays as
     * stored.
     */
    public void updateCommentLikesDislikes(Comment comment){
        ContentValues cv = new ContentValues();
        cv.put("likes", comment.likes);
        cv.put("dislikes", comment.dislikes);
        mDb.update("comments", cv, "_id=?", new String[]{String.valueOf(comment.id)});
    }

    /**
     * Comments of one object, oldest first by created_at. The caller closes the cursor.
     */
    public Cursor getComments(long objectId, String objectType){
        return mDb.query("comments", null, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "created_at");
    }

    /**
     * Sorts the object's comments by download stamp descending and reads only the first, so the
     * result is the latest stamp, or 0 when the object has no stored comments. Because the stamp
     * lives on each row, deleting every comment of an object also resets this to 0.
     */
    public long getCommentsLastDownloadTime(long objectId, String objectType) {
        Cursor c = mDb.query("comments", new String[]{"comment_download_ts"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "comment_download_ts DESC", "1");
        long result = 0;
        if (c.moveToFirst()){
            result = c.getLong(0);
        }
        c.close();
        return result;
    }

    public void removeComment(long commentId) {
        mDb.delete("comments", "_id=?", new String[]{String.valueOf(commentId)});
    }

    /**
     * Counts stored comment rows of one object; updateCommentsCount writes this number into the
     * owning row.
     */
    private long getCommentsCount(long objId, String objType){
        return DatabaseUtils.queryNumEntries(mDb, "comments", "object_id=? AND object_type=?", new String[]{String.valueOf(objId), objType});
    }

    /**
     * Likes and dislikes
     */

    public void updateContentLikesDislikes(long objId, String objType, int likes, int dislikes){
        // Copies server counts onto the object's row in the table for its type. An unknown type
        // gives a null table, and the method then does nothing.
        String table = getTableForObjectType(objType);
        if (!TextUtils.isEmpty(table)){
            ContentValues cv = new ContentValues();
            cv.put("likes", likes);
            cv.put("dislikes", dislikes);
            mDb.update(table, cv, "_id=?", new String[]{String.valueOf(objId)});
        }
    }

    /**
     * Recounts the object's comments from the comments table and writes that number into the owner
     * row's comments column, so the stored count follows what is held locally. For example, three
     * stored comments for NEWS 12 give comments 3 on news row 12.
     */
    public void updateCommentsCount(long objId, String objType){
        String table = getTableForObjectType(objType);
        if (!TextUtils.isEmpty(table)){
            long count = getCommentsCount(objId, objType);
            ContentValues cv = new ContentValues();
            cv.put("comments", count);
            mDb.update(table, cv, "_id=?", new String[]{String.valueOf(objId)});
        }
    }

    /**
     * Maps the type tags used by favourites, comments and the counters to their table names; any
     * other tag returns null. The tag must not be null, because switching on a null String throws
     * a NullPointerException.
     */
    private String getTableForObjectType(String objectType){
        String table = null;
        switch (objectType){
            case "PERSON": table = "peoples";break;
            case "PLACE": table = "places";break;
            case "NEWS": table = "news";break;
            case "EVENT": table = "events";break;
            case "TEXT": table = "texts";break;
            case "OBIT": table = "obits";break;
            case "FILE": table = "files";break;
            case "POLL": table = "polls";break;
            case "BUDGETPROJECT": table = "budget_projects";break;
            case "REPORT": table = "reports";break;
            case "RADIO": table = "radio";break;
            case "COMPANY": table = "companies"; break;
        }

        return table;
    }

    /**
     * Companies
     */

    public void storeCompanies(Company[] companies, long moduleId, long parentCatId){
        // Updates or inserts companies and, for each one, replaces its offers and coupons from the
        // nested arrays. A deleted company is removed, and the loop moves straight to the next
        // company, leaving that company's offer and coupon rows as they are. The unread_coupons,
        // unread_docs and unread_offers columns take the model's display values unchanged.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Company company : companies){
            try {
                if (company.isDeleted){
                    mDb.delete("companies", "_id=?", new String[]{String.valueOf(company.id)});
                    // continue inside the try skips the offer and coupon blocks below for a
                    // deleted company.
                    continue;
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", company.name);
                    cv.put("abstr", company.abstr);
                    cv.put("descr", company.descr);
                    cv.put("phone", company.phone);
                    cv.put("email", company.email);
                    cv.put("addr", company.addr);
                    cv.put("web", company.web);
                    cv.put("logo", company.logo);
                    cv.put("social_media_json", gson.toJson(company.socialMedia));
                    cv.put("docs_json", gson.toJson(company.docs));
                    cv.put("likes", company.likes);
                    cv.put("dislikes", company.dislikes);
                    cv.put("comments", company.comments);
                    cv.put("unread_coupons", company.couponsDisplayAppValue);
                    cv.put("unread_docs", company.docsDisplayAppValue);
                    cv.put("unread_offers", company.offersDisplayAppValue);

                    // 0 affected rows means a new company, so only then is _id added and the row
                    // inserted.
                    int rowsAffected = mDb.update("companies", cv, "_id=?", new String[]{String.valueOf(company.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", company.id);
                        mDb.insertOrThrow("companies", null, cv);
                    } else {
                        //update already existing entry
                    }
                }

                // A null offers array leaves the company's stored offers untouched. A non-null
                // array, even an empty one, first removes all of them and then inserts the entries
                // not flagged deleted, so the stored offers mirror the array.
                if (company.offers != null){
                    mDb.delete("company_offers", "company_id=?", new String[]{String.valueOf(company.id)});

                    // Cleared once before the loop. Every offer puts the same set of keys, so each
                    // put overwrites the previous offer's value and nothing carries over into the
                    // next insert.
                    cv.clear();
                    for (Offer offer : company.offers){
                        if (!offer.isDeleted){
                            cv.put("_id", offer.id);
                            cv.put("company_id", company.id);
                            cv.put("company_name", offer.companyName);
                            cv.put("company_addr", offer.companyAddr);
                            cv.put("company_logo", offer.companyLogo);
                            cv.put("abstr", offer.abstr);
                            cv.put("descr", offer.descr);
                            cv.put("display", offer.display);
                            cv.put("file", offer.file);
                            cv.put("lead_generate", offer.leadGenerate);
                            cv.put("title", offer.title);
                            cv.put("url", offer.url);
                            cv.put("photo", offer.photo);
                            cv.put("terms", offer.terms);
                            cv.put("rules", offer.rules);
                            cv.put("button_text", offer.cta);
                            // insertOrThrow fails on an id already stored, for example under
                            // another company. The outer catch then logs it, and this company's
                            // remaining offers and coupons are not stored.
                            mDb.insertOrThrow("company_offers", null, cv);
                        }
                    }
                }

                // Coupons follow the same replace-all rule. Each is filed under its own catId,
                // takes the company's name rather than the coupon's, and leaves module_id at the
                // column default 0.
                if (company.coupons != null){
                    mDb.delete("company_coupons", "company_id=?", new String[]{String.valueOf(company.id)});
                    cv.clear();
                    for (Coupon coupon : company.coupons){
                        cv.clear();
                        cv.put("_id", coupon.id);
                        cv.put("company_id", company.id);
                        cv.put("parent_cat_id", coupon.catId);
                        cv.put("company_name", company.name);
                        cv.put("company_addr", coupon.companyAddr);
                        cv.put("title", coupon.title);
                        cv.put("descr", coupon.descr);
                        cv.put("rules", coupon.rules);
                        cv.put("url", coupon.url);
                        cv.put("photo", coupon.photo);
                        cv.put("valid_till", coupon.validTill);
                        // The values are built for every coupon, but only coupons not flagged
                        // deleted are inserted; the deleted ones were already removed by the
                        // delete above.
                        if (!coupon.isDeleted)
                            mDb.insertOrThrow("company_coupons", null, cv);
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeCompanies " + company.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Companies of one module and parent, alphabetical by name. The caller closes the cursor.
     */
    public Cursor getCompanies(long moduleId, long parentCatId){
        return mDb.query("companies", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Loads one company with its social media and document JSON, or returns null, and marks it
     * visited.
     */
    public Company getCompanyWithId(long companyId){
        Cursor c = mDb.query("companies", null, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        Company company = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            company = new Company();
            company.id = c.getLong(c.getColumnIndex("_id"));
            company.name = c.getString(c.getColumnIndex("name"));
            company.abstr = c.getString(c.getColumnIndex("abstr"));
            company.descr = c.getString(c.getColumnIndex("descr"));
            company.phone = c.getString(c.getColumnIndex("phone"));
            company.email = c.getString(c.getColumnIndex("email"));
            company.addr = c.getString(c.getColumnIndex("addr"));
            company.web = c.getString(c.getColumnIndex("web"));
            company.logo = c.getString(c.getColumnIndex("logo"));
            company.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            company.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            company.likes = c.getInt(c.getColumnIndex("likes"));
            company.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            company.comments = c.getInt(c.getColumnIndex("comments"));
            company.couponsDisplayAppValue = c.getInt(c.getColumnIndex("unread_coupons"));
            company.docsDisplayAppValue = c.getInt(c.getColumnIndex("unread_docs"));
            company.offersDisplayAppValue = c.getInt(c.getColumnIndex("unread_offers"));
        }

        c.close();
        setVisited("companies", "visited", companyId);
        return company;
    }

    /**
     * Returns the stored logo, or null when no company has that id.
     */
    public String getCompanyLogo(long companyId){
        String logo = null;
        Cursor c = mDb.query("companies", new String[]{"logo"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst())
            logo = c.getString(0);

        c.close();

        return logo;
    }

    /**
     * Returns the stored name, or null when no company has that id.
     */
    public String getCompanyName(long companyId){
        String name = null;
        Cursor c = mDb.query("companies", new String[]{"name"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst())
            name = c.getString(0);

        c.close();

        return name;
    }

    /**
     * Coupons
     */

    public void storeCouponCategories(CouponCategory[] couponCategories, long moduleId, long parentCatId){
        // Updates or inserts coupon categories and the coupons nested in them. Deleting a category
        // also deletes every coupon filed under it by parent_cat_id. For a kept category, its
        // coupons are merged through storeCoupons inside this same transaction.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        for (CouponCategory couponCategory : couponCategories){
            try {
                if (couponCategory.isDeleted){
                    mDb.delete("coupon_categories", "_id=?", new String[]{String.valueOf(couponCategory.id)});
                    mDb.delete("company_coupons", "parent_cat_id=?", new String[]{String.valueOf(couponCategory.id)});
                } else {
                    cv.clear();
                    cv.put("title", couponCategory.title);
                    cv.put("items", couponCategory.items);
                    cv.put("thumb", couponCategory.thumb);
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);

                    // 0 affected rows means a new coupon category, so _id is added and the row
                    // inserted.
                    int rowsAffected = mDb.update("coupon_categories", cv, "_id=?", new String[]{String.valueOf(couponCategory.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", couponCategory.id);
                        mDb.insertOrThrow("coupon_categories", null, cv);
                    } else {
                        //update already existing entry
                    }

                    // storeCoupons has no catch of its own. A failing coupon ends the rest of this
                    // category's coupons, and the catch below logs it.
                    if (couponCategory.coupons != null && couponCategory.coupons.length > 0){
                        storeCoupons(couponCategory.id, moduleId, couponCategory.coupons);
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeCouponCategories " + couponCategory.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Every coupon category across all modules, ordered by title. The caller closes the cursor.
     */
    public Cursor getCouponCategories(){
        return mDb.query("coupon_categories", null, null, null, null, null, "title");
    }

    /**
     * Returns "" for an unknown id.
     */
    public String getCouponCategoryName(long id){
        Cursor c = mDb.query("coupon_categories", new String[]{"title"}, "_id=?", new String[]{"" + id}, null, null, null);
        String result = "";
        if (c.moveToFirst()){
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Merges coupons into company_coupons under the given category and module: deleted ones are
     * removed by id, and the others are updated or inserted. Nothing else is removed, so coupons
     * missing from the array stay stored, unlike the replace-all copy in storeCompanies.
     */
    private void storeCoupons(long catId, long moduleId, Coupon[] coupons) {
        ContentValues cv = new ContentValues();
        for (Coupon coupon : coupons){
            if (coupon.isDeleted){
                mDb.delete("company_coupons", "_id=?", new String[]{String.valueOf(coupon.id)});
            } else {
                cv.clear();
                cv.put("module_id", moduleId);
                cv.put("parent_cat_id", catId);
                cv.put("company_id", coupon.companyId);
                cv.put("company_name", coupon.companyName);
                cv.put("company_addr", coupon.companyAddr);
                cv.put("title", coupon.title);
                cv.put("descr", coupon.descr);
                cv.put("rules", coupon.rules);
                cv.put("url", coupon.url);
                cv.put("photo", coupon.photo);
                cv.put("valid_till", coupon.validTill);

                // 0 affected rows means a new coupon, so only then is _id added and the row
                // inserted.
                int rowsAffected = mDb.update("company_coupons", cv, "_id=?", new String[]{String.valueOf(coupon.id)});
                if (rowsAffected == 0){
                    //Add new entry
                    cv.put("_id", coupon.id);
                    mDb.insertOrThrow("company_coupons", null, cv);
                }
            }
        }
    }

    /**
     * All coupons of one company, in no set order. The caller closes the cursor.
     */
    public Cursor getCouponsOfCompany(long companyId){
        return mDb.query("company_coupons", null, "company_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
    }

    /**
     * Coupons of one category, grouped by company with the highest company id first. The caller
     * closes the cursor.
     */
    public Cursor getCouponsByCategory(long catId){
        return mDb.query("company_coupons", null, "parent_cat_id=?", new String[]{String.valueOf(catId)}, null, null, "company_id DESC");
    }

    /**
     * True when a coupon row with this id is stored.
     */
    public boolean couponExists(long couponId){
        Cursor cursor = mDb.query("company_coupons", new String[]{"1"}, "_id=?", new String[]{"" + couponId}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Rebuilds a coupon by id, or returns null, and marks it visited. The walk in setVisited then
     * raises the coupon category's read_items, because it maps company_coupons to
     * coupon_categories.
     */
    public Coupon getCoupon(long couponId){
        Coupon result = null;
        Cursor cursor = mDb.query("company_coupons", null, "_id=?", new String[]{String.valueOf(couponId)}, null, null, null);
        if (cursor.moveToFirst()){
            result = new Coupon();
            result.id = couponId;
            result.title = cursor.getString(cursor.getColumnIndex("title"));
            result.validTill = cursor.getLong(cursor.getColumnIndex("valid_till"));
            result.descr = cursor.getString(cursor.getColumnIndex("descr"));
            result.companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
            result.photo = cursor.getString(cursor.getColumnIndex("photo"));
            result.url = cursor.getString(cursor.getColumnIndex("url"));
            result.rules = cursor.getString(cursor.getColumnIndex("rules"));
            result.companyName = cursor.getString(cursor.getColumnIndex("company_name"));
            result.companyAddr = cursor.getString(cursor.getColumnIndex("company_addr"));
        }
        cursor.close();
        setVisited("company_coupons", "visited", couponId);
        return result;
    }

    /**
     * Removes one coupon row. Counters already raised by visiting it are not lowered.
     */
    public void deleteCoupon(long couponId){
        mDb.delete("company_coupons", "_id=?", new String[]{"" + couponId});
    }

    /**
     * Offers
     */

    public boolean offerExists(long offerId){
        // Existence check that storeOffers uses to choose between update and insert.
        Cursor cursor = mDb.query("company_offers", new String[]{"1"}, "_id=?", new String[]{"" + offerId}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Merges offers by id for one module and parent, removing those flagged deleted. Offers
     * missing from the array stay stored, unlike the per-company replace in storeCompanies.
     */
    public void storeOffers(Offer[] offers, long moduleId, long parentCatId) {
        ContentValues cv = new ContentValues();
        mDb.beginTransaction();
        for (Offer offer : offers){
            if (offer.isDeleted){
                mDb.delete("company_offers", "_id=?", new String[]{String.valueOf(offer.id)});
            } else {
                cv.clear();
                cv.put("company_id", offer.companyId);
                cv.put("module_id", moduleId);
                cv.put("parent_cat_id", parentCatId);
                cv.put("company_name", offer.companyName);
                cv.put("company_addr", offer.companyAddr);
                cv.put("company_logo", offer.companyLogo);
                cv.put("abstr", offer.abstr);
                cv.put("descr", offer.descr);
                cv.put("display", offer.display);
                cv.put("file", offer.file);
                cv.put("lead_generate", offer.leadGenerate);
                cv.put("title", offer.title);
                cv.put("url", offer.url);
                cv.put("photo", offer.photo);
                cv.put("terms", offer.terms);
                cv.put("rules", offer.rules);
                cv.put("button_text", offer.cta);

                // An existing offer is updated in place, which keeps its visited flag; a new one
                // gets _id and an insert.
                if (offerExists(offer.id)){
                    mDb.update("company_offers", cv, "_id=?", new String[]{"" + offer.id});
                } else {
                    cv.put("_id", offer.id);
                    mDb.insertOrThrow("company_offers", null, cv);
                }
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * True when the company has at least one offer with a positive display value, because it
     * reuses the filter in getOffers.
     */
    public boolean hasCompanyOffers(long companyId){
        boolean result;
        Cursor c = getOffers(companyId);
        result = c.moveToFirst();
        c.close();
        return result;
    }

    /**
     * True when any coupon row carries this company id.
     */
    public boolean hasCompanyCoupons(long companyId){
        boolean result;
        Cursor c = getCouponsOfCompany(companyId);
        result = c.moveToFirst();
        c.close();
        return result;
    }

    /**
     * A companyId of 0 or below lists the displayable offers of every company; a positive id
     * limits them to that company. Only rows with display above 0 are returned, highest id first.
     * The caller closes the cursor.
     */
    public Cursor getOffers(long companyId){
        if (companyId > 0)
            return mDb.query("company_offers", null, "company_id=? AND display>0", new String[]{String.valueOf(companyId)}, null, null, "_id DESC");
        else
            return mDb.query("company_offers", null, "display>0", null, null, null, "_id DESC");
    }

    /**
     * Rebuilds an offer by id, or returns null, and marks it visited. The integer display and
     * lead_generate columns become booleans through the > 0 test. terms and rules are left out
     * here and are read through getOfferTerms and getOfferRules.
     */
    public Offer getOffer(long offerId){
        Offer result = null;
        Cursor cursor = mDb.query("company_offers", null, "_id=?", new String[]{String.valueOf(offerId)}, null, null, "_id DESC");
        if (cursor.moveToFirst()){
            result = new Offer();
            result.id = offerId;
            result.title = cursor.getString(cursor.getColumnIndex("title"));
            result.abstr = cursor.getString(cursor.getColumnIndex("abstr"));
            result.descr = cursor.getString(cursor.getColumnIndex("descr"));
            result.companyId = cursor.getLong(cursor.getColumnIndex("company_id"));
            result.companyLogo = cursor.getString(cursor.getColumnIndex("company_logo"));
            result.display = cursor.getInt(cursor.getColumnIndex("display")) > 0;
            result.leadGenerate = cursor.getInt(cursor.getColumnIndex("lead_generate")) > 0;
            result.photo = cursor.getString(cursor.getColumnIndex("photo"));
            result.file = cursor.getString(cursor.getColumnIndex("file"));
            result.url = cursor.getString(cursor.getColumnIndex("url"));
            result.cta = cursor.getString(cursor.getColumnIndex("button_text"));
        }
        cursor.close();
        setVisited("company_offers", "visited", offerId);
        return result;
    }

    /**
     * Returns the offer's terms text, or null for an unknown id.
     */
    public String getOfferTerms(long offerId){
        String result = null;
        Cursor c = mDb.query("company_offers", new String[]{"terms"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (c.moveToFirst())
            result = c.getString(0);
        c.close();
        return result;
    }

    /**
     * Returns the offer's rules text, or null for an unknown id.
     */
    public String getOfferRules(long offerId){
        String result = null;
        Cursor c = mDb.query("company_offers", new String[]{"rules"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (c.moveToFirst())
            result = c.getString(0);
        c.close();
        return result;
    }

    /**
     * Parses the company's stored documents JSON. Returns null when the company is unknown or its
     * column holds null.
     */
    public Document[] getCompanyDocs(long companyId){
        Document[] result = null;
        Cursor c = mDb.query("companies", new String[]{"docs_json"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst()){
            Gson gson = new Gson();
            result = gson.fromJson(c.getString(0), Document[].class);
        }
        c.close();
        return result;
    }

    /**
     * Obits
     */

    public void storeObits(Obit[] obits, long moduleId, long parentCatId){
        // Updates or inserts obituaries for one module and parent. The table has no like or
        // dislike columns, so only the comment count is kept.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        for (Obit ob : obits){
            try {
                if (ob.isDeleted){
                    mDb.delete("obits", "_id=?", new String[]{String.valueOf(ob.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", ob.name);
                    cv.put("surname", ob.surname);
                    cv.put("date", ob.date);
                    cv.put("descr", ob.descr);
                    cv.put("photo", ob.photo);
                    cv.put("age", ob.age);
                    cv.put("comments", ob.comments);

                    // 0 affected rows means a new entry, so _id is added and the row inserted.
                    int rowsAffected = mDb.update("obits", cv, "_id=?", new String[]{String.valueOf(ob.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", ob.id);
                        mDb.insertOrThrow("obits", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeObits " + ob.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public Cursor getObits(long moduleId, long parentCatId){
        // Obits of one module and parent, highest id first. The caller closes the cursor.
        return mDb.query("obits", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "_id DESC");
    }

    /**
     * Loads one obit or returns null, and marks it visited.
     */
    public Obit getObitWithId(long obitId){
        Cursor c = mDb.query("obits", null, "_id=?", new String[]{String.valueOf(obitId)}, null, null, null);
        Obit obit = null;
        if (c.moveToFirst()){
            obit = new Obit();
            obit.id = c.getLong(c.getColumnIndex("_id"));
            obit.name = c.getString(c.getColumnIndex("name"));
            obit.surname = c.getString(c.getColumnIndex("surname"));
            obit.date = c.getLong(c.getColumnIndex("date"));
            obit.descr = c.getString(c.getColumnIndex("descr"));
            obit.photo = c.getString(c.getColumnIndex("photo"));
            obit.age = c.getInt(c.getColumnIndex("age"));
            obit.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        setVisited("obits", "visited", obitId);
        return obit;
    }

    /**
     * Polls
     */
    public void storePolls(Poll[] polls, long moduleId, long parentCatId){
        // Updates or inserts polls with their questions as JSON. filled and results_json are not
        // written here, so a refresh keeps whether the user filled the poll and the last stored
        // results.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Poll poll : polls){
            try {
                if (poll.isDeleted){
                    mDb.delete("polls", "_id=?", new String[]{String.valueOf(poll.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", poll.name);
                    cv.put("active_till", poll.activeTill);
                    // The boolean is stored as 1 or 0, matching the == 1 test in getPollWithId.
                    cv.put("active", poll.active ? 1 : 0);
                    cv.put("terms", poll.terms);
                    cv.put("likes", poll.likes);
                    cv.put("dislikes", poll.dislikes);
                    cv.put("comments", poll.comments);

                    cv.put("questions_json", gson.toJson(poll.questions));

                    // 0 affected rows means a new poll; a stub row left by markPollsAsFilled is
                    // found here and filled in instead.
                    int rowsAffected = mDb.update("polls", cv, "_id=?", new String[]{String.valueOf(poll.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", poll.id);
                        mDb.insertOrThrow("polls", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storePolls " + poll.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Polls of one module and parent, in no set order. The caller closes the cursor.
     */
    public Cursor getPolls(long moduleId, long parentCatId){
        return mDb.query("polls", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Rebuilds a poll with its questions and results from JSON, or returns null. The setVisited
     * flag lets a caller read the poll without marking it visited or raising any counters.
     */
    public Poll getPollWithId(long pollId, boolean setVisited) {
        Cursor c = mDb.query("polls", null, "_id=?", new String[]{String.valueOf(pollId)}, null, null, null);
        Poll poll = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            poll = new Poll();
            poll.id = c.getLong(c.getColumnIndex("_id"));
            poll.name = c.getString(c.getColumnIndex("name"));
            poll.activeTill = c.getLong(c.getColumnIndex("active_till"));
            poll.terms = c.getString(c.getColumnIndex("terms"));
            poll.active = c.getInt(c.getColumnIndex("active")) == 1;
            poll.questions = gson.fromJson(c.getString(c.getColumnIndex("questions_json")), PollQuestion[].class);
            // filled and active read as true only for a stored value of exactly 1.
            poll.filled = c.getInt(c.getColumnIndex("filled")) == 1;
            poll.results = gson.fromJson(c.getString(c.getColumnIndex("results_json")), PollResult[].class);
            poll.likes = c.getInt(c.getColumnIndex("likes"));
            poll.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            poll.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        if (setVisited){
            setVisited("polls", "visited", pollId);
        }
        return poll;
    }

    /**
     * Sorts each result's answers by text, then stores the whole array as JSON on the poll row.
     * The sort works in place, so the caller's arrays are reordered too. String.compareTo orders
     * by character code, so "no" comes before "yes" and any uppercase letter before any lowercase
     * one.
     */
    public void storePollResults(PollResult[] results, long pollId){
        ContentValues cv = new ContentValues();
        Gson gson = new Gson();
        for (PollResult result : results){
            // Every answer must have non-null text, because compareTo is called on it.
            Arrays.sort(result.answers, new Comparator<PollResultAnswer>() {
                @Override
                public int compare(PollResultAnswer first, PollResultAnswer second) {
                    return first.text.compareTo(second.text);
                }
            });
        }
        try {
            cv.put("results_json", gson.toJson(results));
            // Only an existing poll row is updated; results for an unknown poll id are not stored.
            mDb.update("polls", cv, "_id=?", new String[]{String.valueOf(pollId)});
        } catch (Exception e){
            Log.e(TAG, "Exception at storePollResults " + pollId + "  : " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sets filled to 1 for each id in one transaction. An id without a poll row gets a stub row
     * holding only _id and filled. A later storePolls fills that row through its update path, and
     * filled stays 1.
     */
    public void markPollsAsFilled(Long... pollIds){
        if (pollIds != null && pollIds.length > 0){
            ContentValues cv = new ContentValues();

            mDb.beginTransaction();

            for (Long pollId : pollIds){
                try {
                    cv.clear();
                    cv.put("filled", 1);
                    int rowsAffected = mDb.update("polls", cv, "_id=?", new String[]{String.valueOf(pollId)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", pollId);
                        mDb.insertOrThrow("polls", null, cv);
                    } else {
                        //update already existing entry
                    }
                } catch (Exception e){
                    Log.e(TAG, "Exception at markPollsAsFilled : " + e.getClass() + ", " + e.getMessage());
                    e.printStackTrace();
                }
            }
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }

    /**
     * Resets filled to 0 on every poll row.
     */
    public void clearFilledPolls(){
        ContentValues cv = new ContentValues();
        try {
            cv.put("filled", 0);
            mDb.update("polls", cv, null, null);
        } catch (Exception e){
            Log.e(TAG, "Exception at clearFilledPolls: " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Budget
     */

    public void storeBudget(Budget[] allBudget, long moduleId, long parentCatId) {
        // Updates or inserts budgets for a module and parent. Deleting a budget also deletes its
        // projects by budget_id. For a kept budget the nested projects are stored first;
        // storeBudgetProjects rethrows, so a failing project also skips this budget's own row, and
        // the catch below logs it.
        ContentValues cv = new ContentValues();
        mDb.beginTransaction();

        for (Budget budget : allBudget){
            try {
                if (budget.isDeleted){
                    mDb.delete("budget", "_id=?", new String[]{String.valueOf(budget.id)});
                    mDb.delete("budget_projects", "budget_id=?", new String[]{String.valueOf(budget.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("name", budget.name);
                    cv.put("terms", budget.terms);
                    cv.put("max_votes", budget.maxVotes);
                    cv.put("rules", budget.rules);
                    cv.put("enabled", budget.enabled ? 1 : 0);
                    cv.put("lasts_till", budget.lastsTill);
                    cv.put("lasts_till_ts", budget.lastsTillTs);
                    cv.put("descr", budget.descr);
                    cv.put("status", budget.status);

                    // projects must be non-null, because storeBudgetProjects loops over the array
                    // directly.
                    storeBudgetProjects(budget.projects);

                    // 0 affected rows means a new budget, so only then is _id added and the row
                    // inserted.
                    int rowsAffected = mDb.update("budget", cv, "_id=?", new String[]{String.valueOf(budget.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", budget.id);
                        mDb.insertOrThrow("budget", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeBudgets " + budget.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Updates or inserts projects by id. The budget link comes from each project's own budgetId,
     * not from the caller. voted is not written, so a local vote survives a refresh. The catch
     * logs and rethrows, so one failure stops the remaining projects.
     */
    private void storeBudgetProjects(BudgetProject[] budgetProjects) {
        ContentValues cv = new ContentValues();
        Gson gson = new Gson();
        for (BudgetProject budgetProject : budgetProjects){
            try {
                if (budgetProject.isDeleted){
                    mDb.delete("budget_projects", "_id=?", new String[]{String.valueOf(budgetProject.id)});
                } else {
                    cv.clear();
                    cv.put("name", budgetProject.name);
                    cv.put("abstr", budgetProject.abstr);
                    cv.put("descr", budgetProject.descr);
                    cv.put("budget_id", budgetProject.budgetId);
                    cv.put("author", budgetProject.author);
                    cv.put("email", budgetProject.email);
                    cv.put("phone", budgetProject.phone);
                    cv.put("winner", budgetProject.winner ? 1 : 0);
                    cv.put("votes", budgetProject.votes);
                    cv.put("editorial", budgetProject.editorial);
                    cv.put("author_photo", budgetProject.authorPhoto);
                    cv.put("likes", budgetProject.likes);
                    cv.put("dislikes", budgetProject.dislikes);
                    cv.put("comments", budgetProject.comments);

                    cv.put("imgs_json", gson.toJson(budgetProject.imgs));

                    int rowsAffected = mDb.update("budget_projects", cv, "_id=?", new String[]{String.valueOf(budgetProject.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", budgetProject.id);
                        mDb.insertOrThrow("budget_projects", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeBudgetProjects " + budgetProject.id + "  : " + e.getClass() + ", " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Only enabled budgets, those stored with 1, of one module and parent. The caller closes the
     * cursor.
     */
    public Cursor getBudgets(long moduleId, long parentCatId){
        return mDb.query("budget", null, "module_id=? AND parent_cat_id=? AND enabled=1", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Reads the budget first; when its status is 2 only winning projects are listed, otherwise all
     * of them. The budget must exist, because its status is read without a null check.
     */
    public Cursor getBudgetProjects(long budgetId){
        String where = "budget_id=?";
        Budget budget = getBudgetWithId(budgetId);
        if (budget.status == 2)
            where += " AND winner=1";
        return mDb.query("budget_projects", null, where, new String[]{String.valueOf(budgetId)}, null, null, null);
    }

    /**
     * Loads a budget by id or returns null; nothing is marked visited.
     */
    public Budget getBudgetWithId(long budgetId){
        Cursor c = mDb.query("budget", null, "_id=?", new String[]{String.valueOf(budgetId)}, null, null, null);
        Budget budget = null;
        if (c.moveToFirst()){
            budget = new Budget();
            budget.id = c.getLong(c.getColumnIndex("_id"));
            budget.name = c.getString(c.getColumnIndex("name"));
            budget.terms = c.getString(c.getColumnIndex("terms"));
            budget.maxVotes = c.getInt(c.getColumnIndex("max_votes"));
            budget.rules = c.getString(c.getColumnIndex("rules"));
            budget.enabled = c.getInt(c.getColumnIndex("enabled")) == 1;
            budget.lastsTill = c.getString(c.getColumnIndex("lasts_till"));
            budget.lastsTillTs = c.getLong(c.getColumnIndex("lasts_till_ts"));
            budget.descr = c.getString(c.getColumnIndex("descr"));
            budget.status = c.getInt(c.getColumnIndex("status"));
        }

        c.close();
        return budget;
    }

    /**
     * Loads a project with its images JSON, or returns null; nothing is marked visited.
     */
    public BudgetProject getBudgetProjectWithId(long budgetProjectId){
        Cursor c = mDb.query("budget_projects", null, "_id=?", new String[]{String.valueOf(budgetProjectId)}, null, null, null);
        BudgetProject budgetProject = null;
        if (c.moveToFirst()){
            Gson gson = new Gson();
            budgetProject = new BudgetProject();
            budgetProject.id = c.getLong(c.getColumnIndex("_id"));
            budgetProject.name = c.getString(c.getColumnIndex("name"));
            budgetProject.abstr = c.getString(c.getColumnIndex("abstr"));
            budgetProject.descr = c.getString(c.getColumnIndex("descr"));
            budgetProject.budgetId = c.getLong(c.getColumnIndex("budget_id"));
            budgetProject.author = c.getString(c.getColumnIndex("author"));
            budgetProject.email = c.getString(c.getColumnIndex("email"));
            budgetProject.phone = c.getString(c.getColumnIndex("phone"));
            budgetProject.winner = c.getInt(c.getColumnIndex("winner")) == 1;
            budgetProject.votes = c.getInt(c.getColumnIndex("votes"));
            budgetProject.editorial = c.getString(c.getColumnIndex("editorial"));
            budgetProject.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            budgetProject.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            budgetProject.likes = c.getInt(c.getColumnIndex("likes"));
            budgetProject.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            budgetProject.comments = c.getInt(c.getColumnIndex("comments"));
        }

        c.close();
        return budgetProject;
    }

    /**
     * False when the project is unknown or voted is anything but 1.
     */
    public boolean isBudgetProjectVoted(long budgetProjectId){
        boolean result = false;
        Cursor cursor = mDb.query("budget_projects", new String[]{"voted"}, "_id=?", new String[]{String.valueOf(budgetProjectId)}, null, null, null);
        if (cursor.moveToFirst()){
            result = cursor.getInt(cursor.getColumnIndex("voted")) == 1;
        }
        cursor.close();
        return result;
    }

    /**
     * Works like markPollsAsFilled: sets voted to 1 for each id in one transaction, and inserts a
     * stub row with only _id and voted when the project is not stored yet.
     */
    public void markBudgetProjectsAsVoted(Long... projectIds){
        if (projectIds != null && projectIds.length > 0){
            ContentValues cv = new ContentValues();

            mDb.beginTransaction();

            for (Long projectId : projectIds){
                try {
                    cv.clear();
                    cv.put("voted", 1);
                    int rowsAffected = mDb.update("budget_projects", cv, "_id=?", new String[]{String.valueOf(projectId)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", projectId);
                        mDb.insertOrThrow("budget_projects", null, cv);
                    } else {
                        //update already existing entry
                    }
                } catch (Exception e){
                    Log.e(TAG, "Exception at markBudgetProjectsAsVoted : " + e.getClass() + ", " + e.getMessage());
                    e.printStackTrace();
                }
            }
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }

    /**
     * Clears voted on every project row.
     */
    public void clearVotedBudgetProjects(){
        ContentValues cv = new ContentValues();
        try {
            cv.put("voted", 0);
            mDb.update("budget_projects", cv, null, null);
        } catch (Exception e){
            Log.e(TAG, "Exception at clearVotedBudgetProjects: " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports
     */

    public void storeReports(Report[] reports, long moduleId, long parentCatId){
        // Updates or inserts reports for a module and parent. lat and lon go into real columns,
        // and the other fields are stored as given.
        ContentValues cv = new ContentValues();
        mDb.beginTransaction();

        for (Report report : reports){
            try {
                if (report.isDeleted){
                    mDb.delete("reports", "_id=?", new String[]{String.valueOf(report.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", parentCatId);
                    cv.put("address", report.address);
                    cv.put("lat", report.lat);
                    cv.put("lon", report.lon);
                    cv.put("author", report.author);
                    cv.put("name", report.name);
                    cv.put("descr", report.descr);
                    cv.put("admin_comment", report.adminComment);
                    cv.put("photo", report.photo);
                    cv.put("thumbnail", report.thumbnail);
                    cv.put("status", report.status);
                    cv.put("admin", report.admin);
                    cv.put("editorial", report.editorial);
                    cv.put("answered_at", report.answeredAt);
                    cv.put("created_at", report.createdAt);
                    cv.put("likes", report.likes);
                    cv.put("dislikes", report.dislikes);
                    cv.put("comments", report.comments);

                    // 0 affected rows means a new report, so _id is added and the row inserted.
                    int rowsAffected = mDb.update("reports", cv, "_id=?", new String[]{String.valueOf(report.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", report.id);
                        mDb.insertOrThrow("reports", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeReports " + report.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public Cursor getReports(long moduleId, long parentCatId){
        // Reports of one module and parent, newest created_at first. The caller closes the cursor.
        return mDb.query("reports", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "created_at DESC");
    }

    /**
     * Loads a report or returns null, and marks it visited. lat and lon are stored but not read
     * back into the model here.
     */
    public Report getReportWithId(long reportId){
        Cursor c = mDb.query("reports", null, "_id=?", new String[]{String.valueOf(reportId)}, null, null, null);
        Report report = null;
        if (c.moveToFirst()){
            report = new Report();
            report.id = c.getLong(c.getColumnIndex("_id"));
            report.address = c.getString(c.getColumnIndex("address"));
            report.author = c.getString(c.getColumnIndex("author"));
            report.name = c.getString(c.getColumnIndex("name"));
            report.descr = c.getString(c.getColumnIndex("descr"));
            report.adminComment = c.getString(c.getColumnIndex("admin_comment"));
            report.photo = c.getString(c.getColumnIndex("photo"));
            report.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
            report.status = c.getInt(c.getColumnIndex("status"));
            report.admin = c.getString(c.getColumnIndex("admin"));
            report.editorial = c.getString(c.getColumnIndex("editorial"));
            report.answeredAt = c.getLong(c.getColumnIndex("answered_at"));
            report.createdAt = c.getLong(c.getColumnIndex("created_at"));
            report.comments = c.getInt(c.getColumnIndex("comments"));
            report.likes = c.getInt(c.getColumnIndex("likes"));
            report.dislikes = c.getInt(c.getColumnIndex("dislikes"));
        }

        c.close();
        setVisited("reports", "visited", reportId);
        return report;
    }

    /**
     * Radio
     */

    public void storeRadio(Radio[] radio, long moduleId, long catId) {
        // Updates or inserts radio stations with their images JSON and sort order for one module
        // and parent.
        ContentValues cv = new ContentValues();
        mDb.beginTransaction();

        Gson gson = new Gson();
        for (Radio r : radio){
            try {
                if (r.isDeleted){
                    mDb.delete("radio", "_id=?", new String[]{String.valueOf(r.id)});
                } else {
                    cv.clear();
                    cv.put("module_id", moduleId);
                    cv.put("parent_cat_id", catId);
                    cv.put("name", r.name);
                    cv.put("abstr", r.abstr);
                    cv.put("descr", r.descr);
                    cv.put("url", r.url);
                    cv.put("station_id", r.stationId);
                    cv.put("imgs_json", gson.toJson(r.imgs));
                    cv.put("sort_order", r.sortOrder);
                    cv.put("likes", r.likes);
                    cv.put("dislikes", r.dislikes);
                    cv.put("comments", r.comments);

                    // 0 affected rows means a new station, so only then is _id added and the row
                    // inserted.
                    int rowsAffected = mDb.update("radio", cv, "_id=?", new String[]{String.valueOf(r.id)});
                    if (rowsAffected == 0){
                        //Add new entry
                        cv.put("_id", r.id);
                        mDb.insertOrThrow("radio", null, cv);
                    } else {
                        //update already existing entry
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeRadio " + r.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Stations of one module and parent, ordered by sort_order. The caller closes the cursor.
     */
    public Cursor getRadio(long moduleId, long catId){
        return mDb.query("radio", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(catId)}, null, null, "sort_order");
    }

    /**
     * Returns the first station by sort_order across all modules, or null when none is stored;
     * LIMIT 1 keeps the query to a single row.
     */
    public Radio getAnyRadio(){
        Cursor c = mDb.query("radio", null, null, null, null, null, "sort_order", "1");
        Radio radio = null;
        if (c.moveToFirst()){
            radio = new Radio(c);
        }
        c.close();
        return radio;
    }

    /**
     * Builds the station through the Radio constructor while the cursor sits on the matching row,
     * then marks it visited. Returns null for an unknown id.
     */
    public Radio getRadioWithId(long radioId){
        Cursor c = mDb.query("radio", null, "_id=?", new String[]{String.valueOf(radioId)}, null, null, null);
        Radio radio = null;
        if (c.moveToFirst()){
            radio = new Radio(c);
        }
        c.close();
        setVisited("radio", "visited", radioId);
        return radio;
    }

    /**
     * Looks the station up by station_id, not by _id. When several rows share a station_id, the
     * first one returned is used; when none match, the result is null.
     */
    public String getRadioName(long stationId){
        String name = null;
        Cursor c = mDb.query("radio", new String[]{"name"}, "station_id=?", new String[]{String.valueOf(stationId)}, null, null, null);
        if (c.moveToFirst())
            name = c.getString(0);
        c.close();
        return name;
    }

    /**
     * RSS News
     */
    public void storeRssNews(RssNews[] news, long moduleId, long catId) {
        // Replaces the whole rss_news table with this batch. The delete has no category filter, so
        // storing one category's feed also drops the items of every other category. The delete and
        // the inserts run in one transaction and commit together.
        ContentValues cv = new ContentValues();
        mDb.beginTransaction();

        mDb.execSQL("delete from rss_news");
        for (RssNews r : news){
            try {
                cv.clear();

                cv.put("parent_cat_id", catId);

                cv.put("_id", r.id);
                cv.put("module_id", moduleId);
                cv.put("title", r.title);
                cv.put("descr", r.descr);
                cv.put("publ_ts", r.publTs);
                cv.put("publ_ts_string", DateHelper.tsToDateTime(r.publTs));
                cv.put("editorial", r.editorial);
                cv.put("url", r.url);

                // Only inserts happen here. An id repeated within the batch makes insertOrThrow
                // fail, and that item is logged and skipped.
                mDb.insertOrThrow("rss_news", null, cv);

            } catch (Exception e){
                Log.e(TAG, "Exception at storeRssNews " + r.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Items of one category, newest first. The caller closes the cursor.
     */
    public Cursor getRssNews(long catId){
        return mDb.query("rss_news", null, "parent_cat_id=?", new String[]{String.valueOf(catId)}, null, null, "publ_ts DESC");
    }

    /**
     * Loads an RSS item including its stored date string, or returns null; it is not marked
     * visited.
     */
    public RssNews getRssNewsWithId(long newsId){
        RssNews result = null;
        Cursor c = mDb.query("rss_news", null, "_id=?", new String[]{String.valueOf(newsId)}, null, null, null);
        if (c.moveToFirst()){
            result = new RssNews();
            result.id = c.getLong(c.getColumnIndex("_id"));
            result.title = c.getString(c.getColumnIndex("title"));
            result.descr = c.getString(c.getColumnIndex("descr"));
            result.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            result.publTsString = c.getString(c.getColumnIndex("publ_ts_string"));
            result.editorial = c.getString(c.getColumnIndex("editorial"));
            result.url = c.getString(c.getColumnIndex("url"));
        }
        c.close();
        return result;
    }


    //Councils
    public void storeCouncils(Council[] values){
        // Updates or inserts the council list by id. Nothing is ever deleted here, so councils
        // dropped from the list stay stored.
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        for (int i = 0; i < values.length; i++){
            try {
                cv.clear();
                cv.put("name", values[i].name);
                // The model's slug is stored in the column named slugs, which the two council
                // getters read back.
                cv.put("slugs", values[i].slug);
                cv.put("unitSlug", values[i].unitSlug);
                cv.put("fcmAndroid",  values[i].fcmAndroid);
                cv.put("fcmIos",  values[i].fcmIos);

                if (councilExists(values[i].id)){
                    mDb.update("council", cv, "_id=?", new String[]{"" + values[i].id});
                } else {
                    cv.put("_id", values[i].id);
                    mDb.insertOrThrow("council", null, cv);
                }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeCouncils " + values[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }


    /**
     * Replaces the selected councils with the given list. The table is emptied first inside the
     * transaction, so the check below finds a row only when the same id appeared earlier in this
     * list, and the later entry then overwrites it. For ids 4, 9, 4, two rows remain, and row 4
     * holds the second entry's values.
     */
    public void storeSelectedCouncils(ArrayList<Council> selectedList){
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();
        mDb.execSQL("delete from selectedCouncil");

        for (int i = 0; i < selectedList.size(); i++){
            try {
                cv.clear();

                cv.put("name", selectedList.get(i).name);
                cv.put("slugs", selectedList.get(i).slug);
                cv.put("unitSlug", selectedList.get(i).unitSlug);
                cv.put("fcmAndroid",  selectedList.get(i).fcmAndroid);
                cv.put("fcmIos",  selectedList.get(i).fcmIos);

            if (selectedCouncilExists(selectedList.get(i).id)){
                mDb.update("selectedCouncil", cv, "_id=?", new String[]{"" + selectedList.get(i).id});
            }else{
                cv.put("_id", selectedList.get(i).id);
                mDb.insertOrThrow("selectedCouncil", null, cv);

                Log.i("___ zapis: ", "" + selectedList.get(i));
            }
            } catch (Exception e){
                Log.e(TAG, "Exception at storeSelectedCouncils " + selectedList.get(i).id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        Log.i("___ zapisano w bazie: ", "" + selectedList.size());
    }

    /**
     * Replaces the stored positions with the given list. _id is left unset, so SQLite assigns it
     * as the rowid.
     */
    public void storeSelectedCouncilsPositions(ArrayList<Integer> pos){
        ContentValues cv = new ContentValues();

        mDb.beginTransaction();

        mDb.execSQL("delete from SELECTED_COUNCILS_POSITION");

        for (int i = 0; i < pos.size(); i++){
            try {
                cv.clear();
                cv.put("position", pos.get(i));

                mDb.insertOrThrow("SELECTED_COUNCILS_POSITION", null, cv);
            } catch (Exception e){
                Log.e(TAG, "Exception at storeCouncilsPosition " + pos.get(i) + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Tells storeSelectedCouncils whether the id is already in the selected table during this
     * replace.
     */
    private boolean selectedCouncilExists(long id) {
        Cursor cursor = mDb.query("selectedCouncil", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Existence check that storeCouncils uses to choose between update and insert.
     */
    private boolean councilExists(long id){
        Cursor cursor = mDb.query("council", new String[]{"1"}, "_id=?", new String[]{"" + id}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Every stored council as a model, with no ORDER BY, so in the order SQLite returns them.
     */
    public ArrayList<Council> getAllCouncils(){
        ArrayList<Council> result = new ArrayList<>();
        Cursor c = mDb.query("council", null, null, null, null, null, null);
        if (c.moveToFirst()){
            do{
                Council council = new Council();
                council.id = c.getLong(c.getColumnIndex("_id"));
                council.name = c.getString(c.getColumnIndex("name"));
                council.slug = c.getString(c.getColumnIndex("slugs"));
                council.unitSlug = c.getString(c.getColumnIndex("unitSlug"));
                council.fcmAndroid = c.getString(c.getColumnIndex("fcmAndroid"));
                council.fcmIos = c.getString(c.getColumnIndex("fcmIos"));
                result.add(council);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Every selected council as a model, in the order SQLite returns them; an empty list when none
     * has been stored.
     */
    public ArrayList<Council> getAllSelectedCouncils(){
        ArrayList<Council> result = new ArrayList<>();
        Cursor c = mDb.query("selectedCouncil", null, null, null, null, null, null);
        if (c.moveToFirst()){
            do{
                Council council = new Council();
                council.id = c.getLong(c.getColumnIndex("_id"));
                council.name = c.getString(c.getColumnIndex("name"));
                council.slug = c.getString(c.getColumnIndex("slugs"));
                council.unitSlug = c.getString(c.getColumnIndex("unitSlug"));
                council.fcmAndroid = c.getString(c.getColumnIndex("fcmAndroid"));
                council.fcmIos = c.getString(c.getColumnIndex("fcmIos"));
                result.add(council);
            } while (c.moveToNext());
        }
        c.close();
        Log.i("___ odczytano z bazy: ", "" + result.size());
        return result;
    }

    /**
     * Positions as stored, with no ORDER BY given; an empty list when none exist.
     */
    public ArrayList<Integer> getAllSelectedCouncilsPositions(){
        ArrayList<Integer> result = new ArrayList<>();
        Cursor c = mDb.query("SELECTED_COUNCILS_POSITION", null, null, null, null, null, null);
        if (c.moveToFirst()){
            do{
                int  position = c.getInt(c.getColumnIndex("position"));

                Log.i("____ID  SELECTED: ", "" + position);
                result.add(position);
            } while (c.moveToNext());
        }
        c.close();
        Log.i("____ odczyt z  pos: ", "" + result.size());
        return result;
    }

    /**
     * DBHelper
     */

    private class DBHelper extends SQLiteOpenHelper {

        /**
         * The inner helper owns the schema; these statements create each table. In modules,
         * read_items, unread and the council fields default to 0, and contents_last_download_ts
         * starts at 0 until a download is stamped.
         */
        private static final String TABLE_MODULES_CREATE = "create table modules " +
                "(_id integer primary key, name  text, color text, icon text, items integer, read_items integer default 0, " +
                "contents_last_download_ts integer default 0, type text, sort_order integer,contents_type text,unread integer default 0,councilModule integer default 0, councilId integer default 0);";
        /**
         * parent_cat_id defaults to 0, the value that ends the parent walk in setVisited; items
         * and read_items are the counters that walk compares and raises.
         */
        private static final String TABLE_CATEGORIES_CREATE = "create table categories " +
                "(_id integer primary key, module_id integer, parent_cat_id integer default 0, name text, subtitle text, " +
                "contents_last_download_ts integer default 0, contents_type text, items integer, read_items integer default 0, sort_order integer,thumb text);";

        /**
         * All councils known to the app, written by storeCouncils.
         */
        private static final String TABLE_COUNCILS_CREATE = "create table council " +
                "(_id integer primary key, name  text, slugs text, unitSlug text, fcmAndroid text,fcmIos text);";

        /**
         * Same columns as council; holds the subset that storeSelectedCouncils writes.
         */
        private static final String TABLE_SELECTED_COUNCILS_CREATE = "create table selectedCouncil " +
                "(_id integer primary key, name  text, slugs text, unitSlug text, fcmAndroid text,fcmIos text);";

        /**
         * _id is an integer primary key, so SQLite fills it when an insert leaves it out.
         */
        private static final String TABLE_SELECTED_COUNCILS_POSITION_CREATE = "create table SELECTED_COUNCILS_POSITION " +
                "(_id integer primary key, position  integer );";

        /**
         * visited defaults to 0, so a row inserted without it passes the first-visit test in
         * setVisited.
         */
        private static final String TABLE_PEOPLES_CREATE = "create table peoples " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, surname text, function text, " +
                "quote text, descr text, phone text, email text, img text, social_media_json text, docs_json text, " +
                "visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0,sort_order integer default 0);";
        private static final String TABLE_PLACES_CREATE = "create table places " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, " +
                "phone text, email text, addr text, web text, social_media_json text, imgs_json text, docs_json text, visited integer default 0, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_NEWS_CREATE = "create table news " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, title text, abstr text, descr text, publ_ts integer, " +
                "publ_ts_string text, author text, editorial text, email text, phone text, author_photo text, imgs_json text, visited integer default 0, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_EVENTS_CREATE = "create table events " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, title text, abstr text, descr text, addr text, organizer text, " +
                "email text, phone text, publ_ts integer, event_ts integer, event_ts_string text, author text, editorial text, author_photo text, imgs_json text, visited integer default 0, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_TEXTS_CREATE = "create table texts " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, title text, text text, visited integer default 0, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_FILES_CREATE = "create table files " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, url text, type text, title text, visited integer default 0, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0);";
        /**
         * No unique constraint, so the same object may be stored more than once.
         */
        private static final String TABLE_FAVOURITES_CREATE = "create table favourites " +
                "(_id integer primary key, object_type text, object_id integer, user_id integer );";
        /**
         * comment_download_ts has no default; every row written by storeComments carries one.
         */
        private static final String TABLE_COMMENTS_CREATE = "create table comments " +
                "(_id integer primary key, text text, author text, created_at integer, created_at_string text, object_type text, object_id integer, user_id integer," +
                "comment_download_ts integer, likes integer default 0, dislikes integer default 0);";
        private static final String TABLE_OBITS_CREATE = "create table obits " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, surname text, date integer, descr text, photo text, age integer, visited integer default 0, " +
                "comments integer default 0);";
        /**
         * filled defaults to 0, and results_json stays NULL until storePollResults writes it.
         */
        private static final String TABLE_POLLS_CREATE = "create table polls " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, active_till integer, active integer, terms text, questions_json text, visited integer default 0," +
                " filled integer default 0, results_json text, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_BUDGETS_CREATE = "create table budget " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, terms text, max_votes integer, rules text, enabled integer, lasts_till text, lasts_till_ts integer," +
                "descr text, status integer );";
        /**
         * voted defaults to 0; budget_id links each project to its budget and is indexed for
         * getBudgetProjects.
         */
        private static final String TABLE_BUDGET_PROJECTS_CREATE = "create table budget_projects " +
                "(_id integer primary key, name text, abstr text, descr text, budget_id integer, author text, phone text, email text, winner integer, votes integer, " +
                "editorial text, author_photo text, imgs_json text, voted integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_REPORTS_CREATE = "create table reports " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, address text, lat real, lon real, author text, name text, descr text, admin_comment text, " +
                "photo text, thumbnail text, status integer, admin text, editorial text, answered_at integer, created_at integer, visited integer default 0, likes integer default 0, " +
                "dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_RADIO_CREATE = "create table radio " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, url text, station_id integer, imgs_json text, " +
                "visited integer default 0, likes integer default 0, dislikes integer default 0, comments integer default 0, sort_order integer );";
        private static final String TABLE_RSS_CREATE = "create table rss_news " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, title text, descr text, editorial text, url text, " +
                "visited integer default 0, publ_ts_string text, publ_ts integer );";
        private static final String TABLE_COMPANIES_CREATE = "create table companies " +
                "(_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, " +
                "phone text, email text, addr text, web text, social_media_json text, docs_json text, visited integer default 0, logo text, " +
                "likes integer default 0, dislikes integer default 0,comments integer default 0,unread_coupons integer default 0,unread_docs integer default 0,unread_offers integer default 0);";
        /**
         * Coupon categories carry items and read_items like categories do, so the visited walk can
         * raise them.
         */
        private static final String TABLE_COUPONS_CATEGORIES_CREATE = "create table coupon_categories (_id integer primary key, title text, thumb text, module_id integer, parent_cat_id integer default 0, items integer, read_items integer default 0 );";
        /**
         * company_id is NOT NULL, so an insert that leaves it unset or NULL fails.
         */
        private static final String TABLE_COUPONS_CREATE = "create table company_coupons " +
                "(_id integer primary key, module_id integer default 0, parent_cat_id integer default 0, company_id integer not null, company_name text, company_addr text, " +
                "title text, rules text, descr text, url text, valid_till integer, " +
                "photo text, visited integer default 0);";
        /**
         * company_id is NOT NULL here as well; module_id and parent_cat_id default to 0 when left
         * out.
         */
        private static final String TABLE_OFFERS_CREATE = "create table company_offers " +
                "(_id integer primary key, company_id integer not null, module_id integer default 0, parent_cat_id integer default 0, title text, abstr text, descr text, url text, " +
                "display integer, lead_generate integer, photo text, file text, " +
                "terms text, rules text, button_text text, company_name text, company_logo text, company_addr text, visited integer default 0);";

        /**
         * The indexes follow the where clauses of the list queries: module_id and parent_cat_id
         * for per-category lists, object_id and object_type for comments and favourites. IF NOT
         * EXISTS lets a statement run again without error.
         */
        private static final String TABLE_CATEGORIES_CREATE_INDEX1 = "CREATE INDEX if not exists categories_index1 on categories (module_id, parent_cat_id);";
        private static final String TABLE_COMMENTS_CREATE_INDEX1 = "CREATE INDEX if not exists comments_index1 on comments (object_id, object_type);";
        private static final String TABLE_PEOPLES_CREATE_INDEX1 = "CREATE INDEX if not exists peoples_index1 on peoples (module_id, parent_cat_id);";
        private static final String TABLE_PLACES_CREATE_INDEX1 = "CREATE INDEX if not exists places_index1 on places (module_id, parent_cat_id);";
        private static final String TABLE_NEWS_CREATE_INDEX1 = "CREATE INDEX if not exists news_index1 on news (module_id, parent_cat_id);";
        private static final String TABLE_EVENTS_CREATE_INDEX1 = "CREATE INDEX if not exists events_index1 on events (module_id, parent_cat_id);";
        private static final String TABLE_TEXTS_CREATE_INDEX1 = "CREATE INDEX if not exists texts_index1 on texts (module_id, parent_cat_id);";
        private static final String TABLE_FILES_CREATE_INDEX1 = "CREATE INDEX if not exists files_index1 on files (module_id, parent_cat_id);";
        private static final String TABLE_FAVOURITES_CREATE_INDEX1 = "CREATE INDEX if not exists favourites_index1 on favourites (object_id, object_type);";
        private static final String TABLE_OBITS_CREATE_INDEX1 = "CREATE INDEX if not exists obits_index1 on obits (module_id, parent_cat_id);";
        private static final String TABLE_POLLS_CREATE_INDEX1 = "CREATE INDEX if not exists polls_index1 on polls (module_id, parent_cat_id);";
        private static final String TABLE_BUDGETS_CREATE_INDEX1 = "CREATE INDEX if not exists budgets_index1 on budget (module_id, parent_cat_id);";
        private static final String TABLE_BUDGET_PROJECTS_CREATE_INDEX1 = "CREATE INDEX if not exists budget_projects_index1 on budget_projects (budget_id);";
        private static final String TABLE_REPORTS_CREATE_INDEX1 = "CREATE INDEX if not exists reports_index1 on reports (module_id, parent_cat_id);";
        private static final String TABLE_RADIO_CREATE_INDEX1 = "CREATE INDEX if not exists radio_index1 on radio (module_id, parent_cat_id);";
        private static final String TABLE_RSS_CREATE_INDEX1 = "CREATE INDEX if not exists rss_news_index1 on rss_news (parent_cat_id);";
        private static final String TABLE_COUPONS_CREATE_INDEX1 = "CREATE INDEX if not exists coupons_index1 on company_coupons (company_id);";
        private static final String TABLE_COUPONS_CREATE_INDEX2 = "CREATE INDEX if not exists coupons_index2 on company_coupons (parent_cat_id);";
        private static final String TABLE_OFFERS_CREATE_INDEX1 = "CREATE INDEX if not exists offers_index1 on company_offers (company_id);";

        /**
         * Passes the name and version through to SQLiteOpenHelper, which compares the version with
         * the one stored in the file to choose between onCreate and onUpgrade.
         */
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs when the database file does not exist yet, and again from onUpgrade after
         * everything has been dropped. The tables are created before the indexes, because each
         * index names an existing table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(TABLE_MODULES_CREATE);
            db.execSQL(TABLE_CATEGORIES_CREATE);
            db.execSQL(TABLE_COUNCILS_CREATE);
            db.execSQL(TABLE_SELECTED_COUNCILS_CREATE);
            db.execSQL(TABLE_SELECTED_COUNCILS_POSITION_CREATE);


            db.execSQL(TABLE_PEOPLES_CREATE);
            db.execSQL(TABLE_PLACES_CREATE);
            db.execSQL(TABLE_NEWS_CREATE);
            db.execSQL(TABLE_EVENTS_CREATE);
            db.execSQL(TABLE_TEXTS_CREATE);
            db.execSQL(TABLE_FILES_CREATE);
            db.execSQL(TABLE_FAVOURITES_CREATE);
            db.execSQL(TABLE_COMMENTS_CREATE);
            db.execSQL(TABLE_OBITS_CREATE);
            db.execSQL(TABLE_POLLS_CREATE);
            db.execSQL(TABLE_BUDGETS_CREATE);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE);
            db.execSQL(TABLE_REPORTS_CREATE);
            db.execSQL(TABLE_RADIO_CREATE);
            db.execSQL(TABLE_RSS_CREATE);
            db.execSQL(TABLE_COMPANIES_CREATE);
            db.execSQL(TABLE_COUPONS_CATEGORIES_CREATE);
            db.execSQL(TABLE_COUPONS_CREATE);
            db.execSQL(TABLE_OFFERS_CREATE);

            db.execSQL(TABLE_CATEGORIES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX1);

            db.execSQL(TABLE_PEOPLES_CREATE_INDEX1);
            db.execSQL(TABLE_PLACES_CREATE_INDEX1);
            db.execSQL(TABLE_NEWS_CREATE_INDEX1);
            db.execSQL(TABLE_EVENTS_CREATE_INDEX1);
            db.execSQL(TABLE_TEXTS_CREATE_INDEX1);
            db.execSQL(TABLE_FILES_CREATE_INDEX1);
            db.execSQL(TABLE_FAVOURITES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX1);
            db.execSQL(TABLE_OBITS_CREATE_INDEX1);
            db.execSQL(TABLE_POLLS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGETS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE_INDEX1);
            db.execSQL(TABLE_REPORTS_CREATE_INDEX1);
            db.execSQL(TABLE_RADIO_CREATE_INDEX1);
            db.execSQL(TABLE_RSS_CREATE_INDEX1);

            db.execSQL(TABLE_COUPONS_CREATE_INDEX1);
            db.execSQL(TABLE_COUPONS_CREATE_INDEX2);
        }

        /**
         * Any version increase wipes the database: every index and table is dropped, and onCreate
         * rebuilds them empty. This loses favourites, comments, visited flags, filled polls and
         * voted projects along with the cached content. oldVersion and newVersion are not
         * consulted.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Indexes are dropped before their tables. IF EXISTS keeps each statement from failing
            // when a schema lacks that index or table.
            db.execSQL("DROP INDEX IF EXISTS categories_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS offers_index1");

            db.execSQL("DROP INDEX IF EXISTS peoples_index1");
            db.execSQL("DROP INDEX IF EXISTS places_index1");
            db.execSQL("DROP INDEX IF EXISTS news_index1");
            db.execSQL("DROP INDEX IF EXISTS events_index1");
            db.execSQL("DROP INDEX IF EXISTS texts_index1");
            db.execSQL("DROP INDEX IF EXISTS files_index1");
            db.execSQL("DROP INDEX IF EXISTS favourites_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS obits_index1");
            db.execSQL("DROP INDEX IF EXISTS polls_index1");
            db.execSQL("DROP INDEX IF EXISTS budgets_index1");
            db.execSQL("DROP INDEX IF EXISTS budget_projects_index1");
            db.execSQL("DROP INDEX IF EXISTS reports_index1");
            db.execSQL("DROP INDEX IF EXISTS radio_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index2");
            db.execSQL("DROP INDEX IF EXISTS rss_news_index1");

            // The tables are dropped in no required order, since none declares a foreign key.
            db.execSQL("DROP TABLE IF EXISTS modules");
            db.execSQL("DROP TABLE IF EXISTS council");
            db.execSQL("DROP TABLE IF EXISTS selectedCouncil");
            db.execSQL("DROP TABLE IF EXISTS SELECTED_COUNCILS_POSITION");
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS peoples");
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS news");
            db.execSQL("DROP TABLE IF EXISTS events");
            db.execSQL("DROP TABLE IF EXISTS texts");
            db.execSQL("DROP TABLE IF EXISTS files");
            db.execSQL("DROP TABLE IF EXISTS favourites");
            db.execSQL("DROP TABLE IF EXISTS comments");
            db.execSQL("DROP TABLE IF EXISTS companies");
            db.execSQL("DROP TABLE IF EXISTS company_offers");
            db.execSQL("DROP TABLE IF EXISTS company_coupons");

            db.execSQL("DROP TABLE IF EXISTS obits");
            db.execSQL("DROP TABLE IF EXISTS polls");
            db.execSQL("DROP TABLE IF EXISTS budget");
            db.execSQL("DROP TABLE IF EXISTS budget_projects");
            db.execSQL("DROP TABLE IF EXISTS reports");
            db.execSQL("DROP TABLE IF EXISTS radio");

            db.execSQL("DROP TABLE IF EXISTS coupon_categories");
            db.execSQL("DROP TABLE IF EXISTS rss_news");

            // Rebuilds the full schema with the same statements as a first install.
            onCreate(db);

            // Removes the saved modules_downl_ts preference so that no timestamp from before the
            // wipe remains next to the empty tables.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("modules_downl_ts").apply();
        }
    }
}
