/*
 * Holds the parsed config: its status, version number and list of ad types, each read through a
 * getter, with no setters or logic.
 */
package com.valdarix.api.config.bean;

import java.util.List;

/**
 * The ad API's config (DbtAdsCfg.json): {"status":"success","adsVer":1,"adsList":[...]}.
 */
public class ConfigRootBean {
    private String status;
    private int adsVer;
    private List<AdsList> adsList;

    public String getStatus() {
        return status;
    }

    public int getAdsVer() {
        return adsVer;
    }

    public List<AdsList> getAdsList() {
        return adsList;
    }
}
