/*
 * Implements ThirdLoginOffProvider through a lazily created singleton. doLogOff picks a live
 * Activity and, on its UI thread, shows a confirm dialog. Confirming reports success to the
 * listener. The cancel button and a cancel by back key or outside touch each report
 * onLoginOffFailed("cancelled"). The signed-in user is not touched until doLogOffSuccess.
 */
package com.weltaria.common.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.account.listener.LoginOffListener;
import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.route.account.ThirdLoginOffProvider;

/**
 * 注销账户: the account deletion the game offers. doLogOff asks the player to confirm on the top
 * Activity (else the main one) and tells the listener; doLogOffSuccess, called once the game has
 * deleted its data, signs the SDK's user out.
 */
public class ThirdLoginOffHelper implements ThirdLoginOffProvider {

    private static final String TAG = "DBT-LoginOff";
    private static ThirdLoginOffHelper instance;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ThirdLoginOffHelper getInstance() {
        if (instance == null) {
            instance = new ThirdLoginOffHelper();
        }
        return instance;
    }

    @Override
    public void doLogOff(final LoginOffListener l) {
        // The top Activity is preferred so the dialog appears over what the player sees; the main
        // Activity is the fallback when UserApp reports none.
        Activity top = UserApp.getTopAct();
        final Activity act = top != null ? top : UserAppHelper.getInstance().getMainAct();
        // A dialog needs a live Activity window. Without one, the listener fails at once, on the
        // calling thread.
        if (act == null || act.isFinishing()) {
            l.onLoginOffFailed("没有可用的Activity");
            return;
        }
        // doLogOff may be called from any thread. The dialog is built on the UI thread, so its
        // button callbacks reach the listener there.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act)
                        .setTitle(R.string.login_off_title)
                        .setMessage(R.string.login_off_message)
                        .setPositiveButton(R.string.login_off_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBTLogger.LogD(TAG, "用户确认注销");
                                // Confirming only reports success; the sign-out comes later, when
                                // the game calls doLogOffSuccess.
                                l.onLoginOffSuccess();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                l.onLoginOffFailed("cancelled");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // A cancel by back key or outside touch closes the dialog without a
                            // button press and reports the same failure as the cancel button.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                l.onLoginOffFailed("cancelled");
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void doLogOffSuccess() {
        DBTLogger.LogD(TAG, "注销成功，退出登录");
        // With DBTLoginManagerImp registered, this clears the kept user, so the next login goes to
        // a sign-in platform again.
        DBTClient.getManager(DBTLoginManager.class).logout();
    }
}
