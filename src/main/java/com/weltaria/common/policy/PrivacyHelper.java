/*
 * Sends users to privacy-policy and terms-of-service pages, and answers whether user data may be
 * collected and whether policy pages should be offered. The goto entry points pick one of three
 * targets: an external app through openOutAct, a feedback-style activity for domestic non-SDK
 * apps, or InAppWebViewAct, where an online-config URL wins over a language-matched asset page.
 * Consent is cached in the static alreadyAgree flag. It is filled either from the AppLocation
 * constant or from PrivacyV2Manager/PrivacyManager. Background state arrives through
 * setAppEnterBackgroundState and is read by getOccasionLimitation. All state is static and shared
 * across the process.
 */
package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.valdarix.api.act.InAppWebViewAct;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.FilesUtil;
import com.weltaria.common.utils.LocaleUtils;
import com.weltaria.common.utils.LocationUtils;
import com.weltaria.common.utils.PreVersionHelper;
import com.weltaria.common.utils.ToastUtils;
import com.weltaria.common.utils.TypeUtil;
import com.wedobest.feedback.FeedBackAct;
import com.wedobest.feedback.v2.FeedBackActNew;

import java.util.Locale;

public class PrivacyHelper {

	private static final String TAG = "DBT-PrivacyHelper";

	private static SharedPreferences mSharedPreferences = null;
	
	/**
	 * Process-wide consent cache that stays true once set. The only write of false is in
	 * getAlreadyAgree, which runs only while this flag is still false.
	 */
	private static boolean alreadyAgree = false;

	/**
	 * Starts true, so getOccasionLimitation reports no limit until
	 * setAppEnterBackgroundState(true) is called.
	 */
	private static boolean appActiveState = true;

	@JavascriptInterface
	public static void gotoPrivacyPolicyStatic(Activity ctx) {
		// With NeedOpenOutWebUrl set, the page opens in an external app. The online-config URL
		// wins, and the OnlinePrivacyPolicyUrl constant is the fallback. The return below skips
		// every in-app branch.
		if (ConstantReader.getAdsContantValueBool("NeedOpenOutWebUrl",false))
		{
			String privacyURL = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
			if (TextUtils.isEmpty(privacyURL)) {
				privacyURL = ConstantReader.getAdsContantValueString("OnlinePrivacyPolicyUrl","");
			}
			openOutAct(privacyURL);
			return;
		}
		/**
		 * 国内应用且不是SDK，则打开隐私页面
		 *
		 * 否则使用在线地址或本地页面
		 */
		if (LocationUtils.isLocalConfigInChina() && !AppType.SDK.equals(UserAppHelper.getAppType())) {
			//启动时未拉取到新配置则立即重新拉取
			if (!DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()) {
				DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
			}
			showWebView(ctx, ctx.getResources().getString(R.string.privacy_title), true);
		} else {
			// The online URL takes precedence, and the asset path is used only when it is empty.
			// For example, with AppLocation 1 and a system language of "EN", the asset lookup
			// tries privacy_en.html and then privacy.html.
			String onlineUrl = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
			String osLanguageISO = DevicesUtils.getCurrentLanguage(ctx);
			String localPath = getPrivacyPolicyLocalPath(ctx, osLanguageISO);
			showWebView(ctx, ctx.getResources().getString(R.string.privacy_title), onlineUrl, localPath);
		}
	}
	@JavascriptInterface
	public static void gotoPrivacyForeignStatic(Activity ctx)
	{
		// There is no external-app or domestic branch here; the _google online key and the
		// privacy_google assets are used every time.
		String privacyURL = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl_google");
		String osLanguageISO = DevicesUtils.getCurrentLanguage(ctx);
		String localPath = getPrivacyPolicyForeignLocalPath(ctx,osLanguageISO);
		showWebView(ctx, ctx.getResources().getString(R.string.privacy_title),privacyURL, localPath);
	}

	@JavascriptInterface
	public static void gotoTermsServiceStatic(Activity ctx) {
		// Same external-app shortcut as the privacy page, but with TermsServiceUrl and the
		// OnlineTermsServiceUrl fallback.
		if (ConstantReader.getAdsContantValueBool("NeedOpenOutWebUrl",false))
		{
			String termsURL = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
			if (TextUtils.isEmpty(termsURL)) {
				termsURL = ConstantReader.getAdsContantValueString("OnlineTermsServiceUrl","");
			}
			openOutAct(termsURL);
			return;
		}
		/**
		 * 国内应用且不是SDK，则打开用户协议页面
		 *
		 * 否则使用在线地址或本地页面
		 */
		if (LocationUtils.isLocalConfigInChina() && !AppType.SDK.equals(UserAppHelper.getAppType())) {
			//启动时未拉取到新配置则立即重新拉取
			if (!DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch()) {
				DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
			}
			// Passing false marks this as the terms page. It is the only extra besides the title
			// that differs from the privacy call.
			showWebView(ctx, ctx.getResources().getString(R.string.xieyi_title), false);
		}else{
			String onlineUrl = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
			String osLanguageISO = DevicesUtils.getCurrentLanguage(ctx);
			String localPath = getUserAgreementLocalPath(ctx, osLanguageISO);
			showWebView(ctx, ctx.getResources().getString(R.string.xieyi_title),onlineUrl, localPath);
		}
	}

	@JavascriptInterface
	public static void gotoTermsServiceForeignStatic(Activity ctx)
	{
		String termsURL = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl_google");
		String osLanguageISO = DevicesUtils.getCurrentLanguage(ctx);
		String localPath = getUserAgreementForeignLocalPath(ctx,osLanguageISO);
		showWebView(ctx, ctx.getResources().getString(R.string.xieyi_title),termsURL, localPath);
	}

	private static void openOutAct(String opUrl) {
		DBTLogger.LogD(TAG, "opUrl..>" + opUrl);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri url = Uri.parse(opUrl);
		intent.setData(url);
		//是否支持打开链接
		if (intent.resolveActivity(UserAppHelper.curApp().getPackageManager()) != null) {
			UserAppHelper.curApp().startActivity(intent);
		} else {
			ToastUtils.getInstances().showToastInThread(UserAppHelper.curApp(), "当前设备无法打开链接地址", false);
		}
	}

	/**
	 * Opens the feedback-style page used by the domestic branch, returning silently if parent is
	 * null or finishing. The activity class follows the same getUseAppCommonInfoPage flag that
	 * getAlreadyAgree uses to choose between PrivacyV2Manager and PrivacyManager.
	 */
	public static void showWebView(Activity parent,String title,boolean isPrivacyPage) {
		if (parent == null || parent.isFinishing()) return;
		Intent intent = null;
		if (PreVersionHelper.getUseAppCommonInfoPage()){
			intent = new Intent(parent, FeedBackActNew.class);
		}else {
			intent = new Intent(parent, FeedBackAct.class);
		}
		// Both URL extras are empty, so from this side only the title and isPrivacyPage tell the
		// privacy page apart from the terms page.
		intent.putExtra("onlineUrl", "");
		intent.putExtra("offlineUrl", "");
		intent.putExtra("title", title);
		intent.putExtra("alwaysOnlineMode", true);
		intent.putExtra("isPrivacyPage", isPrivacyPage);
		parent.startActivity(intent);
	}

	//获取当前堆栈信息
	private static String getStackTrace(){
		StringBuffer buffer = new StringBuffer();
		// On Android, frames 0 to 3 are the VM stack walk, Thread.getStackTrace, this helper and
		// isAllowCollectUserInfoNorLogError. Indices 4 and 5 therefore name that method's caller
		// and the caller's caller. Calling this helper from anywhere else shifts which frames are
		// reported.
		StackTraceElement el = Thread.currentThread().getStackTrace()[4];
		StackTraceElement el2 = Thread.currentThread().getStackTrace()[5];
		buffer.append("\n").append(el.getClassName())
				.append(".").append(el.getMethodName()).append("() line ").append(el.getLineNumber())
				.append(": ").append("\n").append(el2.getClassName())
				.append(".").append(el2.getMethodName()).append("() line ").append(el2.getLineNumber())
				.append(": ");
		return buffer.toString();
	}
	/**
	 * 是否允许调用敏感方法，包含ID，电话号码，等
	 * @return
	 */
	public static boolean isAllowCollectUserInfoNorLogError(){
		// Gives the same answer as allowCollectUserInfo, adding an error log with the two calling
		// frames when consent is missing.
		boolean havePrivacyAgree = allowCollectUserInfo();
		if (!havePrivacyAgree){
			UserAppHelper.LogE("注意，国内应用隐私同意前，禁止调用隐私类信息，请检查是否调用ID等信息，联系开发人员，堆栈信息如下"+getStackTrace());
		}
		return havePrivacyAgree;
	}

	public static boolean allowCollectUserInfo(){
		if(alreadyAgree)return true;
		// AppLocation 1 is the same value the asset-path helpers treat as foreign. It grants
		// consent without consulting any manager and caches the result.
		if(ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1){
			alreadyAgree = true;
			UserAppHelper.LogD("allowCollectUserInfo","App_location == 1");
			return true;
		}
		else {
			return getAlreadyAgree();
		}
	}

	private static boolean getAlreadyAgree(){
		// Each call re-reads the manager and overwrites the cache, so an agreement given later is
		// picked up on the next allowCollectUserInfo call.
		if (PreVersionHelper.getUseAppCommonInfoPage()){
			alreadyAgree = DBTClient.getManager(PrivacyV2Manager.class).isAgreePrivacy();
		}else {
			alreadyAgree = DBTClient.getManager(PrivacyManager.class).isAgreePrivacy();
		}
		return alreadyAgree;
	}

	public static void enableTempAlreadyAgree() {
		// No method in this class sets the flag back to false, so it holds for the rest of the
		// process.
		alreadyAgree = true;
	}

	public static void setAppEnterBackgroundState(boolean isBackground){
		appActiveState = !isBackground;
	}

	private static String getPrivacyPolicyLocalPath(Context context,String osLanguageISO){
		String localPath = "";
		boolean isForeign = false;
		if(ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1){
			isForeign = true;
		}
		if (isForeign){
			String osLang =  osLanguageISO.toLowerCase(Locale.ENGLISH);
			if (FilesUtil.assetFileExists(context, "privacy_"+osLang+".html")){
				localPath = "file:///android_asset/privacy_"+osLang+".html";
			}else if(FilesUtil.assetFileExists(context, "privacy.html")){
				localPath = "file:///android_asset/privacy.html";
			}
		}else {
			if ("cn".equalsIgnoreCase(osLanguageISO)) {
				if (FilesUtil.assetFileExists(context, "privacy.html")){
					localPath = "file:///android_asset/privacy.html";
				}
			}
		}
		return localPath;
	}

	/**
	 * Mirrors getPrivacyPolicyLocalPath, using the xieyi asset names.
	 */
	private static String getUserAgreementLocalPath(Context context,String osLanguageISO){
		String localPath = "";
		boolean isForeign = false;
		if(ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1){
			isForeign = true;
		}
		if (isForeign){
			String osLang =  osLanguageISO.toLowerCase(Locale.ENGLISH);
			if (FilesUtil.assetFileExists(context, "xieyi_"+osLang+".html")){
				localPath = "file:///android_asset/xieyi_"+osLang+".html";
			}else if(FilesUtil.assetFileExists(context, "xieyi.html")){
				localPath = "file:///android_asset/xieyi.html";
			}
		}else {
			if ("cn".equalsIgnoreCase(osLanguageISO)) {
				if (FilesUtil.assetFileExists(context, "xieyi.html")){
					localPath = "file:///android_asset/xieyi.html";
				}
			}
		}
		return localPath;
	}

	private static String getPrivacyPolicyForeignLocalPath(Context context,String osLanguageISO){
		String localPath = "";
		//加载google隐私政策页面，已适配多语言
		String localLanguageCode = osLanguageISO.toLowerCase(Locale.ENGLISH);
		// The language-specific page comes first, for example "de" gives privacy_google_de.html.
		// Then it falls back to privacy_google.html, and returns "" when neither exists.
		if (FilesUtil.assetFileExists(context, "privacy_google_"+localLanguageCode+".html")){
			localPath = "file:///android_asset/privacy_google_"+localLanguageCode+".html";
		}else if(FilesUtil.assetFileExists(context, "privacy_google.html")){
			localPath = "file:///android_asset/privacy_google.html";
		}
		return localPath;
	}

	private static String getUserAgreementForeignLocalPath(Context context,String osLanguageISO){
		String localPath = "";
		String localLanguageCode = osLanguageISO.toLowerCase(Locale.ENGLISH);
		// Same lookup order, using the xieyi_google names.
		if (FilesUtil.assetFileExists(context, "xieyi_google_"+localLanguageCode+".html")){
			localPath = "file:///android_asset/xieyi_google_"+localLanguageCode+".html";
		}else if(FilesUtil.assetFileExists(context, "xieyi_google.html")){
			localPath = "file:///android_asset/xieyi_google.html";
		}
		return localPath;
	}

	public static boolean isShowForeignPrivacy(Context context) {
		String osLanguageISO = DevicesUtils.getCurrentLanguage(context);
		// Foreignness here comes from LocationUtils, whereas isShowPrivacy reads the AppLocation
		// constant.
		boolean isForeign = LocationUtils.isLocalConfigInForeign();
		DBTLogger.LogD(TAG,"osLanguageISO:"+osLanguageISO+",isForeign:"+isForeign);
		boolean allInCountry = false;
		if (isForeign){
			boolean agree = FilesUtil.assetFileExists(context, "xieyi_google.html");
			boolean privacy = FilesUtil.assetFileExists(context, "privacy_google.html");
			// A complete pair is required: both generic google pages, or else both pages for the
			// current language. For example, xieyi_google.html plus only privacy_google_fr.html
			// counts as missing.
			allInCountry = agree & privacy;
			if (!allInCountry){
				//判断下，是否有多语言的隐私政策
				String lang =  osLanguageISO.toLowerCase(Locale.ENGLISH);
				boolean privacy2 = FilesUtil.assetFileExists(context, "privacy_google_"+lang+".html");
				boolean agree2 = FilesUtil.assetFileExists(context, "xieyi_google_"+lang+".html");
				allInCountry = agree2 && privacy2;
			}
		}else {
			return false;
		}
		String remoteControl = BaseActivityHelper.getOnlineConfigParams("ShowPolicy_google");
		// 1 is the fallback passed in, so the policy is shown by default. Any other number hides
		// it even when the assets exist.
		int showPrivacyIntValue = TypeUtil.ObjectToIntDef(remoteControl, 1);
		boolean showPrivacy = (showPrivacyIntValue == 1 && allInCountry);
		if (showPrivacy){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isShowPrivacy(Context context) {
		String osLanguageISO = DevicesUtils.getCurrentLanguage(context);
		boolean isForeign = false;
		if(ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1){
			isForeign = true;
		}
		DBTLogger.LogD(TAG,"osLanguageISO:"+osLanguageISO+",isForeign:"+isForeign);
		boolean allInCountry = false;
		boolean isChinese = LocaleUtils.getInstance().getLanguageCode(context) == 1;
		if (!isForeign){ // 国内使用xieyi.html and privacy.html
			// Domestic display needs both getLanguageCode == 1 and a system language containing
			// "cn". If either fails, allInCountry stays false and the method returns false.
			if (isChinese && osLanguageISO.contains("cn")) {
				boolean agree = FilesUtil.assetFileExists(context, "xieyi.html");
				boolean privacy = FilesUtil.assetFileExists(context, "privacy.html");
				allInCountry = agree & privacy;
			}
		}else {
			// The foreign case accepts the generic pair or, failing that, the language-specific
			// pair, just as isShowForeignPrivacy does.
			boolean agree = FilesUtil.assetFileExists(context, "xieyi.html");
			boolean privacy = FilesUtil.assetFileExists(context, "privacy.html");
			allInCountry = agree & privacy;
			if (!allInCountry){
				//判断下，是否有多语言的隐私政策
				String lang =  osLanguageISO.toLowerCase(Locale.ENGLISH);
				boolean privacy2 = FilesUtil.assetFileExists(context, "privacy_"+lang+".html");
				boolean agree2 = FilesUtil.assetFileExists(context, "xieyi_"+lang+".html");
				allInCountry = agree2 & privacy2;
			}
		}

		String remoteControl = BaseActivityHelper.getOnlineConfigParams("ShowPolicy");
		// ShowPolicy works like ShowPolicy_google: shown by default, and any value other than 1
		// hides it.
		int showPrivacyIntValue = TypeUtil.ObjectToIntDef(remoteControl, 1);
		boolean showPrivacy = (showPrivacyIntValue == 1 && allInCountry);
		if (showPrivacy){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 海外配置不受限制；其他情况下App处于后台时受限
	 * @return
	 */
	public static boolean getOccasionLimitation(){
		if (LocationUtils.isLocalConfigInForeign()) return false;
		// Since appActiveState starts true, this returns false until the app has been reported as
		// in the background.
		return !appActiveState;
	}

	/**
	 * Shows the online page when one is set, else the local asset page, in InAppWebViewAct (which
	 * takes its title from the page); with neither, nothing is shown.
	 */
	public static void showWebView(Activity parent,String title,String onlineUrl,String localPath) {
		if (parent == null || parent.isFinishing()) return;
		String url = TextUtils.isEmpty(onlineUrl) ? localPath : onlineUrl;
		DBTLogger.LogD(TAG, "showWebView " + title + ": " + url);
		if (TextUtils.isEmpty(url)) return;
		Intent intent = new Intent(parent, InAppWebViewAct.class);
		// Only the URL is passed on; the title argument appears only in the log line.
		intent.putExtra("url", url);
		parent.startActivity(intent);
	}

}
