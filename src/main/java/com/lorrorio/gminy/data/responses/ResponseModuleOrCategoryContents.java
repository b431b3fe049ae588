/*
 * Answer of one module or category fetch, with one array per content type, any of which may be
 * absent. storeResponse passes each non-empty array to its DBAdapter store method, tagging the
 * rows with moduleId and catId. It then records ts as this download's time: on the category when
 * catId is positive, otherwise on the module. counters and companyCounters are carried but never
 * written by storeResponse.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.CompanyCounters;
import com.lorrorio.gminy.data.models.Counter;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.Text;

/**
 * The contents of a module or category; ts is the server time in seconds.
 */
public class ResponseModuleOrCategoryContents extends ResponseBase {
    public Category[] cats;
    /**
     * storeResponse never stores this array; code that needs the counts reads them from the
     * response object.
     */
    public Counter[] counters;
    public Company[] companies;
    /**
     * storeResponse skips this array as well.
     */
    public CompanyCounters[] companyCounters;
    public CouponCategory[] couponsCategories;
    public Offer[] offers;
    public Person[] people;
    public Place[] places;
    public News[] news;
    public Event[] events;
    public Text[] texts;
    public File[] files;
    public Obit[] obits;
    public Poll[] polls;
    public Budget[] budgets;
    public Report[] reports;
    public Radio[] radio;
    /**
     * Written as the last download time of the category or the module once the contents are
     * stored.
     */
    public long ts;

    /**
     * A catId of 0 or less marks a module-level fetch. For example, catId 0 with moduleId 7 stores
     * the rows under module 7 and stamps module 7 with ts, while catId 12 stamps category 12
     * instead. The stamp comes after all the contents, so it dates a download whose rows are
     * already written.
     */
    public void storeResponse(DBAdapter db, long catId, long moduleId) {
        // Each array is skipped when null or empty, so a type missing from the answer never
        // touches its stored rows here; only the timestamp is always written.
        if (cats != null && cats.length > 0) db.storeCategories(cats, moduleId, catId);
        if (companies != null && companies.length > 0) db.storeCompanies(companies, moduleId, catId);
        if (couponsCategories != null && couponsCategories.length > 0) db.storeCouponCategories(couponsCategories, moduleId, catId);
        if (offers != null && offers.length > 0) db.storeOffers(offers, moduleId, catId);
        if (people != null && people.length > 0) db.storePeoples(people, moduleId, catId);
        if (places != null && places.length > 0) db.storePlaces(places, moduleId, catId);
        if (news != null && news.length > 0) db.storeNews(news, moduleId, catId);
        if (events != null && events.length > 0) db.storeEvents(events, moduleId, catId);
        if (texts != null && texts.length > 0) db.storeTexts(texts, moduleId, catId);
        if (files != null && files.length > 0) db.storeFiles(files, moduleId, catId);
        if (obits != null && obits.length > 0) db.storeObits(obits, moduleId, catId);
        if (polls != null && polls.length > 0) db.storePolls(polls, moduleId, catId);
        if (budgets != null && budgets.length > 0) db.storeBudget(budgets, moduleId, catId);
        if (reports != null && reports.length > 0) db.storeReports(reports, moduleId, catId);
        if (radio != null && radio.length > 0) db.storeRadio(radio, moduleId, catId);

        // a category row is created if not stored yet
        if (catId > 0)
            db.storeCategoryLastContentsDownloadTime(catId, moduleId, ts);
        else
            db.storeModuleLastContentsDownloadTime(moduleId, ts);
    }
}
