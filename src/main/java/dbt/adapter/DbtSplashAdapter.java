/*
 * Wraps an external SplashView splash ad in the DAUSplashAdapter contract. startRequestAd creates,
 * loads and attaches the view on the UI thread, and the delegate maps its callbacks onto the base
 * class's notify calls. With api id 21 the view fills the activity content; with any other id it
 * goes into the rootView given to the constructor. Callbacks after a timeout, or while the
 * activity is finishing, are dropped, and failures are reported after a 1000 ms delay.
 * onFinishClearCache destroys the view and sets both it and ctx to null.
 */
package dbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.view.SplashView;
import com.jh.adapters.DAUSplashAdapter;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;

import dbt.config.AdContext;
import dbt.util.LogUtil;

public class DbtSplashAdapter extends DAUSplashAdapter {

    // 广告平台是否从 api 配置
    public final static boolean IS_DBT_API = true;
    // 广告对应的 id 值
    public final static int ADPLAT_ID = 0;
    /**
     * Static, so it is shared by all instances; unlike the other adapters it never receives the
     * platId prefix.
     */
    private static String TAG = "DBTApi Splash";
    private SplashView mSplashView;
    private final static String KEY_FIRST_LOAD = "key_first_load";

    DBTDelegate delegate = new DBTDelegate() {

        @Override
        public void onClosedAd(View view) {
            // A close is reported only while the activity is alive; unlike the interstitial, there
            // is no loaded-flag check.
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;

            log(" 关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onClicked(View view) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onCompleted(View view) {
        }

        @Override
        public void onDisplayed(View view) {
            log(" 展示成功  ");
            notifyShowAd();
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
            Handler handler = new Handler();
            // The failure is reported 1000 ms later, through a Handler on the looper of the thread
            // that delivered the callback.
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
            log(" 请求成功  ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onSpreadPrepareClosed() {
        }

    };

    /**
     * 初始化
     * @param root
     * @param context
     * @param adPlatConfig
     * @param adzConfig
     * @param adListener
     */
    public DbtSplashAdapter(ViewGroup root, Context context, DAUSplashConfig adPlatConfig, AdContext adzConfig,
                            DAUSplashCoreListener adListener) {
        super(root, context, adPlatConfig, adzConfig, adListener);

    }

    /**
     * 广告请求逻辑处理
     * @return
     *      true:   已发起请求
     *      false:  未发起请求
     */
    @Override
    public boolean startRequestAd() {
        //注意 rootView 和 context 这两个属性在父类中，不需要再做声明

        log(" 广告开始");
        // adIdVals holds "appId,pid", e.g. "5,9" gives appId "5" and pid "9"; for platId 521 the
        // fixed pair "1","1" is used instead.
        String[] ss = adPlatConfig.adIdVals.split(",");
        if (521 == adPlatConfig.platId) {
            ss = new String[]{"1", "1"};
        }

        if (ss.length >= 2) {
            String appId = ss[0];
            String pid = ss[1];

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            // The api id, element 1 of the array that DbtIdProvider returns for this platId, picks
            // both the SplashView type and where it is attached below.
            final int apiId = DbtIdProvider.getDbtApiIds(adPlatConfig.platId)[1];
            LogUtil.LogDByDebug("apiId : " + apiId);

            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // State is checked again when the runnable runs, because the activity may
                    // finish or rootView may be missing between posting and running.
                    if (rootView == null || ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }

                    // The view is loaded before it is attached, so load callbacks can arrive
                    // before it is on screen.
                    mSplashView = new SplashView(ctx, apiId, appId, pid, delegate);
                    if (mSplashView != null) {
                        mSplashView.setRotate(false);
                        mSplashView.load();
                    }

                    /**
                     *  添加开屏广告控件。
                     *  api id 为 21 - 开屏广告全屏展示。
                     *  其它 id 为广告控件直接添加到 rootView 中。
                     */

                    if (apiId == 21) {

                        // Full-screen layout parameters for the api id 21 case, where the view is
                        // added over the whole activity content instead of rootView.
                        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }

                        ((Activity) ctx).addContentView(mSplashView, rlParam);

                    } else {

                        if (rootView != null) {
                            rootView.addView(mSplashView);
                        }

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
        if (mSplashView != null) {
            mSplashView.onDestroy();
            mSplashView = null;
            // ctx is cleared only when a view existed; afterwards startRequestAd returns false and
            // every delegate callback returns early.
            ctx = null;
        }
    }

    /**
     * 请求超时返回处理
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout is handled by the base class's finish().
        finish();
    }

    private void log(String str) {
        LogUtil.LogDByDebug(TAG + str);
    }



}
