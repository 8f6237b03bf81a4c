package com.wedobest.feedback.v2;

import com.wedobest.feedback.FeedBackAct;

/**
 * The page of the app-common info style (useAppCommonInfoPage): the same page and extras as
 * FeedBackAct.
 */
public class FeedBackActNew extends FeedBackAct {
}
