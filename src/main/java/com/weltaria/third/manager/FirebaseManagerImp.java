/*
 * Sends analytics events to Firebase Analytics through the FirebaseManager interface. init gets
 * the FirebaseAnalytics instance from the application context. onEventBundle then logs each named
 * event with its bundle, and a debug line is written for each call.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.utils.DBTLogger;

public class FirebaseManagerImp implements FirebaseManager {

	private static final String TAG = "DBT-Friebase";

	/**
	 * Set by init; events before it are dropped.
	 */
	private FirebaseAnalytics firebaseAnalytics;

	@Override
	public void init(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
		DBTLogger.LogD(TAG, "初始化Firebase");
	}

	@Override
	public void onEventBundle(String eventName, Bundle bundle) {
		if (firebaseAnalytics == null) {
			DBTLogger.LogD(TAG, "Firebase没有初始化,事件不上报:" + eventName);
			return;
		}
		firebaseAnalytics.logEvent(eventName, bundle);
		DBTLogger.LogD(TAG, "onEventBundle=" + eventName + "," + bundle);
	}
}
