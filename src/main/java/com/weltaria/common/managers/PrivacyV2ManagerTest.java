/*
 * Implements PrivacyV2Manager without any UI. Each call is logged under "DBT-PrivacyManager",
 * isAgreePrivacy always reports true, and both delegate-taking methods complete their delegate
 * synchronously, before returning.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

/**
 * 权限管理及用户协议
 */
public class PrivacyV2ManagerTest implements PrivacyV2Manager {

    @Override
    public void emptyPermissionFrequencyControl() {
        DBTLogger.LogD("DBT-PrivacyManager", "Test emptyPermissionFrequencyControl");
    }

    @Override
    public void resetPermissionFrequencyControlStartTime() {
        DBTLogger.LogD("DBT-PrivacyManager", "Test resetPermissionFrequencyControlStartTime");
    }

    @Override
    public void enterConfirmPage(Context activity, PrivacyDelegate delegate) {
        // Unlike the other methods, this one writes no log and completes with code 0.
        if (delegate != null) {
            delegate.onComplete(0, "返回成功");
        }
    }

    /**
     * Not an interface override; it only logs and opens nothing.
     */
    public void gotoPrivacyPolicyStatic(Activity activity) {
        DBTLogger.LogD("DBT-PrivacyManager", "Test gotoPrivacyPolicyStatic");
    }

    public void gotoTermsServiceStatic(Activity activity) {
        DBTLogger.LogD("DBT-PrivacyManager", "Test gotoTermsServiceStatic");
    }

    @Override
    public void showPrivacy(Context activity, PrivacyDelegate delegate) {
        DBTLogger.LogD("DBT-PrivacyManager", "Test showPrivacy");
        // Completes with Activity.RESULT_FIRST_USER rather than the 0 used by enterConfirmPage, so
        // a shared delegate receives different codes from the two calls.
        if (delegate != null) {
            delegate.onComplete(Activity.RESULT_FIRST_USER, "PrivacyManagerTest");
        }
    }

    @Override
    public boolean isAgreePrivacy() {
        DBTLogger.LogD("DBT-PrivacyManager", "Test isAgreePrivacy");
        return true;
    }

    @Override
    public void enablePermissionAlert() {
        DBTLogger.LogD("DBT-PrivacyManager", "Test enablePermissionAlert");
    }

    @Override
    public void onDestroy() {
        // Logs through UserAppHelper instead of DBTLogger, under the same tag.
        UserAppHelper.LogD("DBT-PrivacyManager", "Test onDestroy");
    }
}
