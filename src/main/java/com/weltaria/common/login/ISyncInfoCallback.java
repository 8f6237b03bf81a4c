package com.weltaria.common.login;

/**
 * The outcome of a cloud-save upload or download (SyncInfoManager): the data downloaded ("" for an
 * upload, or when the user has nothing saved), or a code and message.
 */
public interface ISyncInfoCallback {

    /**
     * For an upload, or when nothing is saved, data is "", so check for an empty string.
     */
    void onSuccess(String data);

    void onFailed(int code, String msg);
}
