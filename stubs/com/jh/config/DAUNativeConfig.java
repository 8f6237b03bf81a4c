/*
 * Stand-in for the ad mediation SDK's config of a native platform (an ad service that can't be had
 * here): a platform config under this name.
 */
package com.jh.config;

import dbt.config.PlatformConfig;

public class DAUNativeConfig extends PlatformConfig {
}
