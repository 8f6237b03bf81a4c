/*
 * Stand-in for the ad mediation SDK's table of the in-house ad platforms (an ad service that can't be
 * had here): for a platform id, [0] the platform id and [1] the apiId that the in-house ad API asks
 * the ad server with, here its last two digits (521 gives 21, the full-screen ads of the config).
 */
package dbt.adapter;

public class DbtIdProvider {

    public static int[] getDbtApiIds(int platId) {
        return new int[]{platId, platId % 100};
    }
}
