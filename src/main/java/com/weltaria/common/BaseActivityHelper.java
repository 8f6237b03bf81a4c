package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.StatisticUtils;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for the screens: online parameters, install version, screen size, the game's
 * loading state, system share and the statistics events of the privacy dialogs.
 */
public class BaseActivityHelper {

    private static final String TAG = "DBT-BaseActivityHelper";
    private static boolean appLoadingComplete;

    public static String getOnlineConfigParams(String key) {
        return DBTOnlineConfigAgent.getConfigParams(key);
    }

    /** True while the installed version is the first one installed (no update since). */
    public static boolean isInstallVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Activity act) {
        return act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The game's main Activity is set up: its loading is complete. */
    public static void initGameStatic(Activity act) {
        appLoadingComplete = true;
    }

    public static boolean getAppLoadingComplate() {
        return appLoadingComplete;
    }

    public static void shareAppBySys(Context ctx, String title, String text, String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            shareImageBySys(ctx, title, text, "", imgPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(ctx, intent, title);
    }

    /** Shares the image at imgPath (through the media store) with the text. */
    public static void shareImageBySys(Context ctx, String title, String text, String subject, String imgPath) {
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), imgPath, title, subject);
        } catch (FileNotFoundException e) {
            DBTLogger.LogE(TAG, "shareImageBySys: " + e);
        }
        if (uri == null) {
            shareAppBySys(ctx, title, text, "");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(ctx, intent, title);
    }

    private static void startChooser(Context ctx, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }

    public static void onEvent(String eventId, String label) {
        StatisticUtils.onEvent(UserApp.curApp(), eventId, label, 1);
    }

    public static void onNewEvent(String eventId) {
        StatisticUtils.onNewEvent(eventId);
    }

    public static void onNewEvent(String eventId, int flag) {
        StatisticUtils.onNewEvent(eventId, new HashMap<String, Object>(), new int[]{flag});
    }

    public static void onNewEvent(String eventId, Map<String, String> params) {
        StatisticUtils.onNewEvent(eventId, new HashMap<String, Object>(params), null);
    }
}
