/*
 * Stand-in for the ad mediation SDK's adapter listener (the mediation is an ad service that can't be
 * had here): what an adapter reports about its ad. The mediation (DauAdsSdk) hands each adapter one
 * and passes the calls on to the listener of the ad type.
 */
package dbt.listener;

public interface AdCoreListener {

    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
