package com.valdarix.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.List;
import java.util.Map;

/**
 * Sends the tracking URLs of an ad (GET, answer ignored), with their macros filled in:
 * __TYPE__ by the event's type, __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__ by the click's position.
 */
public class TrackUtils {
    private final VolleySingleton volleySingleton;
    private final int apiID;
    private final String positionType;

    /**
     * ctx is not kept.
     */
    public TrackUtils(Context ctx, VolleySingleton volleySingleton, int apiID, String positionType) {
        this.volleySingleton = volleySingleton;
        this.apiID = apiID;
        this.positionType = positionType;
    }

    public void doTrack(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // positionType serves as the log tag.
        Logger.LogD(positionType, "doTrack apiID : " + apiID + " url : " + url);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the URL is not sent again.
                Logger.LogD(positionType, "doTrack failed : " + url);
            }
        });
        volleySingleton.addToRequestQueue(request);
    }

    /** Sends every URL listed under the key of the ad's tracking map. */
    public void doTrack(Map<String, Object> trackMap, String key, Position position) {
        if (trackMap == null) {
            return;
        }
        // A missing key sends nothing. The values must be lists of strings, as ResponseUtil builds
        // them.
        List<String> urls = (List<String>) trackMap.get(key);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Only the click-position macros are filled here; __TYPE__ is filled only by
            // replaceUrl(String, int).
            doTrack(replaceUrl(url, position));
        }
    }

    /**
     * For example, "t=__TYPE__" with type 2 gives "t=2".
     */
    public String replaceUrl(String url, int type) {
        return url == null ? null : url.replace("__TYPE__", String.valueOf(type));
    }

    /** Without a position the URL is left as it is. */
    public String replaceUrl(String url, Position position) {
        if (url == null || position == null) {
            return url;
        }
        // Every occurrence is replaced. With down at (10, 20) and up at (12, 21), __DOWN_X__
        // becomes 10 and __UP_Y__ becomes 21; unrecorded points give 0.
        return url.replace("__DOWN_X__", String.valueOf(position.downX))
                .replace("__DOWN_Y__", String.valueOf(position.downY))
                .replace("__UP_X__", String.valueOf(position.upX))
                .replace("__UP_Y__", String.valueOf(position.upY));
    }
}
