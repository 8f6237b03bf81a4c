/*
 * Stand-in for the ad mediation SDK's adapter base (an ad service that can't be had here): what every
 * adapter of one ad network has. DauAdsSdk starts a request (request) and gives it up after 10 s
 * without an answer (isTimeOut, requestTimeOut); the adapter reports through notify*, which go to the
 * listener DauAdsSdk handed it.
 */
package dau.ads.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import dbt.listener.AdCoreListener;

public abstract class DauAdapter {

    private static final long TIMEOUT_MS = 10000;

    public Context ctx;
    public boolean isTimeOut;
    /** The ad's view in the host's screen: a native ad's, given by the host, or the banner's. */
    public View adsView;
    protected final AdCoreListener coreListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            requestTimeOut();
            coreListener.onReceiveAdFailed("request timeout");
        }
    };

    protected DauAdapter(Context ctx, AdCoreListener coreListener) {
        this.ctx = ctx;
        this.coreListener = coreListener;
    }

    /** True when a request was made. */
    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();

    public abstract void requestTimeOut();

    public boolean isLoaded() {
        return false;
    }

    public void startShowAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Starts a request and its timeout; false when the adapter made none. */
    boolean request() {
        isTimeOut = false;
        handler.postDelayed(timeout, TIMEOUT_MS);
        if (startRequestAd()) {
            return true;
        }
        handler.removeCallbacks(timeout);
        return false;
    }

    public void notifyRequestAdSuccess() {
        handler.removeCallbacks(timeout);
        coreListener.onReceiveAdSuccess();
    }

    public void notifyRequestAdFail(String error) {
        handler.removeCallbacks(timeout);
        coreListener.onReceiveAdFailed(error);
    }

    public void notifyShowAd() {
        coreListener.onShowAd();
    }

    public void notifyClickAd() {
        coreListener.onClickAd();
    }

    public void notifyCloseAd() {
        coreListener.onCloseAd();
    }

    /** Gives the ad up: its view and cache go. */
    public void finish() {
        handler.removeCallbacks(timeout);
        onFinishClearCache();
    }
}
