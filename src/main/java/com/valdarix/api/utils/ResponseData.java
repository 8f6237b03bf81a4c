package com.valdarix.api.utils;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * One ad as the ad server (or a config zip) describes it; ResponseUtil fills it. The URL lists
 * (tracking, video events, video progress) are maps of key to ArrayList of URLs.
 */
public class ResponseData {
    /**
     * The fields are package-private so that ResponseUtil fills them directly; outside the
     * package, only the getters read them.
     */
    String positionType;
    /** image, imagetxt, txt, gif, html or video. */
    String creativeType;
    /**
     * A web URL from the server, or a plain file path for an ad from a config zip. Null when
     * absent, as are subImgUrl and iconUrl.
     */
    String imgUrl;
    String subImgUrl;
    String iconUrl;
    String html;
    String title;
    String subhead;
    String text;
    String actionType;
    /**
     * The values are raw JSON values, not converted to URL lists.
     */
    Map<String, Object> urlAction;
    String deepLink;
    String dlPkg;
    /**
     * 0 when the JSON gives none.
     */
    int clickPosType;
    boolean dbtApiResponse;
    /**
     * Each value is an ArrayList of URL strings; TrackUtils casts them to List<String>.
     */
    Map<String, Object> tracking;
    /**
     * A web URL, or a file: URI for a zip ad. This and the other video fields stay null or 0 for
     * an ad without a video object.
     */
    String videoVurl;
    int videoVdura;
    int videoKeep;
    String videoPgty;
    /**
     * Empty rather than null for any ad that has a video object; the same holds for videoCadType.
     */
    Map<String, List<String>> videoPgtd;
    Map<String, Object> videoEvt;
    List<Map<String, Object>> videoCadType;
    /**
     * The only field not filled from the JSON; set through setsubImgView.
     */
    private Bitmap subImg;

    public String getPositionType() {
        return positionType;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSubImgUrl() {
        return subImgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHtml() {
        return html;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getText() {
        return text;
    }

    /** 1 opens the in-app browser, 2 downloads an APK, anything else the system viewer. */
    public String getActionType() {
        return actionType;
    }

    /** Key "atu": the click's URL. */
    public Map<String, Object> getUrlAction() {
        return urlAction;
    }

    public String getAdDeepLink() {
        return deepLink;
    }

    public String getDownloadPackageName() {
        return dlPkg;
    }

    public int getClickPositionType() {
        return clickPosType;
    }

    /** True for the layout the server assembles: main image with a sub-image over it. */
    public boolean getDbtApiResponse() {
        return dbtApiResponse;
    }

    /** Keys such as Track_Show, Track_Click, Track_deeplink, Track_DownloadStart. */
    public Map<String, Object> getTracking() {
        return tracking;
    }

    public String getVideoVurl() {
        return videoVurl;
    }

    /** Milliseconds; 0 where the server gives none. */
    public int getVideoVdura() {
        return videoVdura;
    }

    /** Seconds of play after which the player may be closed; 0: only at the end. */
    public int getVideoKeep() {
        return videoKeep;
    }

    public String getVideoPgty() {
        return videoPgty;
    }

    /** Progress tracking: percentage of the video played to its URLs. */
    public Map<String, List<String>> getVideoPgtd() {
        return videoPgtd;
    }

    public Map<String, Object> getVideoEvt() {
        return videoEvt;
    }

    /** The end cards, each with its image under "cAdRes". */
    public List<Map<String, Object>> getVideoCadType() {
        return videoCadType;
    }

    public Bitmap getsubImgView() {
        return subImg;
    }

    public void setsubImgView(Bitmap subImg) {
        this.subImg = subImg;
    }
}
