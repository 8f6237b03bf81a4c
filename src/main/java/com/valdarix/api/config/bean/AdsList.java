package com.valdarix.api.config.bean;

/**
 * One ad type of the config, with the URLs of its Chinese and English resource zips.
 */
public class AdsList {
    /**
     * The class has no setters, so these fields are filled only by reflection, as from the parsed
     * config.
     */
    private String adType;
    private String resUrlCn;
    private String resUrlEn;

    public String getAdType() {
        return adType;
    }

    public String getResUrlCn() {
        return resUrlCn;
    }

    public String getResUrlEn() {
        return resUrlEn;
    }
}
