package com.weltaria.ad;

/**
 * How a native (feed) ad is rendered by its host: the value of the "type" key of the ad's map.
 */
public class FeedAdsType {

    /** The ad comes as views (parent, media, icon, title, subtitle, button) for the host to lay out. */
    public static final int DATA_VIEW_ADMOB = 1;
}
