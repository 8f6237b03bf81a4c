/*
 * Wraps an external VideoView rewarded video in the BaseVideoAdapter contract. startRequestAd
 * builds and loads the view on the UI thread, startShowAd shows it, and the delegate turns its
 * callbacks into the base class's video notifications. isLoaded reports mIsLoad, which is cleared
 * at each request and on failure and set on success. A completed callback reports both completion
 * and a reward with an empty string. Pause, resume and activity results are forwarded to the view,
 * and onFinishClearCache leaves it in place.
 */
package dbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.VideoView;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;

import dbt.config.AdContext;
import dbt.config.VideoConfig;
import dbt.listener.VideoCoreListener;
import dbt.util.LogUtil;

public class DbtVideoAdapter extends BaseVideoAdapter {

    // 广告对应的 id 值
    public final static int ADPLAT_ID = 0;
    // 广告平台是否从 api 配置
    public final static boolean IS_DBT_API = true;
    /**
     * startRequestAd rebuilds this with the platId prefix before logging.
     */
    private String TAG = "DBTApi Video";
    private VideoView mVideoView;
    /**
     * True only between a successful load and the next request or failure.
     */
    private boolean mIsLoad = false;

    DBTDelegate delegate = new DBTDelegate() {

        @Override
        public void onClosedAd(View view) {
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log(" 关闭视频");
            notifyCloseVideoAd();
        }

        @Override
        public void onClicked(View view) {
            log(" 点击  ");
        }

        @Override
        public void onCompleted(View view) {
            notifyVideoCompleted();
            // Every completion also grants the reward, passing an empty string.
            notifyVideoRewarded("");
        }

        @Override
        public void onDisplayed(View view) {
            log(" 展示视频  ");
            notifyVideoStarted();
        }

        @Override
        public void onRecieveFailed(View view, final String error) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log(" 请求失败 " + error);
            // 请求失败处理
            mIsLoad = false ;
            notifyRequestAdFail(error);
        }

        @Override
        public void onRecieveSuccess(View view) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log(" 请求成功  ");
            mIsLoad = true ;
            notifyRequestAdSuccess();
        }

        @Override
        public void onSpreadPrepareClosed() {

        }

    };

    /**
     * 初始化
     * @param context
     * @param adPlatConfig
     * @param adzConfig
     * @param adListener
     */
    public DbtVideoAdapter(Context context, VideoConfig adPlatConfig, AdContext adzConfig, VideoCoreListener adListener) {
        super(context, adPlatConfig, adzConfig, adListener);

    }

    /**
     * 广告控制逻辑处理
     * @return
     */
    @Override
    public boolean isLoaded() {
        return mIsLoad;
    }

    /**
     * 展示控制逻辑处理
     */
    @Override
    public void startShowAd() {
        // Shows nothing if no view has been built yet or the activity is gone.
        if (mVideoView == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        mVideoView.show();
    }

    /**
     * 广告请求逻辑处理
     * @return
     *      true:   已发起请求
     *      false:  未发起请求
     */
    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---DBTApi Video---";
        log("广告开始");
        // adIdVals holds "appId,pid", e.g. "3,8" gives appId "3" and pid "8"; for platId 521 the
        // fixed pair "1","1" is used instead.
        String[] ss = adPlatConfig.adIdVals.split(",");
        if (521 == adPlatConfig.platId) {
            ss = new String[]{"1", "1"};
        }

        // Cleared before validation, so a refused request also leaves isLoaded false.
        mIsLoad = false ;
        if (ss.length >= 2) {
            String appId = ss[0];
            String pid = ss[1];

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            // The api id is element 1 of the array that DbtIdProvider returns for this platId.
            final int apiId = DbtIdProvider.getDbtApiIds(adPlatConfig.platId)[1];

            log("apiId : " + apiId);
            log("appid : " + appId);
            log("pid : " + pid);

            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The view is built on the UI thread, after startRequestAd has already
                    // returned true.
                    mVideoView = new VideoView(ctx, apiId, appId, pid , delegate);
                    mVideoView.load();
                }
            });

        } else {
            return false;
        }

        return true;
    }

    /**
     * 清理缓存的广告（视频不做处理）
     */
    @Override
    public void onFinishClearCache() {
    }

    /**
     * 请求超时返回处理
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * onResume 回调
     */
    @Override
    public void onResume() {
        // Only the view is resumed; the base class's onResume is not called here.
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    /**
     * onPause 回调
     */
    @Override
    public void onPause() {
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    /**
     * onActivityResult 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        // Results are forwarded only while a view exists and the Intent is non-null; the base
        // class is called in every case.
        if (mVideoView != null && data != null) {
            mVideoView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String str) {
        LogUtil.LogDByDebug(TAG + str);
    }

    private boolean checkImeiFail() {
        // Returns true when CommonUtil.checkIMEI rejects the IMEI that UserApp reports.
        String curImei = UserApp.getIMEI();
        return !CommonUtil.checkIMEI(curImei);
    }

}
