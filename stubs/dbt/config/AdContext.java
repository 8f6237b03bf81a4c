/*
 * Stand-in for the ad mediation SDK's ad zone (an ad service that can't be had here): the code of the
 * place the ad is asked for, such as NATIVE_BIG.
 */
package dbt.config;

public class AdContext {

    public final String adzCode;

    public AdContext(String adzCode) {
        this.adzCode = adzCode;
    }
}
