/*
 * Server answers are stored, not parsed: saveResponseData writes each ad as JSON text into
 * SqliteHelper, keyed by apiId and positionType. Config zips are read at once: getApiResponseData
 * rewrites media names in ads.json to local paths, then passes each ad through getDBTResponseData,
 * which maps one ad object onto ResponseData. toMap turns nested objects into plain maps, keeping
 * raw values or reading each value as a list of URL strings, so tracking and video event entries
 * come out as ArrayLists.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.file.ComAssetsFile;
import com.weltaria.common.utils.DevicesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the ad server's answers, {"status":"success","positionType":..,"apiId":..,"ads":[..]},
 * and the ads of the config zips (ads.json beside its media files).
 */
public class ResponseUtil {
    private static final String TAG = "API ResponseUtil";

    /** Stores each ad of the answer under its apiId and position type; a failed answer throws. */
    public static void saveResponseData(String result, Context ctx) throws SDKException, JSONException {
        JSONObject root = new JSONObject(result);
        // Anything but status "success" fails. The message is msg, else the status itself, so an
        // answer with no status throws with an empty message.
        if (!TextUtils.equals("success", root.optString("status"))) {
            throw new SDKException(root.optString("msg", root.optString("status")));
        }
        // getString and getInt throw JSONException when a success answer lacks positionType or
        // apiId, and then nothing is stored.
        String positionType = root.getString("positionType");
        int apiId = root.getInt("apiId");
        // ads is optional: a missing array stores nothing and logs a count of 0.
        JSONArray ads = root.optJSONArray("ads");
        SqliteHelper sqlH = SqliteHelper.getInstance(ctx.getApplicationContext());
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            // The answer's positionType is written into each ad, replacing any it had, so the
            // stored JSON carries its own position type.
            ad.put("positionType", positionType);
            sqlH.saveAdData(apiId, positionType, ad.toString());
        }
        Logger.LogD(TAG, "saveResponseData count : " + (ads == null ? 0 : ads.length()));
    }

    public static ResponseData getDBTResponseData(JSONObject ad) {
        ResponseData data = new ResponseData();
        data.positionType = ad.optString("positionType");
        // Defaults: creativeType "image", actionType "0", clickPosType 0, dbtApiResponse false.
        // Absent URLs, html, deepLink and dlPkg stay null, while absent title, subhead and text
        // become empty strings.
        data.creativeType = ad.optString("creativeType", "image");
        data.imgUrl = ad.optString("imgUrl", null);
        data.subImgUrl = ad.optString("subImgUrl", null);
        data.iconUrl = ad.optString("iconUrl", null);
        data.html = ad.optString("html", null);
        data.title = ad.optString("title");
        data.subhead = ad.optString("subhead");
        data.text = ad.optString("text");
        data.actionType = ad.optString("actionType", "0");
        data.urlAction = toMap(ad.optJSONObject("urlAction"), false);
        data.deepLink = ad.optString("deepLink", null);
        data.dlPkg = ad.optString("dlPkg", null);
        data.clickPosType = ad.optInt("clickPosType");
        data.dbtApiResponse = ad.optBoolean("dbtApiResponse");
        data.tracking = toMap(ad.optJSONObject("tracking"), true);
        // Video fields are set only when a video object exists; otherwise videoPgtd, videoEvt and
        // videoCadType stay null, not empty.
        JSONObject video = ad.optJSONObject("video");
        if (video != null) {
            data.videoVurl = video.optString("vurl", null);
            data.videoVdura = video.optInt("vdura");
            data.videoKeep = video.optInt("keep");
            data.videoPgty = video.optString("pgty");
            data.videoPgtd = new HashMap<>();
            // With urlLists, toMap makes every value an ArrayList of strings, so this cast holds.
            // For example, {"25":["u1","u2"]} gives "25" mapped to [u1, u2].
            for (Map.Entry<String, Object> entry : toMap(video.optJSONObject("pgtd"), true).entrySet()) {
                data.videoPgtd.put(entry.getKey(), (List<String>) entry.getValue());
            }
            data.videoEvt = toMap(video.optJSONObject("evt"), true);
            data.videoCadType = new ArrayList<>();
            JSONArray cads = video.optJSONArray("cadType");
            // An entry that is not an object gives a null from optJSONObject, which toMap turns
            // into an empty map, so it still takes its place in the list.
            for (int i = 0; cads != null && i < cads.length(); i++) {
                data.videoCadType.add(toMap(cads.optJSONObject(i), false));
            }
        }
        return data;
    }

    /**
     * The ads of one config entry, from the unpacked zip of the device's language; media names in
     * it become paths of the unpacked files. Empty where the zip is not there.
     */
    public static List<ResponseData> getApiResponseData(Context ctx, AdsList item) {
        List<ResponseData> datas = new ArrayList<>();
        // Only the language "cn" selects the _ZH folder; every other language uses _EN. The folder
        // name is the adType plus that suffix.
        String suffix = "cn".equals(DevicesUtils.getCurrentLanguage(ctx)) ? ComAssetsFile._ZH : ComAssetsFile._EN;
        File dir = new File(ComAssetsFile.getFileDir(), item.getAdType() + suffix);
        try {
            // A missing file, bad JSON or no ads array jumps to the catch. An error in a later ad
            // keeps the ads already added before it.
            JSONArray ads = new JSONObject(ComAssetsFile.readFileContent(ctx,
                    item.getAdType() + suffix + File.separator + "ads.json")).getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                ad.put("positionType", item.getAdType());
                for (String key : new String[]{"imgUrl", "subImgUrl", "iconUrl"}) {
                    if (ad.has(key)) {
                        // Image names become file paths under dir, e.g. "a.png" becomes dir/a.png.
                        // The video's vurl instead becomes a file: URI string.
                        ad.put(key, new File(dir, ad.getString(key)).getPath());
                    }
                }
                JSONObject video = ad.optJSONObject("video");
                if (video != null && video.has("vurl")) {
                    video.put("vurl", new File(dir, video.getString("vurl")).toURI().toString());
                }
                datas.add(getDBTResponseData(ad));
            }
        } catch (IOException | JSONException e) {
            Logger.LogD(TAG, "getApiResponseData " + item.getAdType() + " e : " + e.getMessage());
        }
        return datas;
    }

    /** The object's values; with urlLists each one read as a list of URLs (an ArrayList). */
    private static Map<String, Object> toMap(JSONObject obj, boolean urlLists) {
        Map<String, Object> map = new HashMap<>();
        // A null object gives an empty map rather than null, so callers can iterate without a
        // check.
        for (Iterator<String> keys = obj == null ? Collections.<String>emptyIterator() : obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!urlLists) {
                // Values are kept as opt returns them, so nested objects and arrays stay
                // JSONObject and JSONArray.
                map.put(key, obj.opt(key));
                continue;
            }
            ArrayList<String> urls = new ArrayList<>();
            // A key whose value is not an array maps to an empty list. Array items that are not
            // strings are added in their string form.
            JSONArray arr = obj.optJSONArray(key);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                urls.add(arr.optString(i));
            }
            map.put(key, urls);
        }
        return map;
    }
}
