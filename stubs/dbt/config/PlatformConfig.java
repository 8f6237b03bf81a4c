/*
 * Stand-in for the ad mediation SDK's platform config (an ad service that can't be had here): the
 * platform of an adapter, its ids ("appId,pid") and the close button set for it. DauAdsSdk fills it.
 */
package dbt.config;

public class PlatformConfig {

    public int platId;
    public String adIdVals;
    /** Close button: its size in dp, first of a comma list ("30,30"), and its corner (0: the ad's own). */
    public String clsbtnSize;
    public int clsbtnPosition;
}
