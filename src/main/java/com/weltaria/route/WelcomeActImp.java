package com.weltaria.route;

import android.content.Context;

import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.utils.DBTLogger;

/**
 * The welcome route's state, for the welcome screen (the start template com.weltaria.game.StartAct):
 * how long it shows at most once the start's init is ready, counted in steps of ANI_INTERVAL, whether
 * that init is ready, and whether a context is the welcome screen.
 */
public class WelcomeActImp extends WelcomeActRoute {
    private static final String TAG = "WelcomeActImp";
    // 欢迎页每一步的时长（毫秒）
    public static final int ANI_INTERVAL = 500;
    private static WelcomeActImp instance;

    private int showMaxTime = 5000;
    private int initReady;

    /**
     * Made on first use, without synchronization.
     */
    public static WelcomeActImp getInstance() {
        if (instance == null) {
            instance = new WelcomeActImp();
        }
        return instance;
    }

    @Override
    public void initSuccess(Context mContext) {
        DBTLogger.LogD(TAG, "initSuccess");
        setIsInitReady(mContext, 1);
    }

    @Override
    public int getShowMaxTime(Context mContext) {
        return showMaxTime;
    }

    @Override
    public void setShowMaxTime(Context mContext, int showMaxTime) {
        this.showMaxTime = showMaxTime;
    }

    @Override
    public int getTotalAniCounter(Context mContext) {
        // Integer division: 5000 / 500 gives 10 steps, 4900 gives 9, and anything below 500 gives
        // 0.
        return showMaxTime / ANI_INTERVAL;
    }

    /** The launcher Activity while its start template is current. */
    @Override
    public boolean checkContextIsWelcomeAct(Context mContext) {
        ActManager manager = ActManager.getInstance();
        // False once the game Activity exists, even for the same Activity.
        return mContext != null && mContext == manager.getAct() && !manager.isGameActExist();
    }

    @Override
    public void setIsInitReady(Context mContext, int initReady) {
        this.initReady = initReady;
    }

    /**
     * Only the value 1 counts as ready, though setIsInitReady takes any int.
     */
    public boolean isInitReady() {
        return initReady == 1;
    }
}
