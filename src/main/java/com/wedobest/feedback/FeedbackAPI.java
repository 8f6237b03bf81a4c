package com.wedobest.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.R;
import com.weltaria.common.utils.PreVersionHelper;

/**
 * 用户反馈: opens the feedback page, FeedBackAct (FeedBackActNew where the setting
 * useAppCommonInfoPage picks the common info pages, as PrivacyHelper does) with the feedback form
 * of the ServerUrl server. The page is named by its class name.
 */
public class FeedbackAPI {

    public static void showFeedback(Context ctx) {
        Intent intent = new Intent();
        intent.setClassName(ctx, PreVersionHelper.getUseAppCommonInfoPage()
                ? "com.wedobest.feedback.v2.FeedBackActNew" : "com.wedobest.feedback.FeedBackAct");
        intent.putExtra("onlineUrl", ConstantReader.getAdsContantValueString("ServerUrl", "") + "/feedback/index.html");
        intent.putExtra("offlineUrl", "");
        intent.putExtra("title", ctx.getString(R.string.feedback_title));
        intent.putExtra("alwaysOnlineMode", true);
        intent.putExtra("isPrivacyPage", false);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
