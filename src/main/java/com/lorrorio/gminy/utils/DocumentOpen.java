/*
 * Opens a remote document or image URL in whichever installed app handles its type, choosing the
 * MIME type from the file extension and telling the user by toast when no app can.
 */
package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrorio.gminy.R;

public class DocumentOpen {

    public static void open(Context ctx, String fileExtension, String url) {
        if (ctx == null || TextUtils.isEmpty(fileExtension) || TextUtils.isEmpty(url)) return;

        Intent intent = null;
        // Lower-casing lets "PDF" or "Jpg" match; any other extension, such as "jpeg" or "doc",
        // leaves intent null and the method returns silently.
        switch (fileExtension.toLowerCase()) {
            case "pdf":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                break;
            case "png":
            case "jpg":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "image/*");
                break;
        }

        if (intent != null) {
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(ctx, ctx.getString(R.string.no_application_for_type_error, fileExtension), Toast.LENGTH_LONG).show();
            }
        }
    }
}
