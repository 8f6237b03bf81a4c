/*
 * One signed-in user is held in memory and mirrored under the KEPT_USER preference; it is loaded
 * on first use. login answers from that user when there is one. Otherwise signIn gathers the
 * configured platform app ids and hands them to SignInPlatform. A plain sign-in is kept at once,
 * while a switch made while someone is signed in waits in switchedUser until overrideUserInfo
 * commits it. All field access goes through synchronized methods or a block on this instance.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import signin.SignInPlatform;

/**
 * The login manager the app registers for DBTLoginManager. The sign-in page is the platforms'
 * (signin.SignInPlatform, a stand-in here); the signed-in user is kept in the SDK's preferences.
 */
public class DBTLoginManagerImp implements DBTLoginManager {

    private static final String TAG = "DBT-LoginManager";
    /**
     * The user is stored as UserInfo.toString(null) and read back with UserInfo.fromJson. An
     * absent key reads as null, meaning no one is signed in.
     */
    private static final String KEPT_USER = "DBT_LOGIN_USER";
    private UserInfo userInfo;
    private UserInfo switchedUser;
    /**
     * Set once the stored user has been read or replaced. init therefore reads preferences at most
     * once, and it never overwrites a user set by keep.
     */
    private boolean loaded;

    @Override
    public synchronized void init() {
        if (!loaded) {
            String kept = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), KEPT_USER, null);
            userInfo = kept == null ? null : UserInfo.fromJson(kept);
            loaded = true;
        }
    }

    @Override
    public void login(Activity act, LoginConfigBean config, LoginDelegate delegate) {
        // getUserInfo loads the kept user first if init has not yet run.
        UserInfo kept = getUserInfo();
        if (kept != null) {
            DBTLogger.LogD(TAG, "已登录，直接返回用户");
            // Answers on the caller's thread without showing any page and without looking at
            // config, so a null config still succeeds here.
            delegate.onLoginSuccess(kept);
            return;
        }
        signIn(act, config, delegate, false);
    }

    @Override
    public void switchLogin(Activity act, LoginConfigBean config, LoginDelegate delegate) {
        // switching is true only when someone is signed in. With nobody signed in, the new account
        // is kept at once, just as with login.
        signIn(act, config, delegate, getUserInfo() != null);
    }

    @Override
    public synchronized void overrideUserInfo(Activity act) {
        // With no pending switch this does nothing; act is not used.
        if (switchedUser != null) {
            keep(switchedUser);
            switchedUser = null;
        }
    }

    @Override
    public synchronized UserInfo getUserInfo() {
        init();
        return userInfo;
    }

    @Override
    public synchronized void logout() {
        // keep(null) clears userInfo, marks it loaded so init won't bring back the old user, and
        // passes null to the preference write. Any switch still waiting for overrideUserInfo is
        // dropped too.
        keep(null);
        switchedUser = null;
    }

    /** The sign-in platform stand-in shows its own page and answers at once: no result comes back here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.LogD(TAG, "onActivityResult requestCode:" + requestCode);
    }

    private void signIn(Activity act, LoginConfigBean config, final LoginDelegate delegate, final boolean switching) {
        // LinkedHashMap keeps insertion order, so the QQ id comes before the Wx id in what
        // SignInPlatform receives.
        Map<String, String> appIds = new LinkedHashMap<>();
        if (config != null && config.getQq() != null) {
            appIds.put(UserInfo.PLATFORM_QQ, config.getQq().getAppId());
        }
        if (config != null && config.getWx() != null) {
            appIds.put(UserInfo.PLATFORM_WX, config.getWx().getAppId());
        }
        // The config is checked before the Activity: a null config with a null Activity reports
        // LOGIN_FAILED_NOT_CONFIGURED, not LOGIN_FAILED_NO_ACTIVITY.
        if (appIds.isEmpty()) {
            delegate.onLoginFailed(LOGIN_FAILED_NOT_CONFIGURED, "没有配置登录平台");
            return;
        }
        if (act == null || act.isFinishing()) {
            delegate.onLoginFailed(LOGIN_FAILED_NO_ACTIVITY, "没有可用的Activity");
            return;
        }
        SignInPlatform.signIn(act, appIds, new SignInPlatform.Callback() {
            @Override
            public void onSignedIn(String platform, String openId, String nickName) {
                UserInfo user = new UserInfo(platform, openId, nickName);
                // The fields are written under the same lock the synchronized methods hold, while
                // the delegate is called outside it.
                synchronized (DBTLoginManagerImp.this) {
                    if (switching) {
                        switchedUser = user;
                    } else {
                        keep(user);
                    }
                }
                // On a switch the delegate gets the new user even though getUserInfo still returns
                // the old one until overrideUserInfo.
                delegate.onLoginSuccess(user);
            }

            @Override
            public void onFailed(String msg) {
                DBTLogger.LogD(TAG, "登录失败:" + msg);
                // Every platform failure reaches the delegate as LOGIN_FAILED_CANCELLED, with the
                // platform's message.
                delegate.onLoginFailed(LOGIN_FAILED_CANCELLED, msg);
            }
        });
    }

    /**
     * Every caller holds the lock here: overrideUserInfo, logout and the sign-in callback. Setting
     * loaded keeps a later init from replacing this user with the stored one.
     */
    private void keep(UserInfo user) {
        userInfo = user;
        loaded = true;
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), KEPT_USER,
                user == null ? null : user.toString(null));
    }
}
