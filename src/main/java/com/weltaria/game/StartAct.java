/*
 * Builds the welcome screen, starts pay and the ads on the start Activity, then waits for the GDPR
 * answer and the permission result before it marks init ready and shows the splash ad. Two paths
 * reach enterGame: the splash closing or failing, or the aniStep timer running out of steps once
 * init is ready. Both paths share the main-thread handler, the act and root fields and the step
 * counter. enterGame cancels the timer and pushes the next template state.
 */
package com.weltaria.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.common.VALDARIXConfigure;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.itf.StartPublicInterface;
import com.weltaria.common.act.v2.template.StartTemplate;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.route.WelcomeActImp;
import com.weltaria.route.WelcomeActRoute;

import dau.ads.sdk.DauAdsSdk;

/**
 * The welcome screen: the GDPR dialog, then the privacy consent and the permissions through the
 * SDK facade, the age icon (its alert on a tap) where the settings show it, then the splash ad
 * through the ad mediation; the splash's close or failure, or the welcome route's show time,
 * moves on to the game template.
 */
public class StartAct extends StartTemplate implements StartPublicInterface {
    private static final String TAG = "StartAct";

    /**
     * Posts to the main looper, so aniStep always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity act;
    private FrameLayout root;
    /**
     * Counts only the steps taken after init is ready.
     */
    private int aniCounter;

    // 欢迎页计时：初始化完成后才计步，满 getTotalAniCounter 步进入游戏
    private final Runnable aniStep = new Runnable() {
        @Override
        public void run() {
            // The && short-circuits, so aniCounter grows only once init is ready. With the default
            // show time of 5000 and ANI_INTERVAL 500, the total is 10 steps, so the game starts
            // about 5 seconds after init is ready unless the splash gets there first.
            if (WelcomeActImp.getInstance().isInitReady()
                    && ++aniCounter >= WelcomeActRoute.getInstance().getTotalAniCounter(act)) {
                enterGame();
            } else {
                handler.postDelayed(this, WelcomeActImp.ANI_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        act = ActManager.getInstance().getAct();
        ActManager.getInstance().registerStartAct(this);
        // Clears the route's ready flag before the consent flow begins, so the timer only waits
        // and reposts until initReady runs.
        WelcomeActRoute.getInstance().setIsInitReady(act, 0);
        notifyState.onContentViewSet(welcomeView());
        VALDARIXConfigure.initPayInStartAct(act);
        DbtAdSdkManager.getInstance().initAds(act);
        DbtAdSdkManager.getInstance().initActivity(act);
        // The timer starts here, before consent, but it only reposts itself until init is ready.
        handler.postDelayed(aniStep, WelcomeActImp.ANI_INTERVAL);
        // GDPR 先问（国内包或欧盟外立即回答），回答后再走隐私协议与权限申请
        VALDARIXConfigure.showGDPRDialogInLuncher(act, (code, requestCode, msg) -> {
            DBTLogger.LogD(TAG, "GDPR onComplete:" + code);
            // Success and failure both call initReady, so a refused permission still leads on to
            // the splash and the game.
            VALDARIXConfigure.requestPermissions(act, new PermissionResultDelegate() {
                @Override
                public void requestPermissionsSuccess() {
                    DBTLogger.LogD(TAG, "requestPermissionsSuccess");
                    initReady();
                }

                @Override
                public void requestPermissionsFail() {
                    DBTLogger.LogD(TAG, "requestPermissionsFail");
                    initReady();
                }
            });
        });
    }

    /** The welcome image with the app's name, and the age icon where the settings show it. */
    private FrameLayout welcomeView() {
        root = new FrameLayout(act);
        root.setBackgroundResource(R.drawable.drawable_welcome);
        TextView name = new TextView(act);
        name.setText(R.string.app_name);
        name.setTextColor(Color.WHITE);
        name.setTextSize(32);
        root.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The icon appears only for a level above zero; a level of 12, for example, shows "12+".
        int level = VALDARIXConfigure.getUnderAgeLimitLevelStatic();
        if (level > 0) {
            TextView age = new TextView(act);
            age.setText(level + "+");
            age.setContentDescription(act.getString(R.string.eligible_age_title));
            age.setTextColor(Color.WHITE);
            age.setTextSize(20);
            age.setBackgroundColor(Color.rgb(0x2e, 0x8b, 0x57));
            age.setPadding(24, 12, 24, 12);
            age.setOnClickListener(v -> VALDARIXConfigure.showEligibleAgeAlertStatic());
            root.addView(age, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    private void initReady() {
        WelcomeActRoute.getInstance().initSuccess(act);
        // The splash shows inside root, the welcome view set as content above.
        DauAdsSdk.getInstance().showSplash(root, act, new DbtSplashListener() {
            @Override
            public void onReceiveAdFailed(String s) {
                DBTLogger.LogD(TAG, "splash failed: " + s);
                enterGame();
            }

            @Override
            public void onCloseAd() {
                enterGame();
            }
        });
    }

    private void enterGame() {
        // Cancels any pending step, so the timer can't push the state again after the splash path
        // has moved on.
        handler.removeCallbacks(aniStep);
        notifyState.onStatePush();
    }

    /** The consent flow's permission request (PermissionHelper) hears its answer here. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        VALDARIXConfigure.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        DbtAdSdkManager.getInstance().StarActResume();
    }

    @Override
    public void onPause(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        DbtAdSdkManager.getInstance().StarActPause();
    }

    @Override
    public void onDestroy(NotifyCallListener<Object> notifyCallListener) {
        // The handler is tied to the main looper rather than to this screen, so a pending step is
        // removed here to keep it from running after destroy.
        handler.removeCallbacks(aniStep);
        notifyCallListener.onCall();
    }
}
