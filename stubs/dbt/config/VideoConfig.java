/*
 * Stand-in for the ad mediation SDK's config of a video platform (an ad service that can't be had
 * here): a platform config under this name.
 */
package dbt.config;

public class VideoConfig extends PlatformConfig {
}
