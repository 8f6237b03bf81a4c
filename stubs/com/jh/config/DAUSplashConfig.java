/*
 * Stand-in for the ad mediation SDK's config of a splash platform (an ad service that can't be had
 * here): a platform config under this name.
 */
package com.jh.config;

import dbt.config.PlatformConfig;

public class DAUSplashConfig extends PlatformConfig {
}
