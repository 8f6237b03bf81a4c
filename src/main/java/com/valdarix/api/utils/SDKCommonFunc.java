package com.valdarix.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers shared by the ad pages: deep links and file names taken from URLs.
 */
public class SDKCommonFunc {
    private static final String TAG = "API SDKCommonFunc";

    /**
     * Opens the link in the app that handles it. 1: opened; 2: no app takes it, but it has the form
     * scheme://..., so the caller may load it as http; 0: empty or not openable.
     */
    public static int deepLink(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first, so a link no app handles goes straight to the 2/0 result instead of
        // throwing.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            try {
                ctx.startActivity(intent);
                Logger.LogD(TAG, "deepLink opened : " + url);
                return 1;
            } catch (RuntimeException e) {
                Logger.LogD(TAG, "deepLink e : " + e.getMessage());
            }
        }
        return url.contains("://") ? 2 : 0;
    }

    /**
     * The last path segment of the URL (query left out), with defExt added when it has no
     * extension; a URL with no file name gets one from its hash. Null for an empty URL.
     */
    public static String getUrlFileName(String url, String defExt) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // Masked to non-negative so the name never has a minus sign; for example, a hash of -5
            // gives 2147483643.
            name = String.valueOf(url.hashCode() & 0x7fffffff);
        }
        // A dot anywhere counts as an extension: "a.b" keeps its name, while "icon" with ".png"
        // becomes "icon.png".
        if (!name.contains(".")) {
            name = name + defExt;
        }
        return name;
    }
}
