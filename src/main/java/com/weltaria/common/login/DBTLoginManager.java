package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录管理 (DBTClient.getManager(DBTLoginManager.class); the implementation the app registers is
 * DBTLoginManagerImp): signs a user in through the sign-in platforms that the LoginConfigBean
 * offers and keeps the signed-in user across launches.
 */
public interface DBTLoginManager {

    /** No sign-in platform is configured (or no config was given). */
    int LOGIN_FAILED_NOT_CONFIGURED = 1;
    /** The player left the platform's sign-in page without signing in. */
    int LOGIN_FAILED_CANCELLED = 2;
    /** There is no Activity to show the sign-in page on. */
    int LOGIN_FAILED_NO_ACTIVITY = 3;

    /** Loads the user kept from the last launch. */
    void init();

    /** Answers with the kept user at once, else asks a sign-in platform and keeps its answer. */
    void login(Activity act, LoginConfigBean config, LoginDelegate delegate);

    /**
     * Asks a sign-in platform for another account. The signed-in user stays until
     * overrideUserInfo makes the new account the kept one (with no one signed in, it is kept at once).
     */
    void switchLogin(Activity act, LoginConfigBean config, LoginDelegate delegate);

    /** Makes the account of the last switchLogin the signed-in user. */
    void overrideUserInfo(Activity act);

    /** The signed-in user, or null. */
    UserInfo getUserInfo();

    /** Forgets the signed-in user (account deletion). */
    void logout();

    /**
     * DBTLoginManagerImp only logs these results, because its sign-in page answers through a
     * callback instead.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
