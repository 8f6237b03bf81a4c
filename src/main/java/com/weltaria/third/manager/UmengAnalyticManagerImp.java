/*
 * Connects the UmengAnalyticManager interface to calls on classes c, b, a and d_2. Two initSDK
 * variants set those classes up and raise a static isInitialized flag. Every forwarding method
 * (events, pages, levels, purchases, errors and lifecycle) checks that flag first and returns
 * silently if it is not set. The context-and-pool variant first asks limitUmengSDKInit, which
 * combines GDPRManager location with PrivacyHelper consent, and skips setup when that answers
 * true.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.UnionIdUtils;

import g.h.a.c;
import g.h.a.g.b;
import g.h.c.a;
import g.h.c.n.d_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class UmengAnalyticManagerImp implements UmengAnalyticManager {

	private static final String TAG = "DBT-UmengAnalyticManager";
	/**
	 * Static, so it is shared by all instances. It stays false until an initSDK call completes its
	 * setup, and nothing here resets it to false.
	 */
	private static boolean isInitialized = false;
	/**
	 * Public and mutable. Only initSDKInGameAct sets it, and onPause and onResume read it.
	 */
	public static boolean USE_GAME_STATIC = false;
	
	private boolean checkInitialized(){
		return isInitialized;
	}

	@Override
	public void setDebugMode(boolean set) {
		
	}
	
	
	@Override
	public void initSDK(Context context, String umengId, String channel) {
		// Both values must be non-empty. If either is null or "", no setup runs and isInitialized
		// keeps whatever value it already had.
		if(! TextUtils.isEmpty(umengId) && ! TextUtils.isEmpty(channel)){
			d_2.w(context.getApplicationContext() , channel);
			a.p(false);
			a.m(true);
			a.f(context.getApplicationContext() , umengId, channel, 1, null);
			UserApp.LogD(TAG, "初始化Umeng,umengId:" + umengId + ", channel:" +channel);
			c.k(c.b.MANUAL);
			// Set only after every setup call has returned, so an exception thrown by any of them
			// leaves the flag unchanged.
			isInitialized = true;
		}else{
			UserApp.LogD(TAG, "初始化Umeng,umengId/channel：无效没有成功初始化");
		}
	}
	
	@Override
	public void initSDK(Context context, ExecutorService threadPool) {
		// A true result blocks setup entirely. For example, a user in the EEA who gave consent
		// still gets true here.
		if (limitUmengSDKInit()) {
			logD("欧盟地区，用户拒接GDPR协议，或者隐私不同意收集，不初始化友盟");
			return;
		}
		// 渠道为空时取默认友盟渠道
		String channel = d_2.i(context.getApplicationContext());
		if(TextUtils.isEmpty(channel)){
			channel = ChannelUtil.instance().getUmengChannel();
		}
		// Both flags come from DBTLogger.isShowLog(), and a.m gets the opposite value; the umengId
		// overload passes a fixed false and true instead.
		a.p(DBTLogger.isShowLog());
		d_2.w(context.getApplicationContext() , channel);
		a.m(! DBTLogger.isShowLog());
		// Passes null where the other overload passes umengId. The key logged below comes from
		// UnionIdUtils and is only logged, never passed to a.f.
		a.f(context.getApplicationContext() , null, channel, 1, null);
		c.k(c.b.MANUAL);
		
		logD("初始化友盟,Appid：" +UnionIdUtils.getDBTUmengKey(context)+",channel:" +channel);
		isInitialized = true;
	}
	
	/**
	 *  位于欧盟或未知地区，或者未同意隐私收集时，不初始化友盟
	 * @return
	 */
	public boolean limitUmengSDKInit() {
		// 是否位于欧盟或未知地区
		boolean locationInEeaOrUnknown = DBTClient.getManager(GDPRManager.class).locationInEeaOrUnknown();

		// 是否同意相关信息收集与错误上报  true： 同意   false: 拒绝
		boolean isAllowCollectUserInfoNorLogError = PrivacyHelper.isAllowCollectUserInfoNorLogError();

		// Either condition alone is enough to block. Only a user outside the EEA who allows
		// collection gets false, which lets initialization proceed.
		return locationInEeaOrUnknown || !isAllowCollectUserInfoNorLogError;
	}

	@Override
	public void onPause(Activity activity) {
		if(! checkInitialized()){
			return;
		}
		if(USE_GAME_STATIC){
			c.h(activity);
		}else{
			c.h(activity);
		}
		logD( (activity != null ? activity.getClass().getSimpleName() : "") + " onPause");
	}

	@Override
	public void initSDKInGameAct(Activity activity) {
		if (!checkInitialized()) {
			return;
		}
		// The flag is raised only after a successful init. Calling this earlier leaves
		// USE_GAME_STATIC false.
		b.q(activity);
		USE_GAME_STATIC = true;
	}

	@Override
	public void setSessionContinueMillis(long continueMillis) {
		if(! checkInitialized()){
			return;
		}
		
		c.l(continueMillis);
	}

	@Override
	public void onAppEnterForeground(Context context) {
		
	}

	@Override
	public void onAppEnterBackground(Context context) {
		
	}

	@Override
	public void onEvent(Context context, String event_id) {
		if (!checkInitialized()) {
			return;
		}
		logD("onEvent=" + event_id);
		c.a(context, event_id);
	}

	@Override
	public void onEvent(Context context, String event_id, String label) {
		if(! checkInitialized()){
			return;
		}
		logD("onEvent=" + event_id + "," + label);
		c.b(context, event_id, label);
	}

	@Override
	public void onEvent(Context context, String event_id, HashMap<String, Object> params) {
		if(! checkInitialized()){
			return;
		}
		params = checkAndFilterBoolValue(params);
		c.c(context, event_id, params);
		// Logged after sending, so the log shows the filtered params, with Booleans already turned
		// into strings.
		logD("onEvent=" + event_id + (params != null ? ",param" + params.toString() : ""));
	}

	@Override
	public void onEvent(Context context, String event_id, int counter) {
		if(! checkInitialized()){
			return;
		}

		// The repeated calls run on the shared pool, so this method returns before they finish and
		// the log line may appear first. A counter of 3 gives three c.a calls; 0 or a negative
		// value gives none.
		UserApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < counter; i++) {
					c.a(context,event_id);
				}
			}
		});

		logD("onEventDuration=" + event_id + ", count:" +counter);
	}

	@Override
	public void onEvent(Context context, String event_id, String label, int counter) {
		if(! checkInitialized()){
			return;
		}

		UserApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < counter; i++) {
					c.b(context,event_id,label);
				}
			}
		});
    	
		logD("onEventDuration=" + event_id + "," + label + ", count:" +counter);
	}

	@Override
	public void onEventDuration(Context context, String event_id, String label, int duration_time) {
		if(! checkInitialized()){
			return;
		}
		// Builds a fresh map holding the id and label (a null label is stored as a null value) and
		// sends it with the duration.
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("event_id", event_id);
		kvs.put("label", label);
		
		c.d(context, event_id, kvs, duration_time);
    	
		logD("onEventDuration=" + event_id + "," + label + ", time:" + duration_time);
	}

	@Override
	public void onEventDuration(Context context, String event_id, int duration_time) {
		if(! checkInitialized()){
			return;
		}
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("event_id", event_id);
		
		c.d(context, event_id, kvs, duration_time);
		logD("onEventDuration=" + event_id + ", time:" + duration_time);
	}

	@Override
	public void onEventValue(Context context, String event_id, HashMap<String, String> params_kv, int duration_time) {
		if(! checkInitialized()){
			return;
		}
		// The caller's map is forwarded unchanged; its values are already Strings, so no Boolean
		// filtering applies.
		c.d(context, event_id, params_kv, duration_time);
	}

	@Override
	public void onPageStart(String pageName) {
		if(! checkInitialized()){
			return;
		}
		c.g(pageName);
	}

	@Override
	public void onPageEnd(String pageName) {
		if(! checkInitialized()){
			return;
		}
		c.f(pageName);
	}

	@Override
	public void onResume(Activity activity) {
		if(! checkInitialized()){
			return;
		}
		if(USE_GAME_STATIC){
			c.i(activity);
		}else{
			c.i(activity);
		}
		logD( (activity != null ? activity.getClass().getSimpleName() : "")  + " onResume");
	}

	@Override
	public void onLevelStart(String level) {
		if(! checkInitialized()){
			return;
		}
		b.r(level);
		
	}

	@Override
	public void onLevelFinish(String level) {
		if(! checkInitialized()){
			return;
		}
		b.p(level);
		
	}

	@Override
	public void onLevelFail(String level) {
		if(! checkInitialized()){
			return;
		}
		b.o(level);
		
	}

	@Override
	public void onBuyItem(String item, int amount, double price) {
		if(! checkInitialized()){
			return;
		}
		b.n(item, amount, price);
		
	}

	@Override
	public void reportError(Context context, String error) {
		if(! checkInitialized()){
			return;
		}
		c.j(context, error);
	}

	@Override
	public void onKillProcess(Context context) {
		if(! checkInitialized()){
			return;
		}
		c.e(context);
	}

	/**
	 * Goes through DBTLogger, whereas the umengId overload of initSDK logs through UserApp.LogD.
	 */
	private static void logD(String msg){
		DBTLogger.LogD(TAG, msg);
	}

	/**
	 * 将参数中的 bool 值转换成 “true” 与 “false” 字符串
	 *
	 * @param params
	 * @return
	 */
	@Override
	public HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> params) {

		Set<String> keys = params.keySet();
		// Calling put on a key that already exists only replaces its value and is not a structural
		// change, so iterating keySet here does not throw ConcurrentModificationException. For
		// example, {"vip": true, "lv": 3} becomes {"vip": "true", "lv": 3}.
		for (String key : keys) {
			Object oldValue = params.get(key);
			if (oldValue instanceof Boolean) {
				boolean oldBoolValue = (boolean) oldValue;
				params.put(key, oldBoolValue ? "true" : "false");
			}
		}

		// Returns the same map instance, which has been changed in place, so the caller's map is
		// altered too.
		return params;
	}
}
