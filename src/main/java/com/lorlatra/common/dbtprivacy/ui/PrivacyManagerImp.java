/*
 * Decides whether a privacy-consent dialog is needed, shows one of several dialog kinds, stores
 * the user's answer in shared preferences, and reports the outcome once to a PrivacyDelegate.
 * showPrivacy is the entry point. isPopAlert weighs channel and config flags, the stored
 * agreement, a two-day frequency window and permission updates, and it also sets
 * canShowUpdateDialog and isUpdatedPermissionValid, which showPrivacy reads straight afterwards.
 * checkPrivacyUpdate builds remote update text from online config and a template asset and passes
 * it to a callback that opens a dialog. Each dialog's button handler records agreement, caches the
 * update version, or chains to a quit dialog, then calls doDelegateCompleteCallback with 1 for
 * agreed or not needed, 0 for refused, or -1 for skipped inside the window.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.ui.d.CheckDialog;
import com.lorlatra.common.dbtprivacy.ui.d.ContentDialog;
import com.lorlatra.common.dbtprivacy.ui.d.QuitDialog;
import com.lorlatra.common.dbtprivacy.ui.d.SimpleContentDialog;
import channel.check.ChannelChecker;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.PermissionAdapter;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyManagerImp implements PrivacyManager {
    final static String PrivacyManagerVersion = "1.1.1";
    private final static String TAG = "PrivacyManagerImp";

    // 是否可以弹出隐私更新弹窗
    private boolean canShowUpdateDialog = false;

    /**
     * Set only in showPrivacy. Every helper that shows a dialog, casts to Activity or reads an
     * asset goes through getContext, so those helpers depend on showPrivacy having run first.
     */
    private WeakReference<Context> mContext = null;
    /**
     * Delegate for the current showPrivacy request. It is cleared after its first onComplete, so
     * one request is reported only once.
     */
    private PrivacyDelegate mDelegate;
    /**
     * The dialog currently up. showPrivacy checks it to refuse a second dialog while one is
     * showing, and doDelegateCompleteCallback clears it.
     */
    private LayoutDialog mAlertView;
    /**
     * Holds the "DBTPrivacy" file with alreadyAgreeFlag. The helpers load it lazily from the app
     * context; showPrivacy reloads it from the caller's context.
     */
    SharedPreferences sharedPreferences = null;
    private final String DBT_PRIVACY_DLG = "dbt_privacy_dlg";
    private final String DBT_PRIVACY_AGREE = "dbt_privacy_agree";
    private final String DBT_PRIVACY_DISAGREE_PRE = "dbt_privacy_disagree_pre";
    private final String DBT_PRIVACY_AGREE_DLG2 = "dbt_privacy_agree_dlg2";
    private final String DBT_PRIVACY_DISAGREE_DLG2 = "dbt_privacy_disagree_dlg2";
    /**
     * Preference key for the last agreement time, stored as a decimal string of epoch seconds.
     * resetPermissionFrequencyControlStartTime writes it and isAtPermissionFrequencyControl reads
     * it.
     */
    private static String PRIVACY_ALERT_LAST_SHOW_TIME_KEY = "PRIVACY_ALERT_LAST_SHOW_TIME_KEY";
    /**
     * Window length in whole days. While a stored time is less than 2 days old, a due alert is
     * held back.
     */
    private static int PRIVACY_ALERT_FREQUENCY_CONTROL_DAY = 2;
    //权限后动态更新的标识
    private boolean isUpdatedPermissionValid = false;
    //本地更新版本号
    private static String DBT_PRIVACY_UPDATE_VERSION_KEY = "DBT_PRIVACY_UPDATE_VERSION_KEY";
    /**
     * Version from the newest privacy_update_info seen by checkPrivacyUpdate. cacheUpdateInfo
     * persists it only after the user agrees, so a refusal means the same version is offered again
     * next time.
     */
    private int updateVersion;

    /**
     * Returns null once the referenced context has been collected.
     */
    private Context getContext() {
        if (mContext.get() != null) {
            return mContext.get();
        }
        return null;
    }

    @Override
    public boolean isAgreePrivacy() {
        return getAlreadyAgree();
    }

    /**
     * The persisted mix-mode flag. It is turned on when a permission update is detected and turned
     * off after the user agrees to update content. A later launch without a fresh permission
     * update therefore keeps using the update path until the user agrees.
     */
    boolean getMixMode() {
        return SharedPreferencesUtil.getInstance().getBoolean(getContext(), "enable_privacy_MSG_mix_mode", false);
    }

    void enableMixMode(boolean enable) {
        SharedPreferencesUtil.getInstance().setBoolean(getContext(), "enable_privacy_MSG_mix_mode", enable);
    }

    /**
     * Read-only check. It defaults to false, so a fresh install counts as not agreed.
     */
    private boolean getAlreadyAgree() {
        if (sharedPreferences == null) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    /**
     * 功能描述: 清除用户已同意标记，使隐私弹窗可再次弹出
     */
    @Override
    public void enablePermissionAlert() {
        if (sharedPreferences == null) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }

        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // getAlreadyAgree sees false straight away.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("alreadyAgreeFlag", false);
        editor.apply();
    }

    @Override
    public void showPrivacy(Context ctx, PrivacyDelegate deleagate) {
        // Returns without calling the new delegate, so a request made while a dialog is up gets no
        // callback at all.
        if(mAlertView != null && mAlertView.dialog != null && mAlertView.dialog.isShowing()){
            DBTLogger.LogD(TAG,"Already Presented Dialog. 【QUIT】 show new privacy dialog");
            return;
        }
        mContext = new WeakReference<Context>(ctx);
        mDelegate = deleagate;
        // Replaces any preferences cached from the app context with ones from the caller's
        // context.
        sharedPreferences = ctx.getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        // isPopAlert has to run before isPopUpdateAlert and before isUpdatedPermissionValid is
        // read, because it sets both.
        if (isPopAlert()) {
            //判断是否是权限更新并进行隐私条款差异化的判断
            if (isPopUpdateAlert()) {
                // A fresh permission update turns mix mode on and goes ahead. Without one, the
                // stored flag decides. Example: an update was detected on an earlier launch and
                // the user never answered, so isMixMode is still true and the update content is
                // tried again.
                boolean update = true;
                boolean isMixMode = getMixMode();
                if(isUpdatedPermissionValid){
                    enableMixMode(true);
                }else{
                    update = isMixMode;
                }

                //判断是否有隐私条款更新信息，附带权限代码差异化的条目
                if (update && checkPrivacyUpdate(new ContentUpdateCallback() {
                    @Override
                    public void onContentReady(int code, String content) {
                        startPrivacyAlert(content);
                    }
                }, PermissionAdapter.getUpdatePermissionsDesc2((Activity) getContext()))) {
                    return;
                }
            }
            // Reached when there is no update content, or when mix mode is off. The asset text is
            // shown, with the permission description filled in; 第二种弹窗机制 shows the check dialog instead.
            if (isShowSecondAlert()) {
                startPrivacyCheckAlert(false);
            } else {
                startPrivacyAlert(null);
            }
        } else {

            //判断是否是权限更新并进行隐私条款差异化的判断
            if (isPopUpdateAlert()) {
                //判断是否有隐私条款更新信息
                boolean result = checkPrivacyUpdate(new ContentUpdateCallback() {
                    @Override
                    public void onContentReady(int code, String content) {
                        showUpdatePrivacy(content);
                    }
                }, null);

                if (result) {
                    return;
                }
            }
            // 不需要弹出Alert
            PrivacyHelper.enableTempAlreadyAgree();
            //检查是否需要判断频控
            if(isAtPermissionFrequencyControl()){
                DBTLogger.LogD(TAG,"Not Show Privacy Alert，But in PermissionFrequencyControl");
                doDelegateCompleteCallback(-1,null);
            }else{
                doDelegateCompleteCallback(1,"");
            }
        }
    }

    @Override
    public void resetPermissionFrequencyControlStartTime() {
        // Seconds, to match the seconds arithmetic in isAtPermissionFrequencyControl.
        long t = System.currentTimeMillis()/1000;
        String ts = Long.toString(t);
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(),PRIVACY_ALERT_LAST_SHOW_TIME_KEY,ts);
        DBTLogger.LogD(TAG,"resetPermissionFrequencyControlStartTime = "+ts);
    }

    @Override
    public void emptyPermissionFrequencyControl() {
        // isAtPermissionFrequencyControl reports false whenever the stored value reads back as
        // null, so the window counts as closed.
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(),PRIVACY_ALERT_LAST_SHOW_TIME_KEY,null);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Only the first completion for a delegate reaches it. Later presses find mDelegate null and
     * do nothing, and in that case mAlertView is left as it was.
     */
    private void doDelegateCompleteCallback(int code, String err) {
        if (mDelegate != null) {
            mDelegate.onComplete(code, err);
            mDelegate = null;
            mAlertView = null;
        }
    }

    /**
     * 根据线上参数，渠道号判断是否需要走隐私条款流程
     */
    private boolean isPopAlert() {
        BaseActivityHelper.isInstallVersion(getContext());
        boolean isCnChannel = "cn".equalsIgnoreCase(ChannelUtil.instance().getChannelLocal());
        // The alert needs the AppLocation constant to be 0.
        boolean isAppLocation = ContantReader.getAdsContantValueInt("AppLocation", 0) == 0;

        boolean isShowPrivacyDlg = ContantReader.getAdsContantValueBool("ShowStartActPrivacyDlg", true);

        // 用户是否已同意隐私协议
        boolean isAlreadyAgree = getAlreadyAgree();

        boolean hasUpdate = PermissionAdapter.getIsPermissionUpdated((Activity) getContext());
        isUpdatedPermissionValid = hasUpdate;

        DBTLogger.LogD(TAG, "CN地区：" + isCnChannel + ",市场需要:" + isShowPrivacyDlg + ",用户同意:" + isAlreadyAgree);
        // Alerts are allowed when the market flag is on, AppLocation is 0 and the local channel is
        // "cn". The ChannelChecker case below drops the channel requirement.
        boolean isShowAlert = isShowPrivacyDlg && isAppLocation && isCnChannel;
        if (ChannelChecker.isHuawei()) {
            isShowAlert = isShowPrivacyDlg && isAppLocation;
        }

        // True when the user has not agreed and the last agreement time is outside the window.
        // That is the case in which the alert is due again.
        boolean isAlertDue = false;
        // Example: not agreed and last agreement 3 days ago gives day 3, which is not below 2, so
        // the alert is due. Not agreed with no stored time is due as well.
        if(!isAlreadyAgree && !isAtPermissionFrequencyControl()){
            isAlertDue = true;
        }

        //控制更新弹窗的变量
        this.canShowUpdateDialog = isShowAlert;

        DBTLogger.LogD(TAG,"权限升级："+hasUpdate+",时间间隔判断:"+isAlertDue);
        // Even when the alert is not due, a permission update alone can force it, as long as the
        // channel allows alerts at all.
        return isShowAlert && (isAlertDue||hasUpdate);
    }

    private boolean isPopUpdateAlert(){
        return canShowUpdateDialog;
    }

    /**
     * 是否是第二种弹窗机制
     */
    private boolean isShowSecondAlert() {
        boolean flag = false;
        // Reads the online parameter privacy_alert_kind. Only 1 selects the check dialog; any
        // other value, or one that falls back to the default 0, selects the content dialog.
        int value = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("privacy_alert_kind"), 0);
        if (value == 1) {
            flag = true;
        }

        return flag;
    }


    //////////////////////////////
    /////// 隐私弹窗:第一次
    ////////////////////////////

    private void startPrivacyAlert(String  customContent) {
        // Non-empty customContent is remote update content from checkPrivacyUpdate. Otherwise the
        // asset text is used, with its "<!--Content-->" marker replaced by the current permission
        // description.
        final boolean hasContent = !TextUtils.isEmpty(customContent);
        String privacyString = customContent;
        if(!hasContent){
            privacyString = getPrivacyStringFromAsset();
            // Null means the asset read failed, and the dialog then shows the fixed fallback
            // string passed at construction.
            if (privacyString != null) {
                String permissionsDesc = PermissionAdapter.getUpdatePermissionsDesc((Activity)getContext());
                DBTLogger.LogD(TAG,"权限描述:"+permissionsDesc);
                privacyString = privacyString.replace("<!--Content-->",permissionsDesc);
            }
        }

        // Counts first-time dialogs and is saved before the dialog shows. It becomes an event
        // suffix; for example, the third showing logs dbt_privacy_dlg_3 and, on agreement,
        // agree_3.
        int dlgCount = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", 0) + 1;
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "dbt_privacy_dlg_count", dlgCount);

        ContentDialog privacyDialog = new ContentDialog(getContext(), new LayoutDialog.ActionCallback() {
            @Override
            public void viewDismiss() {
            }

            @Override
            public boolean itemClick(int index, int sureOrCancle) {
                // 0 means agree. Any other value opens the quit dialog instead of completing the
                // request.
                if (sureOrCancle == 0) {
                    invalidAlert();
                    // For update content, clears mix mode and stores updateVersion so the same
                    // remote version is not offered again.
                    if(hasContent){
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }
                    doDelegateCompleteCallback(1,"");
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + dlgCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);
                    // Agreement starts the two-day frequency window.
                    resetPermissionFrequencyControlStartTime();
                } else {
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_pre_" + dlgCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE);
                    // customContent is passed on so the quit dialog repeats the update text
                    // instead of loading the quit asset.
                    startPrivacyQuitAlert(dlgCount,customContent);
                }
                return true;
            }
        }, new ContentDialog.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {

                // Links are routed by substring, with "privacy" tested first, so a URL containing
                // both words opens the privacy policy.
                if (url.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, "", "", (privacyString == null ? "协议加载不正确" : privacyString), "");

        privacyDialog.show();
        mAlertView = privacyDialog;

        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG,1);
        BaseActivityHelper.onEvent("DBTPrivacyManager", DBT_PRIVACY_DLG + "_" + dlgCount);
    }

    /**
     * A second chance after the first refusal. Its agree branch matches the first dialog's. A
     * refusal completes with 0 and writes neither agreement nor a timestamp.
     */
    private void startPrivacyQuitAlert(final int dlgCount,String customContent){
        final boolean hasContent = !TextUtils.isEmpty(customContent);
        String privacyQuitStr = customContent;
        if(!hasContent){
            privacyQuitStr = getPrivacyQuitStringFromAsset();
        }

        // 第一次拒绝，会弹二次确认弹窗
        QuitDialog quitDialog = new QuitDialog(getContext(), new LayoutDialog.ActionCallback() {
            @Override
            public void viewDismiss() {

            }

            @Override
            public boolean itemClick(int index, int sureOrCancle) {

                if (sureOrCancle == 0) {
                    invalidAlert();
                    if(hasContent){
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }
                    doDelegateCompleteCallback(1,"");
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_" + dlgCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);
                    resetPermissionFrequencyControlStartTime();
                } else {
                    BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_" + dlgCount);
                    doDelegateCompleteCallback(0,"");
                }
                return true;
            }
        }, new ContentDialog.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {

                if (url.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, privacyQuitStr);
        quitDialog.show();
        mAlertView = quitDialog;
    }

    //////////////////////////////
    /////// 隐私弹窗:第二次
    ////////////////////////////

    private void startPrivacyCheckAlert(boolean showSwitch) {
        // showSwitch is forwarded to CheckDialog unchanged; the only caller passes false.
        CheckDialog checkDialog = new CheckDialog(getContext(), new LayoutDialog.ActionCallback() {
            @Override
            public void viewDismiss() {
                
            }

            @Override
            public boolean itemClick(int index, int sureOrCancle) {

                // sureOrCancle 0 with index 1 is agreement; 0 with any other index is refusal with
                // code 0. Neither branch resets the window or caches an update version.
                if (sureOrCancle == 0) {
                    if (index == 1) {
                        invalidAlert();
                        doDelegateCompleteCallback(1,"");
                        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE_DLG2);
                    } else {
                        doDelegateCompleteCallback(0,"");
                        BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_DLG2);
                    }

                    return true;
                } else if(sureOrCancle == 1){
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                    return false;
                }else if(sureOrCancle ==2){
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                    return false;
                }
                return true;
            }
        }, showSwitch);
        checkDialog.show();
        mAlertView = checkDialog;
    }

    public String getPrivacyStringFromAsset() {

        try {
            InputStream is;
            // The HiddenYouxiBeian constant chooses which of the two content assets is read.
            if (ContantReader.getAdsContantValueBool("HiddenYouxiBeian", false)) {
                is = getContext().getAssets().open("UserPrivacyContentApp.txt");
            } else {
                is = getContext().getAssets().open("UserPrivacyContent.txt");
            }
            return getPrivacyString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getPrivacyQuitStringFromAsset(){
        try {
            InputStream is = getContext().getAssets().open("UserPrivacyQuitContent.txt");
            return getPrivacyString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrivacyTemplateStringFromAsset(){
        try {
            InputStream is = getContext().getAssets().open("UserPrivacyTemplate.txt");
            return getPrivacyString(is);
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole stream as UTF-8 lines and writes each one back followed by "\n", so line
     * endings come out as "\n". An empty stream gives "" rather than null.
     */
    private String getPrivacyString(InputStream is) {
        InputStreamReader inputStreamReader = null;

        try {
            inputStreamReader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");

        String line = null;
        // Java 9 resource syntax on an effectively final variable; closing the reader also closes
        // the wrapped stream.
        try (reader) {
            while ((line = reader.readLine()) != null) {

                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * Stores the lasting agreement flag and also sets PrivacyHelper's temporary agreement.
     */
    private void invalidAlert() {
        if (sharedPreferences == null) {
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        PrivacyHelper.enableTempAlreadyAgree();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("alreadyAgreeFlag", true);
        editor.apply();
    }

    //////////////////////////////
    /////// 隐私后缓存 版本号更新时间戳
    ////////////////////////////

    //缓存隐私协议更新信息
    private void cacheUpdateInfo(){
        // Does not write alreadyAgreeFlag, which is why the update dialogs reached from the agreed
        // path can call it on their own.
        PrivacyHelper.enableTempAlreadyAgree();

        setLocalPrivacyUpdateVersion();
    }

    private int getLocalPrivacyUpdateVersion(){
       // Defaults to 0, so any remote version of 1 or more counts as newer on first run.
       return SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), DBT_PRIVACY_UPDATE_VERSION_KEY,0);
    }

    private void setLocalPrivacyUpdateVersion(){
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(),DBT_PRIVACY_UPDATE_VERSION_KEY,updateVersion);
    }

    /**
     * 判断是否要走频控的逻辑（默认为48小时）
     */
    private boolean isAtPermissionFrequencyControl(){
        // The stored value must be a decimal long, as resetPermissionFrequencyControlStartTime
        // writes it.
        String lastTimeString = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(),PRIVACY_ALERT_LAST_SHOW_TIME_KEY,null);
        boolean result = false;
        if(lastTimeString!=null){
            long startTime = Long.parseLong(lastTimeString);
            long currTime = System.currentTimeMillis()/1000;
            // Integer division floors the day count. Example: 47 hours gives 1, inside the window;
            // 48 hours gives 2, outside it. A clock set back by under a day still gives 0 and
            // counts as inside.
            long day = (currTime-startTime)/3600/24;
            DBTLogger.LogD(TAG,"isAtPermissionFrequencyControl diff day == "+day);
            if(day>=0 && day<PRIVACY_ALERT_FREQUENCY_CONTROL_DAY){
                result = true;
            }
        }
        return result;
    }
    //////////////////////////////
    /////// 远程协议更新
    ////////////////////////////

    /**
     * 检查是否有隐私更新内容
     */
    public boolean checkPrivacyUpdate(ContentUpdateCallback callback,String customContent){
        DBTLogger.LogD(TAG,"going to check privacy update content.");
        //内容体的格式；
        // {“version”:版本号,
        // “content”：更新内容的转意字符串
        // }
        if(!DBTOnlineConfigAgent.getInitialized()){
            // Makes sure the online config agent is initialised before its parameters are read.
            DBTOnlineConfigAgent.init(UserAppHelper.curApp());
        }
        String value = TypeUtil.ObjectToStringDef(BaseActivityHelper.getOnlineConfigParams("privacy_update_info"), null);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        DBTLogger.LogD(TAG,"privacy update content exist.");
        try {
            JSONObject jsonObject = new JSONObject(value);
            //判断本地的版本号和请求下来的版本号大小
            int oldVersion = getLocalPrivacyUpdateVersion();
            // "version" must be a JSON integer; any other type throws in the cast, is caught, and
            // the method returns false.
            int newVersion = (int)jsonObject.get("version");
            DBTLogger.LogD(TAG,"privacy update oldVersion= "+oldVersion+" newVersion= "+newVersion);
            if(newVersion>oldVersion){
                // Held in the field before the user answers; only cacheUpdateInfo saves it.
                updateVersion = newVersion;
                //更新操作
                String content = jsonObject.getString("content");
                String updateNotice = "隐私内容出现变更，详情请见<a href=\"http://privacy.html\">《隐私政策》</a>和<a href=\"http://xieyi.html\">《服务协议》</a>。";
                // The fixed notice carries the privacy and xieyi anchors that the link handlers
                // route, and it goes before the remote content.
                if(!TextUtils.isEmpty(updateNotice)){
                    content = updateNotice+"<br>"+content;
                }
                if(!TextUtils.isEmpty(customContent)){
                    content+="<br>"+customContent;
                }
                String template = getPrivacyTemplateStringFromAsset();
                boolean hasContent = !TextUtils.isEmpty(content);
                boolean hasTemplate = !TextUtils.isEmpty(template);
                if(hasContent && hasTemplate){
                    DBTLogger.LogD(TAG,"Going to show new update content");
                    // Every "REPLACE_CONTENT" in the template is replaced with the combined HTML.
                    String new_content =  template.replace("REPLACE_CONTENT",content);
                    if(callback!=null){
                        // Code 0 is passed, but both callbacks in showPrivacy ignore it.
                        callback.onContentReady(0,new_content);
                    }
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            DBTLogger.LogD(TAG,"checkPrivacyUpdate fail");
        }
        return false;
    }

    /**
     * 展示远程解析的更新版本
     * @param content 更新弹窗的内容
     */
    private void showUpdatePrivacy(String content){
        Map<String,String> eventParams = new HashMap<String,String>();
        eventParams.put("alertType","update");

       // 有远程内容，说明是 更新版 弹窗
        SimpleContentDialog simpleContentDialog = new SimpleContentDialog(getContext(), new LayoutDialog.ActionCallback() {
            @Override
            public boolean itemClick(int index, int sureOrCancle) {
                if(sureOrCancle == 0){
                    cacheUpdateInfo();
                    doDelegateCompleteCallback(1,"");
                    // The alertType "update" parameter separates these events from first-time
                    // ones.
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE,eventParams);
                }else{
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE,eventParams);
                    // 展示远程更新版的退出确认弹窗
                    showUpdateQuitPrivacy(content);
                }
                return true;
            }

            @Override
            public void viewDismiss() {

            }
        }, new ContentDialog.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                if (url.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        },content);
        simpleContentDialog.show();
        mAlertView = simpleContentDialog;
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG,eventParams);
    }

    /**
     * Refusing here completes with 0 and caches nothing, so the next showPrivacy offers the same
     * remote version again.
     */
    private void showUpdateQuitPrivacy(String content){
        Map<String,String> eventParams = new HashMap<String,String>();
        eventParams.put("alertType","update");

        // 有远程内容，说明是 更新版 弹窗
        QuitDialog quitDialog = new QuitDialog(getContext(), new LayoutDialog.ActionCallback() {
            @Override
            public boolean itemClick(int index, int sureOrCancle) {
                if(sureOrCancle == 0){
                    cacheUpdateInfo();
                    doDelegateCompleteCallback(1,"");
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE,eventParams);
                }else{
                    doDelegateCompleteCallback(0,"");
                }
                return true;
            }

            @Override
            public void viewDismiss() {

            }
        }, new ContentDialog.UrlClickListener() {
            @Override
            public void onUrlClick(String url) {
                if (url.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity) getContext());
                } else if (url.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity) getContext());
                }
            }
        }, content);
        quitDialog.show();
        mAlertView = quitDialog;
    }

    /**
     * Receives the finished HTML; it is called synchronously from checkPrivacyUpdate before that
     * method returns true.
     */
    interface ContentUpdateCallback{
        void onContentReady(int code,String content);
    }
}
