package com.weltaria.common.login;

/**
 * The outcome of SyncInfoManager.login: the cloud-save user id the server gave this device, or a
 * code and message.
 */
public interface ISyncInfoLoginCallback {

    /**
     * uid is the reply's "uid" field; a reply with code 0 but no uid still arrives here, as "".
     */
    void onLoginSuccess(String uid);

    /**
     * code is the server's own, or -1 (SyncInfoManagerImp.SYNC_FAILED_NETWORK) when no usable
     * answer came.
     */
    void onLoginFailed(int code, String msg);
}
