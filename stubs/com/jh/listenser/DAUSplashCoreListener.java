/*
 * Stand-in for the ad mediation SDK's splash listener (an ad service that can't be had here): the
 * splash adapter reports to it, and the app's start hands one to DauAdsSdk.showSplash.
 */
package com.jh.listenser;

import dbt.listener.AdCoreListener;

public interface DAUSplashCoreListener extends AdCoreListener {
}
