/*
 * Stand-in for the ad mediation SDK's log under the name its in-house adapters use (an ad service
 * that can't be had here): the mediation's own log (dau.ads.utils.LogUtil).
 */
package dbt.util;

public class LogUtil extends dau.ads.utils.LogUtil {
}
