/*
 * Wraps an external InsertView interstitial in the BaseInterstitialAdapter contract.
 * startRequestAd builds and loads the view on the UI thread, the delegate turns the view's
 * callbacks into the base class's notify calls, and startShowAd attaches the view to the
 * activity's content. The isloaded flag is reset at each request and by onFinishClearCache, and is
 * set only once a load succeeds; a close is reported only while it is set. Callbacks that arrive
 * after isTimeOut is set, or while the activity is finishing, are dropped. onFinishClearCache
 * destroys the view, so a new startRequestAd is needed before isLoaded can return true again.
 */
package dbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.InsertView;

import dbt.config.AdContext;
import dbt.config.PlatformConfig;
import dbt.listener.AdCoreListener;
import dbt.util.LogUtil;

public class DbtInterstitialAdapter extends BaseInterstitialAdapter {

    // 广告对应的 id 值
    public final static int ADPLAT_ID = 0;
    // 广告平台是否从 api 配置
    public final static boolean IS_DBT_API = true;
    /**
     * startRequestAd replaces this with a prefix that includes platId, so log lines written before
     * the first request use this default.
     */
    private String TAG = "DBTApi Inters ";
    private InsertView instertitial ;
    /**
     * Start time of the latest request, in milliseconds; onRecieveSuccess logs the time elapsed
     * since it.
     */
    private long time;
    private boolean isloaded = false;               // 是否已请求成功，成功后才通知关闭

    /**
     * Receives every callback from the InsertView built in startRequestAd and forwards it to the
     * base adapter.
     */
    DBTDelegate delegate = new DBTDelegate() {

        @Override
        public void onClosedAd(View view) {
            log("onClosedAd isloaded : " + isloaded);
            // ctx is cast to Activity here and throughout, so the adapter must be given an
            // Activity context or the cast throws.
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            // A close from a view that never loaded successfully is not passed on, so the listener
            // only hears closes for ads it was told were loaded.
            if (!isloaded) {
                return;
            }
            log("关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onClicked(View view) {
            log("点击  ");
            notifyClickAd();

        }

        @Override
        public void onCompleted(View view) {
        }

        @Override
        public void onDisplayed(View view) {
            log("展示成功  ");
            notifyShowAd();
        }

        @Override
        public void onRecieveFailed(View view, final String error) {
            // Once the base class has flagged a timeout, a late failure is ignored so the request
            // is not reported twice.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log("请求失败 " + error);
            // 请求失败处理
            Handler handler = new Handler();
            // The failure reaches the listener 1000 ms later, through a Handler bound to the
            // looper of the thread that delivered the callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }

        @Override
        public void onRecieveSuccess(View view) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log("请求成功  "  + (System.currentTimeMillis()-time));
            // The flag is set before the listener is notified, which lets onClosedAd report a
            // later close.
            isloaded = true ;
            notifyRequestAdSuccess();
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }

    };


    /**
     * 初始化
     * @param ctx
     * @param adPlatConfig
     * @param adzConfig
     * @param adListener
     */
    public DbtInterstitialAdapter(Context ctx, PlatformConfig adPlatConfig, AdContext adzConfig, AdCoreListener adListener) {
        super(ctx, adPlatConfig, adzConfig, adListener);

    }

    /**
     * 广告控制逻辑处理
     * @return
     */
    @Override
    public boolean isLoaded() {
        // This asks the view itself and ignores the isloaded flag; it returns false before the
        // UI-thread runnable in startRequestAd has created the view.
        if (instertitial  != null){
            return instertitial.isLoadAds();
        } else {
            return false;
        }
    }

    /**
     * 展示控制逻辑处理
     */
    @Override
    public void startShowAd() {

        if (instertitial  == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // 防止多次展示问题
        ViewGroup parent = (ViewGroup) instertitial.getParent();
        // A view that already has a parent is on screen, so a repeated call returns here instead
        // of adding it again.
        if (parent != null) {
            return;
        }

        ((Activity) ctx).addContentView(instertitial, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is attached first, filling the content area, and only then told to show.
        instertitial.show();

    }

    /**
     * 广告请求逻辑处理
     * @return
     *      true:   已发起请求
     *      false:  未发起请求
     */
    @Override
    public boolean startRequestAd() {
        // Every request rebuilds the tag from platId, so later log lines name the platform.
        TAG = adPlatConfig.platId + "---DBTApi Inters---";
        log("广告开始");
        time = System.currentTimeMillis();
        isloaded = false;
        // adIdVals holds "appId,pid"; for example "abc,123" gives appId "abc" and pid "123". With
        // "abc," the trailing empty part is dropped by split, leaving length 1, and the request is
        // refused below.
        String[] ss = adPlatConfig.adIdVals.split(",");
        // For platId 521 the configured ids are ignored and the fixed pair "1","1" is used.
        if (521 == adPlatConfig.platId) {
            ss = new String[]{"1", "1"};
        }

        // platId 523 never requests; this runs after isloaded has been reset, so such a request
        // also leaves the flag false.
        if (523 == adPlatConfig.platId){
            return false ;
        }

        if (ss.length >= 2) {
            String appId = ss[0];
            String pid = ss[1];

            log("appid : " + appId);
            log("pid : " + pid);

            // An empty part is refused, e.g. ",123" gives appId "" and returns false.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                return false ;
            }

            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            // The api id passed to InsertView is element 1 of the array that DbtIdProvider returns
            // for this platId.
            final int apiId = DbtIdProvider.getDbtApiIds(adPlatConfig.platId)[1];
            log("apiId : " + apiId);

            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The view is created inside the runnable, so startRequestAd returns true
                    // before the field is assigned or loading starts.
                    instertitial = new InsertView(ctx, apiId, appId, pid, delegate);
                    if (instertitial != null) {
                        instertitial.setRotate(false);
                    }

                    // 按像素密度换算关闭按钮大小
                    DisplayMetrics dm = new DisplayMetrics();
                    ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getMetrics(dm);
                    float scale = dm.density;

                    String clsbtnSize = adPlatConfig.clsbtnSize;
                    int width = 0;
                    log(" adPlatConfig.clsbtnPosition : " +  adPlatConfig.clsbtnPosition );
                    // A configured close button is set only when the position is nonzero and a
                    // size string exists; only the first comma-separated value of the size is
                    // used.
                    if (adPlatConfig.clsbtnPosition != 0&&clsbtnSize!=null) {
                        String SclsbtnSize[]=clsbtnSize.split(",");
                        double d_width = 0;
                        try {
                            d_width = Double.parseDouble(SclsbtnSize[0]);

                            if(d_width!=0){
                                // The dp value is scaled to pixels and rounded, e.g. "30" at
                                // density 2.0 gives 30*2.0+0.5 = 60.5, cast to 60.
                                width = (int) (d_width *scale+0.5);
                            }

                        } catch (NumberFormatException e) {
                            // On a bad number width stays 0, and setClsBtn is still called with
                            // that 0.
                            e.printStackTrace();
                            log(" parseDouble failed" + e);
                        }
                        log(" width : " +width + "  adPlatConfig.clsbtnPosition : " +  adPlatConfig.clsbtnPosition );

                        if (instertitial != null) {
                            instertitial.setClsBtn(adPlatConfig.clsbtnPosition, width);
                        }
                    }

                    if (instertitial != null) {
                        // This call runs on every request after the configured one, with position
                        // 1 and 22 dp scaled to pixels, e.g. 44 at density 2.0.
                        instertitial.setClsBtn(1, (int)(22*scale));      // 关闭按钮大小统一 22
                    }

                    if (instertitial != null) {
                        instertitial.load();
                    }

                }
            });

        } else {
            return false;
        }

        return true;
    }

    /**
     * 清理缓存的广告
     */
    @Override
    public void onFinishClearCache() {
        // The flag is cleared even when no view exists, so isLoaded and onClosedAd both treat the
        // ad as gone.
        isloaded = false ;
        if (instertitial  != null) {
            instertitial.onDestroy();
            instertitial  = null;
        }

    }

    /**
     * 请求超时返回处理
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout is handled by the base class's finish().
        finish();
    }

    /**
     * onActivityResult 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" onActivityResult");
        // Results are forwarded only while a view exists and the Intent is non-null; the base
        // class is called in every case.
        if (instertitial != null && data != null) {
            instertitial.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void log(String str) {
        LogUtil.LogDByDebug(TAG + str);
    }

}
