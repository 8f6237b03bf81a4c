package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 评论: opens the app's page in the device's app store, where the player rates the game.
 */
public class UserFeedbackUtils {

    public static void showComment(Activity act) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
        // Without an app to take the market: link, startActivity would throw, so the player gets a
        // toast instead.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            act.startActivity(intent);
        } else {
            ToastUtils.getInstances().showToastInThread(act, "当前设备没有可用的应用市场", false);
        }
    }
}
