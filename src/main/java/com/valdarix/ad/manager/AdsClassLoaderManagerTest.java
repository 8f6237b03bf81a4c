/*
 * Fills the loader maps with fixed entries: one manager under "DAUAdsManagerDBT" and one adapter
 * class for each of six ad types. Every call builds fresh maps, and both maps are logged through
 * LogDByDebug before they are returned.
 */
package com.valdarix.ad.manager;

import com.jh.manager.DAUAdsManagerDBT;

import adsdk.core.adapters.DbtAppAdapter;
import adsdk.core.adapters.DbtBannerAdapter;
import dbt.adapter.DbtInterstitialAdapter;
import dbt.adapter.DbtNativeAdapter;
import dbt.adapter.DbtSplashAdapter;
import dbt.adapter.DbtVideoAdapter;
import adsdk.core.managers.AdsManager;
import adsdk.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsClassLoaderManagerTest implements AdsClassLoaderManager {

    @Override
    public HashMap<String, AdsManager> getManagerClass() {
        HashMap<String, AdsManager> mManagerMap = new HashMap<String, AdsManager>();
        // An exception from getInstance is swallowed, so the caller then gets an empty map rather
        // than a failure.
        try {
            mManagerMap.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
        } catch (Exception e) {
        }
        LogUtil.LogDByDebug("DAUAdsManagerLoader  mManagerMap : " + mManagerMap);
        return mManagerMap;
    }

    @Override
    public HashMap<String, List<Class<?>>> getAdapterClass() {
        HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<>();

        List<Class<?>> mAppAdapters = new ArrayList<>();
        List<Class<?>> mBannerAdapters = new ArrayList<>();
        List<Class<?>> mIntersAdapters = new ArrayList<>();
        List<Class<?>> mSplashAdapters = new ArrayList<>();
        List<Class<?>> mVidelAdapters = new ArrayList<>();
        List<Class<?>> mNativeAdapters = new ArrayList<>();
        // All six adds share one try: an exception stops the block, so the later lists stay empty
        // while all six keys are still put below.
        try {
            mAppAdapters.add(DbtAppAdapter.class);
            mBannerAdapters.add(DbtBannerAdapter.class);
            mIntersAdapters.add(DbtInterstitialAdapter.class);
            mSplashAdapters.add(DbtSplashAdapter.class);
            mVidelAdapters.add(DbtVideoAdapter.class);
            mNativeAdapters.add(DbtNativeAdapter.class);
        } catch (Exception e) {
        }

        // The map always holds these six keys, each with a list of at most one class; HashMap.get
        // for any other type returns null.
        mAdapterMap.put("app", mAppAdapters);
        mAdapterMap.put("banner", mBannerAdapters);
        mAdapterMap.put("inters", mIntersAdapters);
        mAdapterMap.put("splash", mSplashAdapters);
        mAdapterMap.put("video", mVidelAdapters);
        mAdapterMap.put("native", mNativeAdapters);

        LogUtil.LogDByDebug("DAUAdsManagerLoader  mAdapterMap : " + mAdapterMap);
        return mAdapterMap;
    }
}
