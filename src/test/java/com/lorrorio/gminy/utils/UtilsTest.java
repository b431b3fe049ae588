/*
 * Checks, under Robolectric, the helpers in this package that build intents and URLs. It covers
 * which screen ModuleOpen and DetailsIntent start for each type string and which extras they
 * carry. It also covers how DocumentOpen views PDFs and images and how it reports a missing
 * viewer, and how UrlHelper appends the device id saved in shared preferences. Each test calls a
 * helper with a plain Activity and reads back the intent it started through that activity's
 * shadow.
 */
package com.lorrorio.gminy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.details.ActivityCompanyDetails;
import com.lorrorio.gminy.activities.details.ActivityNewsDetails;
import com.lorrorio.gminy.activities.lists.ActivityCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsCategoriesList;
import com.lorrorio.gminy.activities.lists.ActivityNewsList;
import com.lorrorio.gminy.activities.lists.ActivityRssCategoriesList;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * setup() takes the activity through create, start and resume. JUnit builds a new test
     * instance for every test method, so each test gets its own activity and its own queue of
     * started intents.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Passes 7 as the parent category id and 3 as the module id, as the news extras confirm. It
     * then pops the next started intent, which is null when the helper started nothing for that
     * type.
     */
    private Intent opened(String type) {
        ModuleOpen.open(mActivity, null, type, 7L, 3L);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void moduleOpenPicksTheListByType() {
        Intent news = opened("news");
        assertEquals(ActivityNewsList.class.getName(), news.getComponent().getClassName());
        assertEquals(3L, news.getLongExtra("module_id", 0));
        assertEquals(7L, news.getLongExtra("parent_cat_id", 0));
        assertEquals(ActivityRssCategoriesList.class.getName(), opened("cats").getComponent().getClassName());
        assertEquals(ActivityCategoriesList.class.getName(), opened("category").getComponent().getClassName());
        // coupons get the module id only
        Intent coupons = opened("coupons");
        assertEquals(ActivityCouponsCategoriesList.class.getName(), coupons.getComponent().getClassName());
        assertFalse(coupons.hasExtra("parent_cat_id"));
        // Type matching is case-sensitive here, so upper-case "NEWS" and a null type both start
        // nothing.
        assertNull(opened("NEWS"));
        assertNull(opened(null));
    }

    @Test
    public void detailsIntentPutsTheKeyOfEachScreen() {
        // With the arguments 5, 3 and 7, the item id 5 lands in news_id and 7 in parent_cat_id;
        // the 3 is never checked.
        Intent news = DetailsIntent.create(mActivity, "NEWS", 5, 3, 7);
        assertEquals(ActivityNewsDetails.class.getName(), news.getComponent().getClassName());
        assertEquals(5L, news.getLongExtra("news_id", 0));
        assertEquals(7L, news.getLongExtra("parent_cat_id", 0));
        Intent company = DetailsIntent.create(mActivity, "COMPANY", 5, 3, 7);
        assertEquals(ActivityCompanyDetails.class.getName(), company.getComponent().getClassName());
        // The company screen takes its item id under the key "id", not "news_id".
        assertEquals(5L, company.getLongExtra("id", 0));
        assertEquals(ActivityPollResults.class.getName(), DetailsIntent.create(mActivity, "POLL", 5, 3, 7).getComponent().getClassName());
        // Unlike ModuleOpen, these keys are upper-case, so the lower-case "news" gives a null
        // intent.
        assertNull(DetailsIntent.create(mActivity, "news", 5, 3, 7));
    }

    @Test
    public void documentOpenViewsPdfAndImagesAndSaysWhenNoViewerExists() {
        DocumentOpen.open(mActivity, "PDF", "http://x/a.pdf");
        Intent pdf = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        DocumentOpen.open(mActivity, "jpg", "http://x/a.jpg");
        assertEquals("image/*", shadowOf(mActivity).getNextStartedActivity().getType());
        // A type with no mapped MIME type starts nothing at all.
        DocumentOpen.open(mActivity, "doc", "http://x/a.doc");
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // From here on, the shadow application throws when no activity resolves an intent. The png
        // open therefore takes the no-viewer path, which the test expects to end in a toast naming
        // the extension. This call has to follow the earlier opens, or they would throw too.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        DocumentOpen.open(mActivity, "png", "http://x/a.png");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("png"));
    }

    @Test
    public void urlForModuleCarriesTheStoredDeviceId() {
        Context ctx = RuntimeEnvironment.getApplication();
        String base = UrlHelper.getApiUrl(ctx) + ctx.getString(R.string.url_suffix_get_module_or_category_contents);
        // Without a stored device id, the parameter is still sent with an empty value. Since base
        // is built from the same helper and string resource, only the query string is under test.
        assertEquals(base + "?module_id=5&ts=1000&device_id=", UrlHelper.buildUrlForModule(ctx, 5, 1000));
        // commit() writes synchronously, so the very next build already reads d1 from the
        // package-named preferences file.
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().putString("device_id", "d1").commit();
        assertEquals(base + "?module_id=5&ts=1000&device_id=d1", UrlHelper.buildUrlForModule(ctx, 5, 1000));
    }
}
