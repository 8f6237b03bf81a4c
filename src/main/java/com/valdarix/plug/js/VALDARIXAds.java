/*
 * Wraps each ad type's listener so that show, close and click events reach VALDARIXPlug as
 * {"code":0}, while load success and failure of banner, interstitial and video are only logged.
 * initAds stores the Activity that later show calls use and creates just the ad objects whose
 * flags are set. The video listener tracks videoRewarded between start and close to report code 0
 * or -1. showNativeAd wires a native ad through DbtAdSdkManager with its own callbacks, and
 * hideBanner, showBanner, showInters and isInterstitialReady need their init to have run first.
 */
package com.valdarix.plug.js;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.DbtInterstitialAd;
import com.valdarix.ad.DbtSplashAd;
import com.valdarix.ad.DbtVideoAd;
import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.google.gson.Gson;

import java.util.HashMap;

import dbt.listener.AdCoreListener;

/**
 * Bridge from the DBT ad classes to VALDARIXPlug callbacks. Each callback gets a JSON payload, and
 * code 0 means the event happened.
 */
public class VALDARIXAds {

    private static final String TAG = "VALDARIXAds";
    private static final Object LOCK = new Object();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static VALDARIXAds instance = null;

    /**
     * Set by initAds and used by the show, hide and native calls, so it is null until initAds
     * runs.
     */
    private Activity adActivity;

    private DbtInterstitialAd mInterstitialAd;
    private DbtBannerAd mBannerAd;
    private DbtSplashAd mSplashAd;
    private DbtVideoAd mVideoAd;
    /**
     * Cleared by onVideoStarted, set by onVideoRewarded and read by onVideoClosed.
     */
    private boolean videoRewarded = false;

    /**
     * Double-checked: the outer test skips the lock once the instance exists, and the inner one,
     * under LOCK, keeps two threads from each creating one.
     */
    public static VALDARIXAds getInstance() {

        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new VALDARIXAds();
                }
            }
        }

        return instance;
    }
    
    /**
     * A fresh Gson per call turns the map into JSON; a map holding only code 0 becomes {"code":0}.
     */
    private String getJsonString(HashMap<String, Object> hashMap){
    	Gson gson = new Gson();
    	return gson.toJson(hashMap);
    }
    
    /**
     * Does nothing when initSplash never ran; the splash listener calls it both on failure and on
     * close.
     */
    public void destroySplash(Activity activity) {
        if(mSplashAd != null) {
        	mSplashAd.destroy(activity);
        }
    }

    public void hideBanner() {
    	Log.d(TAG, "hide_banner");
        // Throws NullPointerException unless initBanner has run.
        mBannerAd.hideBanner(adActivity);
    }

    public void initAds(Activity activity, boolean isSplash, boolean isBanner, boolean isInterstitial,
                        boolean isVideo, boolean isMoreGame) {
        adActivity = activity;
        // Each flag creates its ad independently; only the splash takes the Activity when it is
        // created.
        if (isSplash) {
            initSplash(activity);
        }
        if (isBanner) {
            initBanner();
        }
        if (isInterstitial) {
            initInters();
        }
        if (isVideo) {
            initVideoAds();
        }
    }

    public void initBanner() {
    	Log.e("++++++++++", "=========1=======");
    	// Only show, close and click are forwarded, each with code 0; receive success and failure
    	// are just logged.
    	mBannerAd = new DbtBannerAd(new DbtBannerListener() {			
			@Override
			public void onShowAd() {
				Log.d(TAG, "onShowAd");
				HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", 0);
				VALDARIXPlug.onBannerShowCallback(getJsonString(hashMap));
			}
			
			@Override
			public void onReceiveAdSuccess() {
				Log.d(TAG, "onReceiveAdSuccess");
			}
			
			@Override
			public void onReceiveAdFailed(String errMsg) {
				Log.d(TAG, "onReceiveAdFailed error : " + errMsg);
			}
			
			@Override
			public void onCloseAd() {
				Log.d(TAG, "onCloseAd");
				HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", 0);
				VALDARIXPlug.onBannerCloseCallback(getJsonString(hashMap));
			}
			
			@Override
			public void onClickAd() {
				Log.d(TAG, "onClickAd");
				HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", 0);
				VALDARIXPlug.onBannerClickCallback(getJsonString(hashMap));
			}
		});
    }

    public void initInters() {
    	// Same mapping as the banner, sent to the interstitial callbacks.
    	mInterstitialAd = new DbtInterstitialAd(new DbtIntersListener() {
			public void onShowAd() {
				Log.d(TAG, "onShowAd");
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("code", 0);
				VALDARIXPlug.onInterstitialShowCallback(getJsonString(map));
			}
			
			public void onReceiveAdSuccess() {
				Log.d(TAG, "onReceiveAdSuccess");
			}
			
			public void onReceiveAdFailed(String errMsg) {
				Log.d(TAG, "onReceiveAdFailed error : " + errMsg);
			}
			
			public void onCloseAd() {
				Log.d(TAG, "onCloseAd");
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("code", 0);
				VALDARIXPlug.onInterstitialCloseCallback(getJsonString(map));
			}
			
			public void onClickAd() {
				Log.d(TAG, "onClickAd");
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("code", 0);
				VALDARIXPlug.onInterstitialClickCallback(getJsonString(map));
			}
		});
    }

    public void setTimeInterval(int second) {

    }

    public void initSplash(Activity activity) {
        // The anonymous listener captures activity, so destroySplash later gets the same Activity
        // that created the splash.
        DbtSplashListener listener = new DbtSplashListener() {
            @Override
            public void onShowAd() {
            	Log.d(TAG, "onShowAd");
            	HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", 0);
            	VALDARIXPlug.onSplashShowCallback(getJsonString(hashMap));
            }

            @Override
            public void onReceiveAdSuccess() {
            	Log.d(TAG, "onReceiveAdSuccess");
            }

            @Override
            public void onReceiveAdFailed(String errMsg) {
            	Log.d(TAG, "onReceiveAdFailed errMsg : " + errMsg);
            	// A failed splash is destroyed here and nothing is reported to VALDARIXPlug; only
            	// show, close and click report.
            	destroySplash(activity);
            }

            @Override
            public void onCloseAd() {
            	Log.d(TAG, "onCloseAd");
            	// The splash is destroyed before the close is reported.
            	destroySplash(activity);
                HashMap<String, Object> hashMap = new HashMap<String,Object>();
                hashMap.put("code", 0);
                VALDARIXPlug.onSplashCloseCallback(getJsonString(hashMap));
            }

            @Override
            public void onClickAd() {
            	Log.d(TAG, "onClickAd");
            	HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", 0);
				VALDARIXPlug.onSplashClickCallback(getJsonString(hashMap));
            }
        };
        // Created only after its listener is built, since the constructor takes it.
        mSplashAd = new DbtSplashAd(activity,null,listener);
    }

    public void initVideoAds() {
        mVideoAd = new DbtVideoAd(new DbtVideoListener() {
			@Override
			public void onVideoAdLoaded() {
				Log.d(TAG, "onVideoAdLoaded");
			}
			
			@Override
			public void onVideoAdFailedToLoad(String errMsg) {
				Log.d(TAG, "onVideoAdFailedToLoad error : "+errMsg);
			}
			
			@Override
			public void onVideoAdClosed() {
				Log.d(TAG, "onVideoAdClosed");
				// Example: start, rewarded, closed sends {"code":0}; start then closed with no
				// reward in between sends {"code":-1}.
				int code = videoRewarded ? 0 :-1;
				HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("code", code);
				VALDARIXPlug.onVideoRewardedCallback(getJsonString(hashMap));
			}
			
			@Override
			public void onVideoStarted() {
				Log.d(TAG, "onVideoStarted");
				// Reset on each start so a reward from an earlier playback isn't carried into this
				// one.
				videoRewarded = false;
			}
			
			@Override
			public void onVideoRewarded(String instanceId) {
				Log.d(TAG, "onVideoRewarded 视频播放完毕，可发放奖励");
				videoRewarded = true;
			}
			
			@Override
			public void onVideoCompleted() {
				Log.d(TAG, "onVideoCompleted");
			}
		});
    }

    public boolean isInterstitialReady(String placementId) {
        // No null check, so initInters must have run.
        return mInterstitialAd.isInterstitialReady(placementId);
    }

    /**
     * Returns false when initVideoAds hasn't run.
     */
    public boolean isVideoReady() {
        if (mVideoAd != null) {
            return mVideoAd.isVideoReady();
        }

        return false;
    }


    /**
     * Forwarded only to the video ad, and dropped when initVideoAds hasn't run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mVideoAd != null) {
            mVideoAd.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the interstitial is destroyed here; the splash has destroySplash, and banner and video
     * aren't released by this method.
     */
    public void onDestory() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    public void playVideoAds() {
        if (mVideoAd != null) {
            // Shows on adActivity; nothing happens when initVideoAds hasn't run.
            mVideoAd.showVideo(adActivity, 1);
        }
    }

    public void showBanner(int gravity) {
    	Log.e("++++++++++", "=========2=======");
        Log.d(TAG, "show_banner:" + gravity);
        // gravity is passed through unchanged; like hideBanner, this needs initBanner first.
        mBannerAd.showBanner(adActivity, gravity);
    }

    /**
     * The native ad goes on the screen of adActivity; the game hears its receive, show (and
     * visibility), clicks and close.
     */
    public void showNativeAd() {
        Log.d(TAG, "show_native");
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", 0);
        // Built once and shared by every callback except failure, which builds its own map with
        // errorMsg. Failure also sends code 0, so the game tells outcomes apart by which callback
        // fires, not by code.
        final String json = getJsonString(hashMap);
        DbtAdSdkManager.getInstance().showNativeAd(adActivity, new AdCoreListener() {
            @Override
            public void onReceiveAdSuccess() {
                Log.d(TAG, "onReceiveAdSuccess");
                VALDARIXPlug.onReceiveNativeAdSuccessCallback(json);
            }

            @Override
            public void onReceiveAdFailed(String errMsg) {
                Log.d(TAG, "onReceiveAdFailed error : " + errMsg);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("code", 0);
                hashMap.put("errorMsg", errMsg);
                VALDARIXPlug.onReceiveNativeAdFailedCallback(getJsonString(hashMap));
            }

            @Override
            public void onShowAd() {
                Log.d(TAG, "onShowAd");
                // Showing fires both the show and the visible callback with the same JSON.
                VALDARIXPlug.onShowNativeAdCallback(json);
                VALDARIXPlug.onNativeAdVisibleCallback(json);
            }

            @Override
            public void onClickAd() {
                Log.d(TAG, "onClickAd");
                VALDARIXPlug.onClickNativeAdCallback(json);
            }

            @Override
            public void onCloseAd() {
                Log.d(TAG, "onCloseAd");
                VALDARIXPlug.onNativeAdCloseCallback(json);
            }
        });
    }

    public void removeNativeAd() {
        Log.d(TAG, "remove_native");
        // Goes straight to DbtAdSdkManager; no callback is sent from here.
        DbtAdSdkManager.getInstance().removeNativeAd();
    }

    public void showInters(String placementId) {
        // When the ad isn't ready, only a log line is written and nothing goes back to VALDARIXPlug.
        if (mInterstitialAd.isInterstitialReady(placementId)) {
        	Log.d(TAG, "show_inters");
            mInterstitialAd.showInterstitalView(adActivity, placementId);
        } else {
        	Log.d(TAG, "展示广告有时间间隔，具体信息请查看log");
        }
    }

	
}
