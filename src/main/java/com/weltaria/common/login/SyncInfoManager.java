package com.weltaria.common.login;

/**
 * 云存档 (DBTClient.getManager(SyncInfoManager.class); the implementation the app registers is
 * SyncInfoManagerImp): the game's data kept per user on the cloud-save server. Callbacks come on the
 * main thread.
 */
public interface SyncInfoManager {

    /** Gives the cloud-save user id the server keeps for this device. */
    void login(ISyncInfoLoginCallback callback);

    /** Replaces what the server keeps for the user with data. */
    void uploadInfo(String uid, String data, ISyncInfoCallback callback);

    /** Gives what the server keeps for the user, "" when nothing. */
    void downloadInfo(String uid, ISyncInfoCallback callback);
}
