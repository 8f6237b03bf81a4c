package com.weltaria.common.login;

/**
 * The outcome of a sign-in (DBTLoginManager.login and switchLogin): the signed-in user, or a code
 * (DBTLoginManager.LOGIN_FAILED_*) with a message.
 */
public interface LoginDelegate {

    void onLoginSuccess(UserInfo userInfo);

    /**
     * flag is one of DBTLoginManager.LOGIN_FAILED_*; msg describes it.
     */
    void onLoginFailed(int flag, String msg);
}
