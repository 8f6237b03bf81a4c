/*
 * Sets up the AppsFlyer attribution SDK for the app, then reports attribution results and in-app
 * events to AppsFlyer, Firebase and the internal statistics. The usual path is initSDK, which
 * gates on checkAFIMEI and then checkPadFilter, then initAF, which ends in startReport and sets
 * isAfReady. In delay mode the customer user id is held back until onEventOnLineTime finds enough
 * play time, or manualStartLogSession is called, and then sendAfEvents supplies it. Attribution
 * arrives in onConversionDataSuccess, which fills the af fields, decodes them, stores them in
 * shared preferences and sets Firebase user properties. Most event methods return early until
 * isAfReady is set; the single-argument and three-argument onEvent do not check it.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valdarix.common.DBTConstantReader;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.EventTimeTracker;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.wedobest.common.statistic.FirebaseHelper;
import com.wedobest.common.statistic.NDStatisticHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Passed to AppsFlyerLib.init in initAF as the conversion listener, so the SDK's attribution
 * callbacks arrive on this same object and write its af fields.
 */
public class AppsFlyerCommon implements AppsFlyerConversionListener {
	/**
	 * 是否已经初始化了AF
	 */
	protected boolean isInitedAf = false;
	/**
	 * AF是否ready
	 */
	private boolean isAfReady = false;
	/**
	 * 延迟是否结束
	 */
	private boolean isDelayDone = false;
	/**
	 * 是否设置延迟启动
	 */
	private boolean delayReport = false;
	/**
	 * 缺省的延迟时长(分钟)
	 */
	public static final int DEFAULT_DELAY_TIME=4;

	/**
	 * AF媒体来源
	 */
	protected String afMediaSource;
	/**
	 * 注册或者激活的活动名称
	 */
	protected String afCampaign;
	/**
	 * 渠道信息,安智，apk平台都于这个参数
	 */
	protected String afChannel;
	/**
	 * AF推广状态
	 */
	protected String afStatus;
	/**
	 * AFId
	 */
	protected String afId;
	/**
	 * 渠道信息,AppsFlyer渠道，主要用于应用宝平台
	 */
	protected String afSiteId;
	/**
	 * 是否为第一次打开的广告
	 */
	protected String afIsFirstLaunch;

	//广告集id
	protected String adSetId;
	//广告集名称
	protected String adSet;
	//广告id
	protected String afAdId;
	//广告名称
	protected String afAd;

	/**
	 * Key and IV shared by getBase64Encode and getBase64Decode, so text produced by one can be
	 * read back by the other.
	 */
	private final  String key = "AES_KEY_16_BYTES";
	private final  String iv = "0000000000000000";
	private static AppsFlyerCommon instance;
	private static final String TAG = "DBT-AppsFlyerManager";
	private static final String SP_DBT_AF_ERROR_IMEI_USER = "dbt_appsflyer_error_imei_user";//imei校验出错，用户group
	private Application application;
	/**
	 * A null value means the online switch has not been read yet; getAllowReport fills it on first
	 * use and keeps it for the life of the instance.
	 */
	Boolean isAllowReportState;
	/**
	 * Keeps the dbt_performance event to a single report per instance, even if the conversion
	 * callback fires more than once.
	 */
	private boolean alreadyReportAf = false;
	/**
	 * Stored values: 0 means not decided yet, 1 means the tablet is kept, 2 means it is filtered
	 * and AppsFlyer is not started.
	 */
	public static final String SP_DBT_AF_PAD_FILTERED = "dbt_appsflyer_pad_filtered";

	private static final Object LOCK = new Object();

	public AppsFlyerCommon(){
		isInitedAf = false;
		isDelayDone = false;
		isAfReady = false;
		delayReport = false;
	}

	/**
	 * Creates the shared instance on first call. The null check is repeated inside the
	 * synchronized block so that a thread that waited for the lock does not build a second
	 * instance.
	 */
	public static AppsFlyerCommon getInstance() {
		if (null == instance) {
			synchronized (LOCK.getClass()) {
				if (null == instance) {
					instance = new AppsFlyerCommon();
				}
			}
		}
		return instance;
	}
	/**
	 * 发送AF本SDK回调统计事件
	 */
	private void sendAfCallbackEvent(String type,String status,String eventName,String errorCode,String errorMsg) {
		// The type key is always set; the other keys are added only when non-empty. A non-numeric
		// error code such as "abc" is dropped after its stack trace is printed, and the event is
		// still sent.
		Map<String,Object> params = new HashMap<>();
		params.put("type",type);
		if(!TextUtils.isEmpty(status)){
			params.put("status",status);
		}
		if(!TextUtils.isEmpty(eventName)){
			params.put("name",eventName);
		}
		if(!TextUtils.isEmpty(errorCode)){
			try {
				int errorInt = Integer.parseInt(errorCode);
				params.put("errotype",errorInt);
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
		}

		if(!TextUtils.isEmpty(errorMsg)){
			// A 250-character message is cut to its first 198 characters; a message of exactly 200
			// is kept whole.
			if(errorMsg.length()>200){
				errorMsg = errorMsg.substring(0,198);
			}
			params.put("error_msg",errorMsg);
		}
		StatisticUtils.onNewEvent("af_callback", params,new int[]{1});
	}

	private SharedPreferencesUtil getSpUtil() {
		return SharedPreferencesUtil.getInstance();
	}

	/**
	 * For any channel whose name does not contain "google", the SDK's own IMEI and Android ID
	 * collection is switched off and values from DevicesUtils are passed in instead. OAID
	 * collection is enabled only above Android 9. A null channel skips all of this.
	 */
	protected void checkCollectIMEI() {
		String mChannel = ChannelUtil.instance().getAppChannel();

		if (mChannel != null && !mChannel.contains("google")) {
			AppsFlyerLib.getInstance().setCollectIMEI(false);
			AppsFlyerLib.getInstance().setCollectAndroidID(false);
			AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getIMEI());
			AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				AppsFlyerLib.getInstance().setCollectOaid(true);
			}
		}

	}

	/**
	 * The delay comes from the online param g_startAFDelayTime in minutes, defaulting to 4, and an
	 * unparsable value keeps that default. It is compared with the stored liveTime in seconds.
	 * Example: "2.5" gives 150 seconds, so a liveTime of 120 returns false and 150 returns true.
	 */
	protected boolean checkDelayDone() {
		double delaySecond = 0;
		double delayTime = DEFAULT_DELAY_TIME;//获取延迟统计时间，默认4分钟

		String mDelayTime = DBTOnlineConfigAgent.getConfigParams("g_startAFDelayTime");
		if(!TextUtils.isEmpty(mDelayTime)){
			try {
				delayTime = Double.valueOf(mDelayTime);
				logD("获取到在线参数配置的延时时长delayTime："+delayTime);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		delaySecond = delayTime*60;//变换成秒


		String liveTotalTime="0";
		boolean isDelayEnd = false;

		/** 统计游戏时长 */
		liveTotalTime = getSpUtil().getString(application, "liveTime", "0");

		// liveTime must hold a whole number of seconds, because this parse has no catch around it.
		int total = Integer.valueOf(liveTotalTime);

		if(total>=delaySecond){
			isDelayEnd = true;
		}

		log("延时时长（秒）："+delaySecond+",用户游戏时长（秒）："+liveTotalTime+"是否延时结束:"+isDelayEnd);
		return isDelayEnd;
	}

	/**
	 * Non-tablets always pass. On a tablet's first check, a random draw of 60 or less keeps the
	 * device and a higher draw filters it. The result is persisted, so later launches get the same
	 * verdict without drawing again.
	 */
	protected boolean checkPadFilter(){
		if(isTabletDevice(UserApp.curApp())){
			int padInt = getSpUtil().getInt(application, SP_DBT_AF_PAD_FILTERED,0);
			if (padInt == 0){
				int random = CommonUtil.getRandom(1,100);
				logD("平板用户-随机过滤用户随机数:"+random);
				if (random<=60){
					padInt = 1;
				}else{
					padInt = 2;
				}
				getSpUtil().setInt(application,SP_DBT_AF_PAD_FILTERED,padInt);
			}

			if (padInt == 2){
				logD("平板用户-被过滤了");
				return false;
			}else{
				logD("平板用户-不被过滤");
			}
		}
		return true;
	}

	/**
	 * Passes without checking the IMEI when AppLocation is 1, on Android 10 or later, or when the
	 * target SDK is 23 or higher. Otherwise the first call classifies the device: a valid IMEI
	 * gives 1, and an invalid one draws 1 to 100, where 40 or less gives 1 and higher gives 2. The
	 * stored value 2 blocks initialization on every later launch.
	 */
	protected boolean checkAFIMEI() {
		int appLocation = ContantReader.getAdsContantValueInt("AppLocation",0);
		if(appLocation==1){
			logD("国外App不检查imei");
			return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			logD("Andriod高于10系统，不需要过滤IMEI");
			return true;
		} else {
			try {
				int targetSdkVersion = UserAppHelper.curApp().getApplicationInfo().targetSdkVersion;
				if (targetSdkVersion >= Build.VERSION_CODES.M){
					logD("TargetSDK 大于23 不需要过滤IMEI");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int imeiUser = getSpUtil().getInt(application, SP_DBT_AF_ERROR_IMEI_USER, 0);
		if (imeiUser == 0) {
			String imei = DevicesUtils.getIMEI();
			if (!CommonUtil.checkIMEI(imei)) {
				int random = CommonUtil.getRandom(1, 100);
				if (random <= 40) {
					imeiUser = 1;
				} else {
					imeiUser = 2;
				}
				getSpUtil().setInt(application, SP_DBT_AF_ERROR_IMEI_USER, imeiUser);
				logD("imei is error:" + imei+", random = "+random);
			}else{
				imeiUser = 1;
				getSpUtil().setInt(application, SP_DBT_AF_ERROR_IMEI_USER, imeiUser);
			}
		}

		if (imeiUser == 2) {
			logD("IMEI号校验失败,不初始化AF");
			return false;
		}
		return true;
	}

	/**
	 * Starts the timer that onConversionDataSuccess later reads to report init-to-callback
	 * duration. The app id comes from getBase64Decode unless the app is SDK-type and has an
	 * appsflyerId constant configured. The SDK must be initialized before the collection and log
	 * settings are applied, and startReport runs last.
	 */
	protected void initAF(Application application) {
		logD("开始AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
		EventTimeTracker.getInstance().setTrackTime("dbt_performance_AF_INIT_TIME",System.currentTimeMillis());
		String appsflyerId = getBase64Decode("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
		if(AppType.SDK.equals(UserAppHelper.getAppType())&&DBTConstantReader.getValue("appsflyerId")!=null){
			appsflyerId = DBTConstantReader.getValue("appsflyerId");
			logD("修改了appsflyerId，具体id见配置文件");
		}
		AppsFlyerLib.getInstance().init(appsflyerId, this, application);
		checkCollectIMEI();
		boolean isDebug = UserApp.isDebugVersion()||DBTLogger.isShowLog();
		if(isDebug){
			logD("AppsFlyer设置debug模式");
			AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
			AppsFlyerLib.getInstance().setDebugLog(true);
		}
		// In delay mode the SDK is told to wait for a customer user id, which sendAfEvents later
		// supplies. Otherwise the id is set now.
		if(delayReport){
			AppsFlyerLib.getInstance().waitForCustomerUserId(true);
		}else{
			String uid = null;
			if(AppType.SDK.equals(UserAppHelper.getAppType())){
				uid = UnionIdUtils.getDbtId(UserAppHelper.curApp());
			}else{
				uid = UserAppHelper.getUmengAppKey();
			}
			// The id joins the device id and the uid with a pipe, e.g. device "d1" and uid "u1"
			// give "d1|u1". sendAfEvents builds the same format.
			AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId() + "|" + uid);
		}


		AppsFlyerEvent.onEventTTRegisterToAFByInit(UserApp.curApp());


		// Set before startReport so that a repeat call to initSDK returns early.
		isInitedAf = true;

		startReport();
	}

	/**
	 * The only place that stores application, which getSpUtil calls and startReport need, so
	 * initSDK must run before them. If either check fails, isInitedAf stays false and a later call
	 * re-runs the checks, whose persisted results make the same answer repeat.
	 */
	protected void initSDK(Application application,boolean isDelayReport)
	{
		if(isInitedAf){
			log("已经初始化AF直接返回");
			return;
		}
		this.delayReport = isDelayReport;
		this.application = application;

		logD("AppsFlyer初始化,是否延时:" + delayReport);
		// The checks short-circuit, so the tablet draw only happens on devices that passed the
		// IMEI check.
		if(checkAFIMEI() && checkPadFilter()){
			initAF(application);
		}
	}

	/**
	 * 主动触发AF开始启动
	 */
	public void manualStartLogSession(){
		// Acts only in delay mode before the delay has ended. Setting isDelayDone afterwards stops
		// onEventOnLineTime from calling sendAfEvents a second time.
		if(delayReport&&!isDelayDone){
			sendAfEvents();
			isDelayDone = true;
			log("主动触发延时结束....");
		}else{
			log("主动触发延时结束失败...delayReport.>"+delayReport+"<....isDelayDone>"+isDelayDone);
		}
	}

	private void startReport() {
		// The result of the start request is reported as a track_init success or fail event.
		AppsFlyerLib.getInstance().start(application, null, new AppsFlyerRequestListener() {
			@Override
			public void onError(int errCode, String errorDesc) {
				sendAfCallbackEvent("track_init", "fail", null, ""+errCode, errorDesc);
			}

			@Override
			public void onSuccess() {
				sendAfCallbackEvent("track_init", "success", null, null, null);
			}
		});

		// Set as soon as start is requested, not on onSuccess, so events are allowed even when the
		// start later fails.
		isAfReady = true;
	}

	/**
	 * 发送Af序列事件
	 */
	private void sendAfEvents(){
		// The uid is the dbt id for SDK-type apps and the Umeng key otherwise.
		// setCustomerIdAndLogSession supplies the id and releases the wait set by
		// waitForCustomerUserId in initAF.
		String uid = null;
		if(AppType.SDK.equals(UserAppHelper.getAppType())){
			uid = UnionIdUtils.getDbtId(UserAppHelper.curApp());
		}else{
			uid = UserAppHelper.getUmengAppKey();
		}

		AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getDeviceId() + "|" + uid,application);
	}

	@Override
	public void onConversionDataSuccess(Map<String, Object> conversionData) {
		// Only the listed keys with non-null values are copied; other keys are ignored, and a key
		// that is missing leaves the field with its earlier value.
		logD("onInstallConversionDataLoaded:  "+conversionData);
		for(String attrName : conversionData.keySet())
		{
			if(conversionData.get(attrName)!=null){
				if("media_source".equals(attrName)) afMediaSource= conversionData.get(attrName).toString();
				else if("campaign".equals(attrName)) afCampaign=conversionData.get(attrName).toString();
				else if("af_siteid".equals(attrName)) afSiteId=conversionData.get(attrName).toString();
				else if("is_first_launch".equals(attrName)) afIsFirstLaunch=conversionData.get(attrName).toString();
				else if("af_status".equals(attrName)) afStatus=conversionData.get(attrName).toString();
				else if("af_channel".equals(attrName)) afChannel=conversionData.get(attrName).toString();
				else if("adset".equals(attrName)) adSet=conversionData.get(attrName).toString();
				else if("adset_id".equals(attrName)) adSetId=conversionData.get(attrName).toString();
				else if("af_ad".equals(attrName)) afAd=conversionData.get(attrName).toString();
				else if("af_ad_id".equals(attrName)) afAdId=conversionData.get(attrName).toString();
			}
		}
		// Decoding runs before storage, so preferences and Firebase receive decoded text, e.g.
		// "my%20camp" becomes "my camp". The adset and ad fields are not decoded.
		decodeAfData();

		//记录google统计数据
		onEventGoogleWords(application, afMediaSource, afChannel);


		getSpUtil().setString(application, "AF_MEDIA_SOURCE", afMediaSource);
		getSpUtil().setString(application, "AF_CAMPAIGN", afCampaign);
		// getAppsFlyerId asks the SDK for the UID and caches it in afId.
		getSpUtil().setString(application, "APPSFLY_ID", getAppsFlyerId());
		getSpUtil().setString(application, "AF_SITE_ID", afSiteId);
		getSpUtil().setString(application, "AF_STATUS", afStatus);
		getSpUtil().setString(application, "AF_ADSET", adSet);
		getSpUtil().setString(application, "AF_AD", afAd);
		getSpUtil().setString(application, "AF_ADSET_ID", adSetId);
		getSpUtil().setString(application, "AF_AD_ID", afAdId);
		
		setUserProperty(afStatus,afMediaSource,afCampaign,afSiteId);

		if(!alreadyReportAf){
			logD("结束AF性能事件【dbt_performance_AF_INIT_TIME】时间统计");
			Long mEventDuration = EventTimeTracker.getInstance().getNowTimeDiffFromEvent("dbt_performance_AF_INIT_TIME");
			// A null duration skips the event, but the flag below is still set, so no later
			// attempt is made.
			if (mEventDuration != null) {
				Map<String,Object> params = new HashMap<>();
				params.put("name", "af_callback");
				params.put("_duration_ms",mEventDuration);
				StatisticUtils.onNewEvent("dbt_performance", params, new int[]{0});
			}
			alreadyReportAf = true;
		}else{
			logD("已经上报AF性能事件，单次启动只上报一次");
		}
	}

	@Override
	public void onAttributionFailure(String errorMessage) {
		// This callback and the two failure callbacks below only log; they change no fields.
		logD("onAttributionFailure:  "+errorMessage);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> attributionData) {
		logD("onAppOpenAttribution:  "+attributionData);
	}

	@Override
	public void onConversionDataFail(String error) {
		logD("onInstallConversionFailure:  "+error);
	}

	/**
	 * Counts LARGE and XLARGE screen-size classes as tablets; SMALL and NORMAL screens return
	 * false.
	 */
	private boolean isTabletDevice(Context activityContext) {
		// large及以上屏幕尺寸视为平板
		boolean large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		if (large) {
			return true;
		}
		return false;
	}

	/**
	 * 启动日志记录
	 */
	protected static void logD(String msg){
		Log.d(TAG, msg);
	}

	/**
	 * 启动日志记录
	 */
	protected static void logFB(String msg){
		// Logs under its own tag, separate from TAG, so these lines are filtered apart from the
		// other AppsFlyer logs.
		Log.d("DBT-Friebase", msg);
	}

	/**
	 * 自定义日志
	 */
	protected static void log(String msg) {
		// Only forwards to logD, so both write under TAG.
		logD(msg);
	}

	/**
	 * 获取AppsFlyer的UID
	 * @return
	 */
	private String getAppsFlyerId() {
		// Caches the first non-empty UID; an empty answer is asked for again on the next call.
		if (TextUtils.isEmpty(afId)) {
			afId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
			log("af_id:" + this.afId);
		}
		return afId;
	}

	private boolean getAllowReport() {
		// Reads report_af_event_state once. Any non-zero integer enables the callback reports,
		// while 0 or a value that falls back to the default 0 disables them.
		if(isAllowReportState==null){
			isAllowReportState = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("report_af_event_state"),0)!=0;
		}
		return isAllowReportState;
	}
	public void onEvent(Context ctx, String event) {
		Map<String, Object> params = new HashMap<>();
		// Every event sent through this overload carries up=1.
		params.put("up", 1);

		this.onEvent(ctx,event,params);
	}

	/**
	 * Skipped until isAfReady. Each launch day has its own preference key storing "true" as text.
	 * Only days 1 to 7 report: day 3, for example, sends "day_3_start" to AppsFlyer and Firebase
	 * plus the day-3 register event. Day 8 or later is logged and never marked, so it is checked
	 * again on each call.
	 */
	protected void onEventNextDayStart(Context ctx){
		if(!isAfReady){
			log("AF延迟没有结束onEventNextDayStart直接return");
			return;
		}
		int launcherDays = AppLuncherDayUtil.getInstance().getLauncherDays(ctx);
		//判断日留存是否已经上报
		String key = String.format(Locale.ENGLISH,"appsflyer_%d_day_start_key",launcherDays);
		boolean isDayRepor = TypeUtil.ObjectToBoolean(getSpUtil().getString(application, key,String.valueOf(false)));
		if (!isDayRepor)
		{
			//定义上报规则
			if(launcherDays>=1&&launcherDays<=7){
				String eventName = String.format(Locale.ENGLISH,"day_%d_start",launcherDays);
				onEvent(ctx, eventName);

				//Firebase日留存
				Bundle bundle = new Bundle();
				FirebaseManager fm = DBTClient.getManager(FirebaseManager.class);
				fm.onEventBundle(eventName, bundle);

				//检查是否需要发送注册事件给AF平台
				if(launcherDays== 2){
					AppsFlyerEvent.onEventTTRegisterToAFByDay2(UserApp.curApp());
				}else if(launcherDays == 3){
					AppsFlyerEvent.onEventTTRegisterToAFByDay3(UserApp.curApp());
				}

				// The flag is written only after the events are sent, so a second call on the same
				// day finds it and skips.
				getSpUtil().setString(application, key, String.valueOf(true));
			}else{
				logD(String.format(Locale.ENGLISH,"第%d天打开，不用上报",launcherDays));
			}
		}
		else{
			logD(String.format(Locale.ENGLISH,"%d日留存已经上报",launcherDays));
		}

	}

	/**
	 * An event fires when the interval from time minus numDetail, exclusive, up to time,
	 * inclusive, contains 600 or 2400. Example: numDetail 60 and time 630 give 570 < 600 ≤ 630, so
	 * it fires once. At the next time, 690, 630 is not below 600, so it does not repeat.
	 */
	protected void onEventOnLineTime(Long time,int numDetail){
		logD("AF获取用户时长："+time);
		//游戏时长10分钟、40分钟事件
		if(600L > time - numDetail && 600L <= time){
			if(isAfReady){
				logD("游戏时长到10分钟尝试上报tt_register事件");
				AppsFlyerEvent.onEventTTRegisterToAFByTime10(UserApp.curApp());
			}
		}
		if(2400L > time - numDetail && 2400L <= time){
			if(isAfReady){
				logD("游戏时长到40分钟尝试上报tt_register事件");
				AppsFlyerEvent.onEventTTRegisterToAFByTime40(UserApp.curApp());
			}
		}

		// Each call re-checks the delay; once it has ended, sendAfEvents runs one time and no
		// later call checks again.
		if(delayReport&&!isDelayDone){
			//延时结果
			isDelayDone = checkDelayDone();
			if(isDelayDone){
				logD("延时上报结束");
				sendAfEvents();
			}
		}
	}

	/**
	 * 时间统计事件
	 * @param appLevel 事件级别
	 */
	protected void onEventOnLineTimeNum(int appLevel){
		// Sends af_level_achieved with af_level, then a time_level_N event, e.g. "time_level_5"
		// for level 5, to both AppsFlyer (with up=1) and Firebase.
		if(!isAfReady){
			log("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
			return;
		}
		Context ctx = UserApp.curApp();
		Map<String, Object> param = new HashMap<>();
		param.put("af_level", appLevel);
		this.onEvent(ctx,"af_level_achieved",param);
		//替换原计时统计
		String appsflyerName = "time_level_" + appLevel;
		this.onEvent(ctx,appsflyerName);

		Bundle bundle = new Bundle();
		FirebaseManager fm = DBTClient.getManager(FirebaseManager.class);
		fm.onEventBundle(appsflyerName, bundle);

		log("上报给AF服务器时长事件级："+appLevel);
	}

	/**
	 * Skipped before isAfReady and for Google channels. The proportion comes from the online
	 * revenue_proportion param, then the ads constant, then 0.7 when the constant is absent or
	 * unparsable. An online value of exactly -1 counts as absent. Example: revenue 10 with 0.7
	 * sends af_revenue 7.0.
	 */
	protected void onEventRevenue(Context ctx,Float revenue,String contentType, String contentId, String currency) {
		if(!isAfReady){
			log("AF延迟没有结束onEventRevenueProtected直接return");
			return;
		}
		String mChannel = ChannelUtil.instance().getAppChannel();
		if (!TextUtils.isEmpty(mChannel) && mChannel.contains("google")){
            DBTLogger.LogD(TAG, "google play not report af event");
			return;
		}

		float proportion = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("revenue_proportion"),-1);
		if(proportion==-1){
			String proportionStr = AdsContantReader.getAdsContantValueString("revenue_proportion", null);
			if(proportionStr!=null){
				try{
					proportion = Float.parseFloat(proportionStr);
				}catch(NumberFormatException e){
					proportion = 0.7f;
				}
			}else{
				proportion = 0.7f;
			}
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", revenue * proportion);
		eventValue.put("af_content_type", contentType);
		eventValue.put("af_content_id", contentId);
		eventValue.put("af_currency", currency);

		this.onEvent(ctx,"in_app_purchase",eventValue);

		logD("Appsflyer触发了收入统计contentId/amount/proportion/currency/："+ contentId + "," + revenue + ","+proportion+","+ currency+";");
	}

	/**
	 * 信息上报事件
	 * @param eventName
	 * @param params
	 */
	public void onEvent(Context ctx,final String eventName, Map<String, Object> params){
		// A null context drops the event. The listener sends the send_event callback statistic
		// only when getAllowReport is true.
		if(ctx==null){
			log("AF事件上报,ctx为空");
			return;
		}
		AppsFlyerLib.getInstance().logEvent(ctx, eventName, params, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				if(getAllowReport()) sendAfCallbackEvent("send_event", "success", eventName, null, null);
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				if(getAllowReport()) sendAfCallbackEvent("send_event", "fail", eventName, ""+errorCode, errorMsg);

			}
		});
		log("AF事件上报："+eventName+ (params!=null?",param"+params.toString():""));
	}

	/**
	 * Each field is decoded on its own; if one fails, it keeps its raw value and the rest are
	 * still decoded.
	 */
	private void decodeAfData(){
		if(!TextUtils.isEmpty(afMediaSource)){
			try {
				afMediaSource = URLDecoder.decode(afMediaSource,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(afCampaign)){
			try {
				afCampaign = URLDecoder.decode(afCampaign,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(afSiteId)){
			try {
				afSiteId = URLDecoder.decode(afSiteId,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(afIsFirstLaunch)){
			try {
				afIsFirstLaunch = URLDecoder.decode(afIsFirstLaunch,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(afStatus)){
			try {
				afStatus = URLDecoder.decode(afStatus,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(afChannel)){
			try {
				afChannel = URLDecoder.decode(afChannel,"utf-8");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Applies only when the media source contains googleadwords_int and the channel is non-empty.
	 * An event named after the channel is sent once per channel, tracked under the key
	 * "Appsflyer_Google_" plus the channel, e.g. "Appsflyer_Google_c1".
	 */
	private void onEventGoogleWords(Context ctx,String afMediaSource, String channel) {
		// google统计，每个渠道只上报一次
		if (afMediaSource != null && channel != null && afMediaSource.contains("googleadwords_int") && !TextUtils.isEmpty(channel)) {

			String prefKey = "Appsflyer_Google_" + channel;
			if (getSpUtil().getBoolean(application, prefKey, false)) {
			} else {
				onEvent(ctx, channel);
				getSpUtil().setBoolean(application, prefKey, true);
			}
		}
	}

	/**
	 * af_ids_compose uses the id, campaign and media values from UnionIdUtils rather than the
	 * parameters, and is sent only when the id is non-empty. The Firebase user property is
	 * "Originals" for a status containing "Organic", "Purchasers" for any other non-empty status,
	 * and "Unknow" when the status is empty.
	 */
	private void setUserProperty(String afStatus,String afMediaSource,String afCampaign,String afSiteId) {
		logD("开始上报AF初始化信息到新事件统计");
		String afIds = UnionIdUtils.getAppsflyerId(application);
		String media = UnionIdUtils.getAppsflyerMedia(application);
		String campaign = UnionIdUtils.getAppsflyerCamp(application);
		if(!TextUtils.isEmpty(afIds)){
			NDStatisticHelper.notifyIdFetchedAndUploadIfNecessary("af_ids_compose",afIds+campaign+media,StatisticUtils.FLAG_SYNC_AF);
		}

		logD("开始上报AF初始化信息到Firebase");
		if(!TextUtils.isEmpty(afStatus)){
			if(afStatus.contains("Organic")){
				FirebaseHelper.setUserProperty("user", "Originals");
			}else{
				FirebaseHelper.setUserProperty("user", "Purchasers");
			}
		}
		else{
			FirebaseHelper.setUserProperty("user", "Unknow");
		}

		//自定义收入相关
		StringBuilder stringBuilder = new StringBuilder();//推广类型
		// Non-empty parts are joined with "_". Media "fb", an empty campaign and site "s1" give
		// "fb_s1"; all parts empty gives an empty property.
		if(!TextUtils.isEmpty(afMediaSource)){
			stringBuilder.append(afMediaSource);
		}
		if(!TextUtils.isEmpty(afCampaign)){
			if(!TextUtils.isEmpty(stringBuilder.toString())){
				stringBuilder.append("_");
			}
			stringBuilder.append(afCampaign);
		}
		if(!TextUtils.isEmpty(afSiteId)){
			if(!TextUtils.isEmpty(stringBuilder.toString())){
				stringBuilder.append("_");
			}
			stringBuilder.append(afSiteId);
		}

		FirebaseHelper.setUserProperty("tuiguang", stringBuilder.toString());
	}

	/**
	 * AES-encrypts the text and then reverses the result; any exception returns an empty string.
	 */
	public String getBase64Encode(String base64){
		String encryptStr = "";
		try {
			String str = AESCrypt.encrypt(base64, key, iv);
			encryptStr = CommonUtil.getReverseString(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptStr;
	}
	public String getBase64Decode(String base64){
		String decodeStr = "";
		try {
			// Reverses the input before decrypting, undoing getBase64Encode's steps in the
			// opposite order.
			String data = CommonUtil.getReverseString(base64);
			decodeStr = new String(AESCrypt.decrypt(data, key, iv));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  decodeStr;
	}
}
