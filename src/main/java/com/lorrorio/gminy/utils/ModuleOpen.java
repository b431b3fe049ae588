/*
 * Starts the list screen for a module, chosen by its lower-case name, passing the module id and,
 * for most screens, the parent category id as long extras. Unlike DetailsIntent, which returns an
 * Intent for the caller to start, this starts the Activity itself and returns nothing, so the
 * caller gets no sign whether a screen was opened. Names not matched below are ignored.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.lists.ActivityBudgetsList;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCompaniesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityEventsList;
import com.lorrorio.gminy.activities.lists.ActivityFilesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityObitsList;
import com.lorrorio.gminy.activities.lists.ActivityPeopleList;
import com.lorrorio.gminy.activities.lists.ActivityPlacesList;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.activities.lists.ActivityReportsList;
import com.lorrorio.gminy.activities.lists.ActivityRssCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityTextsList;

public class ModuleOpen {

    /**
     * ctx should be an Activity: no FLAG_ACTIVITY_NEW_TASK is added, and Android rejects
     * startActivity from a non-Activity Context without that flag.
     */
    public static void open(Context ctx, String moduleType, String moduleName, long parentCatId, long moduleId) {
        // Returns before the switch because switching on a null String would throw
        // NullPointerException; a null name therefore opens nothing.
        if (moduleName == null) return;

        Intent intent = null;

        switch (moduleName) {
            // coupons and offers are the only screens given module_id alone; they receive no
            // parent_cat_id, so whatever parentCatId was passed is dropped for them.
            case "coupons":
                intent = new Intent(ctx, ActivityCouponsCategoriesList.class);
                intent.putExtra("module_id", moduleId);
                break;
            case "offers":
                intent = new Intent(ctx, ActivityCompanyOffersList.class);
                intent.putExtra("module_id", moduleId);
                break;
            // From here down each case passes both ids; for example "events" with parentCatId 5
            // and moduleId 9 opens ActivityEventsList with module_id=9 and parent_cat_id=5.
            case "people":
                intent = new Intent(ctx, ActivityPeopleList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "radio":
                intent = new Intent(ctx, ActivityRadioList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "events":
                intent = new Intent(ctx, ActivityEventsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "places":
                intent = new Intent(ctx, ActivityPlacesList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "files":
                intent = new Intent(ctx, ActivityFilesList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "text":
                intent = new Intent(ctx, ActivityTextsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "polls":
                intent = new Intent(ctx, ActivityPollsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "news":
                intent = new Intent(ctx, ActivityNewsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "company":
                intent = new Intent(ctx, ActivityCompaniesList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            // "cats" targets ActivityRssCategoriesList while "category" further down targets
            // ActivityCategoriesList, so the two similar names lead to different screens.
            case "cats":
                intent = new Intent(ctx, ActivityRssCategoriesList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "obits":
                intent = new Intent(ctx, ActivityObitsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "budget":
                intent = new Intent(ctx, ActivityBudgetsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "reports":
                intent = new Intent(ctx, ActivityReportsList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
            case "category":
                intent = new Intent(ctx, ActivityCategoriesList.class);
                intent.putExtra("module_id", moduleId);
                intent.putExtra("parent_cat_id", parentCatId);
                break;
        }

        // intent is null only when no case matched, so an unknown or differently cased name such
        // as "News" ends here without starting anything or reporting it.
        if (intent != null) ctx.startActivity(intent);
    }
}
