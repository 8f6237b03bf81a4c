/*
 * Declares privacy consent and the permission prompts: the consent check, the privacy dialog,
 * permission-alert frequency controls and teardown.
 */
package com.weltaria.common.managers;

import android.content.Context;

/**
 * 权限管理及用户协议
 */
public interface PrivacyManager {
    boolean isAgreePrivacy();

    void enablePermissionAlert();

    void showPrivacy(Context activity, PrivacyDelegate delegate);

    void resetPermissionFrequencyControlStartTime();

    void emptyPermissionFrequencyControl();

    void onDestroy();
}
