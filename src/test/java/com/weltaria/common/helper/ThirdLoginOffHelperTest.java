/*
 * Checks account deletion for a signed-in user. doLogOff asks the player in an alert dialog: the
 * negative button reports "cancelled" and the positive button reports success. The stored user
 * stays until doLogOffSuccess signs them out. The test sets the activity as the main activity,
 * registers the real login manager with DBTClient, and signs in through
 * DBTLoginManagerImpTest.signIn before any deletion prompt is opened.
 */
package com.weltaria.common.helper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.account.listener.LoginOffListener;
import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.login.DBTLoginManagerImp;
import com.weltaria.common.login.DBTLoginManagerImpTest;
import com.weltaria.common.managers.DBTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginOffHelperTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * Each call opens a new confirmation and presses the given button on the newest dialog. It
     * then drains the main looper so the listener's result is added to answers before the call
     * returns.
     */
    private void answer(int button) {
        ThirdLoginOffHelper.getInstance().doLogOff(new LoginOffListener() {
            public void onLoginOffSuccess() {
                answers.add("deleted");
            }

            public void onLoginOffFailed(String msg) {
                answers.add(msg);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void deletesTheAccountOnlyWhenThePlayerConfirmsThenSignsOut() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UserAppHelper.getInstance().setMainAct(act);
        DBTClient.registerManager(DBTLoginManager.class, DBTLoginManagerImp.class.getName());
        DBTLoginManager login = DBTClient.getManager(DBTLoginManager.class);
        DBTLoginManagerImpTest.signIn(login, act, "alice");

        answer(BUTTON_NEGATIVE);
        answer(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("cancelled", "deleted"), answers);
        // Confirming the deletion leaves the user in place; only doLogOffSuccess clears it.
        assertNotNull(login.getUserInfo());
        ThirdLoginOffHelper.getInstance().doLogOffSuccess();
        assertNull(login.getUserInfo());
    }
}
