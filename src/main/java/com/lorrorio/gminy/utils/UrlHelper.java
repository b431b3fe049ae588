/*
 * Builds backend request URLs from string resources and a device id kept in the app's shared
 * preferences.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;

import com.lorrorio.gminy.R;

public class UrlHelper {

    public static String getApiUrl(Context ctx) {
        return ctx.getString(R.string.url_base_prod);
    }

    public static String buildUrlForModule(Context ctx, long moduleId, long timestamp) {
        String deviceId = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString("device_id", "");
        // For example moduleId 12 and timestamp 1000 append "?module_id=12&ts=1000&device_id="
        // followed by the stored id, or nothing after it if none is stored.
        return getApiUrl(ctx) + ctx.getString(R.string.url_suffix_get_module_or_category_contents) + "?module_id=" + moduleId + "&ts=" + timestamp + "&device_id=" + deviceId;
    }

}
