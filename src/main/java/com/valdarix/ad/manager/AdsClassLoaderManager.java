/*
 * Supplies ad managers keyed by name and lists of adapter classes keyed by ad type.
 */
package com.valdarix.ad.manager;

import adsdk.core.managers.AdsManager;

import java.util.HashMap;
import java.util.List;

public interface AdsClassLoaderManager {

    HashMap<String, AdsManager> getManagerClass();

    HashMap<String, List<Class<?>>> getAdapterClass();
}
