package com.weltaria.common.managers;

import android.content.Context;

/**
 * 权限管理及用户协议 (V2): the PrivacyManager contract plus the confirm page.
 */
public interface PrivacyV2Manager extends PrivacyManager {
    /**
     * Same delegate contract as showPrivacy, for the confirm page alone.
     */
    void enterConfirmPage(Context activity, PrivacyDelegate delegate);
}
