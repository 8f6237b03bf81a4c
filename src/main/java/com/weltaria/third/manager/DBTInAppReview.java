package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

/**
 * 应用内评价 on Google Play, reached by reflection from VALDARIXConfigure.goEvaluate. Play's in-app
 * review library is not served here, so the player rates on the app's Play page: the Play Store
 * app where it is installed, else the page in the browser.
 */
public class DBTInAppReview {

    public static void reviewToGooglePlay() {
        Activity top = UserApp.getTopAct();
        // With no activity on top the application context is used, and starting an activity from
        // it needs FLAG_ACTIVITY_NEW_TASK, added below.
        Context ctx = top != null ? top : UserAppHelper.curApp();
        String pkg = ctx.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.setPackage("com.android.vending");
        // When the Play Store app is absent no activity answers the market link, so the Play page
        // opens in the browser instead.
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
