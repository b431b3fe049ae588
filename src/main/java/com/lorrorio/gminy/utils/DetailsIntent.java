/*
 * Builds the Intent for one item's detail screen from an upper-case module type name. The single
 * static create method switches on the name, picks the Activity class and puts three long extras:
 * the item id under a key that differs per type, plus module_id and parent_cat_id, which every
 * case passes through unchanged. Nothing is started here; the caller launches the returned Intent.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.activities.details.ActivityBudgetProjectDetails;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityCouponDetails;
import com.lorrorio.gminy.activities.details.ActivityEventDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.details.ActivityOfferDetails;
import com.lorrorio.gminy.activities.details.ActivityPersonDetails;
import com.lorrorio.gminy.activities.details.ActivityPlaceDetails;
import com.lorrorio.gminy.activities.details.ActivityRadioDetails;
import com.lorrorio.gminy.activities.details.ActivityReportDetails;
import com.lorrorio.gminy.activities.details.ActivityTextDetails;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;

public class DetailsIntent {

    /**
     * Returns null when moduleName is null or not listed, so callers must check before starting
     * it. Matching is case-sensitive: "news" returns null here, while ModuleOpen expects
     * lower-case names. Keep the argument order in mind: moduleId comes before parentCatId here,
     * but ModuleOpen.open takes them the other way round, and since both are long, swapping them
     * still compiles.
     */
    public static Intent create(Context ctx, String moduleName, long detailsId, long moduleId, long parentCatId) {
        Intent intent = null;
        // A switch on a null String throws NullPointerException, so this guard is what turns a
        // null name into the null result instead of a crash.
        if (moduleName != null) {
            switch (moduleName) {
                // Every case follows the same pattern, with only the Activity and the id key
                // changing; for example "EVENT" with detailsId 7, moduleId 3 and parentCatId 0
                // gives ActivityEventDetails with event_id=7, module_id=3, parent_cat_id=0. All
                // three are stored as long, so the receiving screen must read them as long extras.
                case "PERSON":
                    intent = new Intent(ctx, ActivityPersonDetails.class);
                    intent.putExtra("person_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    // Each case ends in break; without it the next case would replace the Intent
                    // and its target screen.
                    break;
                case "REPORT":
                    intent = new Intent(ctx, ActivityReportDetails.class);
                    intent.putExtra("report_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "NEWS":
                    intent = new Intent(ctx, ActivityNewsDetails.class);
                    intent.putExtra("news_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                // POLL is the one type that opens a results screen from the polls package rather
                // than a details screen; its id key is poll_id.
                case "POLL":
                    intent = new Intent(ctx, ActivityPollResults.class);
                    intent.putExtra("poll_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "TEXT":
                    intent = new Intent(ctx, ActivityTextDetails.class);
                    intent.putExtra("text_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "EVENT":
                    intent = new Intent(ctx, ActivityEventDetails.class);
                    intent.putExtra("event_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "OFFER":
                    intent = new Intent(ctx, ActivityOfferDetails.class);
                    intent.putExtra("offer_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "PLACE":
                    intent = new Intent(ctx, ActivityPlaceDetails.class);
                    intent.putExtra("place_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "RADIO":
                    intent = new Intent(ctx, ActivityRadioDetails.class);
                    intent.putExtra("radio_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "COMPANY":
                    intent = new Intent(ctx, ActivityCompanyDetails.class);
                    // COMPANY is the only case whose id key has no type prefix: the item id goes
                    // under plain "id", so the company screen must read that key, not a
                    // company_id.
                    intent.putExtra("id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                case "COUPON":
                    intent = new Intent(ctx, ActivityCouponDetails.class);
                    intent.putExtra("coupon_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
                // The type name is one word with no separator, while its extra key is
                // budget_project_id.
                case "BUDGETPROJECT":
                    intent = new Intent(ctx, ActivityBudgetProjectDetails.class);
                    intent.putExtra("budget_project_id", detailsId);
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("parent_cat_id", parentCatId);
                    break;
            }
        }
        return intent;
    }
}
