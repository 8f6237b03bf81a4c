/*
 * Tests the login manager against the platform's sign-in page, which appears as an alert dialog
 * with a text field. The player types a name there and presses a button, and the delegate receives
 * either the user as JSON text or a failure flag. Each test gets its manager from DBTClient after
 * registering the implementation, and the config holds two platforms. results collects delegate
 * calls in order so tests can compare whole sequences; signIn is shared with other tests that need
 * a signed-in account.
 */
package com.weltaria.common.login;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;

import org.junit.Before;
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
public class DBTLoginManagerImpTest {

    private final List<String> results = new ArrayList<>();
    /**
     * Success records the user's JSON form, which is built with the activity, so act must be set
     * before the first login reports.
     */
    private final LoginDelegate delegate = new LoginDelegate() {
        public void onLoginSuccess(UserInfo userInfo) {
            results.add(userInfo.toString(act));
        }

        public void onLoginFailed(int flag, String msg) {
            results.add("failed " + flag);
        }
    };
    /**
     * The field is built with only the qq entry, and setUp adds the wx entry, so each test's
     * config holds both platforms.
     */
    private final LoginConfigBean config = qq();
    private Activity act;
    private DBTLoginManager manager;

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        DBTClient.registerManager(DBTLoginManager.class, DBTLoginManagerImp.class.getName());
        manager = DBTClient.getManager(DBTLoginManager.class);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        config.setWx(new LoginConfigBean.PlatformConfigBean("wx-id", "wx-secret"));
    }

    private static LoginConfigBean qq() {
        LoginConfigBean config = new LoginConfigBean();
        config.setQq(new LoginConfigBean.PlatformConfigBean("qq-id", "qq-key"));
        return config;
    }

    /** Signs the account in with QQ, as the player would. */
    public static void signIn(DBTLoginManager manager, Activity act, String name) {
        // The delegate comes from a separate instance, so whatever it records is not seen by the
        // caller; the method only leaves the account signed in.
        manager.login(act, qq(), new DBTLoginManagerImpTest().delegate);
        signInAs(name, BUTTON_POSITIVE);
    }

    /** The player types the account name on the platform's page and presses a platform's button. */
    private static void signInAs(String name, int button) {
        // The newest dialog is the page opened by the last login or switchLogin call, so this must
        // run right after that call.
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(page).getView()).setText(name);
        // The button chooses the platform: positive gives a qq user and neutral gives a wx user,
        // as the tests' checks on platform show.
        page.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String field(String json, String name) {
        return JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }

    @Test
    public void signsInThroughThePlatformAndKeepsTheUserForTheNextLaunch() {
        manager.login(act, config, delegate);
        signInAs("alice", BUTTON_POSITIVE);
        String alice = results.get(0);
        assertEquals("qq alice", field(alice, "platform") + " " + field(alice, "nickName"));

        // Registering again and calling init acts like a new launch: the new manager reloads the
        // stored user. A login then reports that same user without any page being answered.
        DBTClient.registerManager(DBTLoginManager.class, DBTLoginManagerImp.class.getName());
        manager = DBTClient.getManager(DBTLoginManager.class);
        manager.init();
        assertEquals(alice, manager.getUserInfo().toString(act));
        manager.login(act, config, delegate);
        assertEquals(Arrays.asList(alice, alice), results);
    }

    @Test
    public void failsWithoutAPlatformOrWhenThePlayerCancels() {
        // A config with no platforms reports LOGIN_FAILED_NOT_CONFIGURED as the first result.
        manager.login(act, new LoginConfigBean(), delegate);
        manager.login(act, config, delegate);
        // Negative on the page counts as a cancel: it gives LOGIN_FAILED_CANCELLED and no user is
        // stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("failed " + DBTLoginManager.LOGIN_FAILED_NOT_CONFIGURED,
                "failed " + DBTLoginManager.LOGIN_FAILED_CANCELLED), results);
        assertNull(manager.getUserInfo());
    }

    @Test
    public void aSwitchedAccountBecomesTheUserOnlyWhenOverridden() {
        manager.login(act, config, delegate);
        signInAs("alice", BUTTON_POSITIVE);
        manager.switchLogin(act, config, delegate);
        signInAs("bob", BUTTON_NEUTRAL);
        // After switchLogin the stored user is still the first account; only overrideUserInfo
        // replaces it with the switched one.
        assertEquals(results.get(0), manager.getUserInfo().toString(act));
        manager.overrideUserInfo(act);
        assertEquals(results.get(1), manager.getUserInfo().toString(act));
        assertEquals("wx bob", field(results.get(1), "platform") + " " + field(results.get(1), "nickName"));
    }
}
