/*
 * Wraps an external NativeAds feed ad in the DAUFeedNativeAdapter contract. startRequestAd creates
 * and loads the ad on the UI thread. On success, requestSuccess puts the delivered media view,
 * with icon, title, subtitle and button views, into a FrameLayout and passes them to
 * notifyRequestAdSuccess in a keyed map. isLoaded reports isRequsetSuccess, which is cleared at
 * each request and by onFinishClearCache and is set after a successful load. startShowAd reports
 * the show, shows the ad and forwards clicks on adsView, while pause and resume go to the ad
 * before the base class.
 */
package dbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.view.NativeAds;
import com.jh.adapters.DAUFeedNativeAdapter;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUFeedNativeCoreListener;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.util.HashMap;

import dbt.config.AdContext;
import dbt.util.LogUtil;

public class DbtNativeAdapter extends DAUFeedNativeAdapter {

    // 广告对应的 id 值
    public final static int ADPLAT_ID = 0;
    // 广告平台是否从 api 配置
    public final static boolean IS_DBT_API = true;
    /**
     * Static, so all instances share it; log rewrites it with the calling instance's platId before
     * every line.
     */
    private static String TAG = "DBTApi Native";
    private NativeAds mNativeAds ;
    private long time;
    private boolean isRequsetSuccess = false ;    // 是否请求数据成功

    /**
     * onDisplayed only logs here, because startShowAd reports the show itself.
     */
    DBTDelegate delegate = new DBTDelegate() {

        @Override
        public void onClosedAd(View view) {
            log("onClosedAd ");
        }

        @Override
        public void onClicked(View view) {
            log("点击  ");
            notifyClickAd();

        }

        @Override
        public void onCompleted(View view) {
            log("onCompleted");
        }

        @Override
        public void onDisplayed(View view) {
            log("展示成功  ");
        }

        @Override
        public void onRecieveFailed(View view, final String error) {

            if (isTimeOut) {
                return;
            }
            // Late or orphaned failures are dropped: nothing is reported after a timeout, or while
            // the activity is finishing.
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            log("请求失败 " + error);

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
            log("请求成功  "  + (System.currentTimeMillis()-time));
            // requestSuccess hands the views to the listener before the flag is set, so isLoaded
            // still returns false while the listener's success handling runs.
            requestSuccess(view);
            isRequsetSuccess = true ;
        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }
    };

    /**
     * 初始化
     * @param context
     * @param adPlatConfig
     * @param adzConfig
     * @param adListener
     */
    public DbtNativeAdapter(Context context, DAUNativeConfig adPlatConfig, AdContext adzConfig, DAUFeedNativeCoreListener adListener) {
        super(context, adPlatConfig, adzConfig, adListener);

    }

    /**
     * 广告控制逻辑处理
     * @return
     */
    @Override
    public boolean isLoaded() {
        // True only between a successful load and the next request or cache clear.
        return isRequsetSuccess;
    }

    /**
     * 展示控制逻辑处理
     */
    @Override
    public void startShowAd() {
        // The base show runs first, then the show is reported, then the ad is displayed;
        // mNativeAds must already exist, since there is no null check.
        super.startShowAd();
        notifyShowAd();
        mNativeAds.show();

        // 广告视图被点击时转发给 NativeAds
        if (adsView != null) {
            // A click on the container the base class shows is forwarded to the ad, which then
            // reports it through onClicked.
            adsView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    mNativeAds.click();
                }
            });
        }
    }

    /**
     * 清理缓存的广告
     */
    @Override
    public void onFinishClearCache() {
        // The flag is reset only inside this branch, so when no ad object exists the flag is left
        // as it was.
        if (mNativeAds != null) {				//注销广告
            mNativeAds.onDestroy();
            mNativeAds  = null;
            isRequsetSuccess = false ;
        }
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
     * 广告请求逻辑处理
     * @return
     *      true:   已发起请求
     *      false:  未发起请求
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // adIdVals holds "appId,pid", e.g. "7,42" gives appId "7" and pid "42"; fewer than two
        // parts makes the request return false.
        String[] ss = adPlatConfig.adIdVals.split(",");
        // For platId 521 the configured ids are replaced by the fixed pair "1","1".
        if (521 == adPlatConfig.platId) {
            ss = new String[]{"1", "1"};
        }

        // 按广告位类型选择 id
        if(527 == adPlatConfig.platId){
            log(" adzConfig.adzCode : " + adzConfig.adzCode);
            if(TextUtils.equals(adzConfig.adzCode,"NATIVE_BIG")){
                ss = new String[]{"1", "10000"};
            }else if(TextUtils.equals(adzConfig.adzCode,"NATIVE_VIDEO")){
                ss = new String[]{"1", "10001"};
            }
        }

        // Cleared before validation, so a refused request also leaves isLoaded false.
        isRequsetSuccess = false ;
        if (ss.length >= 2) {
            String appId = ss[0];
            String pid = ss[1];

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                return false ;
            }

            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            // The api id is element 1 of the array that DbtIdProvider returns for this platId.
            final int apiId = DbtIdProvider.getDbtApiIds(adPlatConfig.platId)[1];
            LogUtil.LogDByDebug("apiId : " + apiId);


            if (ctx == null || ((Activity) ctx).isFinishing())
                return false;

            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The ad is built on the UI thread, so mNativeAds is assigned only after
                    // startRequestAd has already returned true.
                    mNativeAds = new NativeAds(ctx, apiId, appId, pid, delegate);
                    mNativeAds.load();
                }
            });

        } else {
            return false;
        }

        return true;
    }

    /**
     * onResume 回调
     */
    @Override
    public void onResume() {
        // The ad is resumed before the base class.
        if (mNativeAds != null) {
            mNativeAds.onResume();
        }
        super.onResume();
    }

    /**
     * onPause 回调
     */
    @Override
    public void onPause() {
        if (mNativeAds != null) {
            mNativeAds.onPause();
        }
        super.onPause();
    }

    private void log(String str) {
        // Rewrites the shared static tag on every call so that each line carries this instance's
        // platId.
        TAG = adPlatConfig.platId + "------DBTApi Native ";
        LogUtil.LogDByDebug(TAG + str);
    }

    // 把图标、标题、按钮等控件包装后回调给上层
    private void requestSuccess(View view) {

        // The media view is added first, so the icon, title, subtitle and button added after it
        // are drawn on top of it in the FrameLayout.
        FrameLayout parent_view = new FrameLayout(ctx) ;    // 包装容器
        parent_view.addView(view);

        log("request success");

        ImageView icon_view = new ImageView(ctx) ;

        // The bundle's "icon" value is a file name under FileUtils.getLocatDirPath(); the icon is
        // shown only if that file exists, but icon_view is placed in the map either way.
        String iconFile = (String)mNativeAds.getBundle().get("icon");
        log("request success iconFile : " + iconFile);
        if (!TextUtils.isEmpty(iconFile)) {

            File file = new File(FileUtils.getLocatDirPath() + File.separator + iconFile);
            log("request success file.exists() : " + file.exists());
            if (file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                icon_view.setImageBitmap(bm);
                parent_view.addView(icon_view);
            }
        }

        TextView title_view = new TextView(ctx) ;
        // Title and subtitle come from the bundle's "title" and "text" entries, converted with
        // TypeUtil.ObjectToString.
        title_view.setText(TypeUtil.ObjectToString(mNativeAds.getBundle().get("title")));
        parent_view.addView(title_view);

        TextView subtitle_view = new TextView(ctx) ;
        subtitle_view.setText(TypeUtil.ObjectToString(mNativeAds.getBundle().get("text")));
        parent_view.addView(subtitle_view);

        Button active_view = new Button(ctx) ;
        // The button does not take clicks itself; clicks go through the adsView listener set in
        // startShowAd.
        active_view.setClickable(false);
        parent_view.addView(active_view);

        // The listener reads the views and labels by these keys; "type" marks the data as
        // FeedAdsType.DATA_VIEW_ADMOB.
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("ration_name", "多比特");
        maps.put("company", "DBT");
        maps.put("parent_view", parent_view);
        maps.put("media_view", view);
        maps.put("active_view", active_view);
        maps.put("icon_view", icon_view);
        maps.put("title_view", title_view);
        maps.put("subtitle_view", subtitle_view);
        maps.put("click_button_txt", "打开");
        maps.put("type", FeedAdsType.DATA_VIEW_ADMOB);
        notifyRequestAdSuccess(maps);
    }

}
