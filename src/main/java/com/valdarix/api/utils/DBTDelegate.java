package com.valdarix.api.utils;

import android.view.View;

/**
 * What an ad view reports to its adapter.
 */
public interface DBTDelegate {

    void onClosedAd(View view);

    void onClicked(View view);

    void onCompleted(View view);

    void onDisplayed(View view);

    /**
     * error is the reason as text; view is the one that failed to load.
     */
    void onRecieveFailed(View view, String error);

    void onRecieveSuccess(View view);

    void onSpreadPrepareClosed();
}
