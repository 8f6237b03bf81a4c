/*
 * Decides whether to send the one-time tt_register event to AppsFlyer, and sends it. Each trigger
 * passes its own type code to checkTTRegisterEvent. That check allows the event only on a new
 * install, only if the stored AF_TT_REGISTER flag is not 1, and only when the code matches the
 * online config value tt_register_type. A send sets the flag, so later checks return false.
 */
package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

public class AppsFlyerEvent {
    /**
     * 触发 tt_register 上报的时机类型
     */
    public static int tt_register_type = 0;
    public static boolean checkTTRegisterEvent(int checkType) {
        boolean isNewInstall = BaseActivityHelper.isInstallVersion(UserAppHelper.curApp());
        if (!isNewInstall) {
            logD("老用户不上报 tt_register 事件");
            return false;
        } else {
            tt_register_type = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("tt_register_type"), 0);
            boolean isTTRegister = SharedPreferencesUtil.getInstance().getInt("AF_TT_REGISTER", 0) == 1;
            if (isTTRegister) {
                logD("已经上报过 tt_register 事件，不再上报");
                return false;
            } else {
                // Code 0 never fires. Example: config 4 lets only the rewarded-video trigger
                // through; a config of 0, or a missing value, blocks every trigger, since they
                // pass 1 to 7.
                if (checkType == 0) {
                    logD("该APP不需要上报 tt_register 事件");
                    return false;
                }
                if (checkType != tt_register_type) {
                    logD("触发时机不符合要求不需要上报 tt_register 事件");
                    return false;
                } else {
                    logD("没有上报过 tt_register 事件,继续上报");
                }
            }
        }
        return true;
    }

    public static void onEventTTRegisterToAF(Context mContext) {
        AppsFlyerCommon.getInstance().onEvent(mContext,"tt_register");
        logD("AF上报tt_register事件成功");
        // The flag is written after onEvent is called, regardless of how the send turns out.
        SharedPreferencesUtil.getInstance().setInt("AF_TT_REGISTER", 1);
    }

    /**
     * Trigger codes: 7 init, 4 rewarded video, 3 interstitial click, 5 day2, 6 day3, 1 ten minutes
     * played, 2 forty minutes played.
     */
    public static void onEventTTRegisterToAFByInit(Context mContext) {
        if (checkTTRegisterEvent(7)) {
            logD("初始化完成上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void onEventTTRegisterToAFByAdVideo(Context mContext) {
        if (checkTTRegisterEvent(4)) {
            logD("激励视频播放完成一次上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void onEventTTRegisterToAFByAdInters(Context mContext) {
        if (checkTTRegisterEvent(3)) {
            logD("插屏点击上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void onEventTTRegisterToAFByDay2(Context mContext) {
        if (checkTTRegisterEvent(5)) {
            logD("次日留存day2_start完成上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void onEventTTRegisterToAFByDay3(Context mContext) {
        if (checkTTRegisterEvent(6)) {
            logD("次日留存day3_start完成上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }
    public static void onEventTTRegisterToAFByTime10(Context mContext) {
        if (checkTTRegisterEvent(1)) {
            logD("游戏时长到10分钟上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void onEventTTRegisterToAFByTime40(Context mContext) {
        if (checkTTRegisterEvent(2)) {
            logD("游戏时长到40分钟上报事件");
            onEventTTRegisterToAF(mContext);
        }
    }

    public static void logD(String content) {
        AppsFlyerCommon.logD(content);
    }

    protected static void logFB(String content) {
        AppsFlyerCommon.logFB(content);
    }

    public static void log(String content) {
        AppsFlyerCommon.log(content);
    }
}
