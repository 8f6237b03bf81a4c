/*
 * Robolectric tests that drive the privacy dialogs of the registered PrivacyManager through the
 * main looper. show() asks the manager for a dialog and appends every result code its callback
 * gives to codes; click() taps a button and runs 100 ms of queued work. The tests cover agreeing
 * (including a tap on the policy link), repeated calls after agreeing, refusing twice, the
 * check-box dialog chosen by an online parameter, and an update notice shown once per version. A
 * test that sets online parameters clears them in finally, so later tests see none of them.
 */
package com.lorlatra.common.dbtprivacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlatra.common.dbtprivacy.ui.d.ContentDialog;
import com.valdarix.adjh.R;
import com.valdarix.api.ApiTests;
import com.wedobest.feedback.FeedBackAct;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerImpTest {

    private Activity activity;
    /**
     * Result codes in the order the callback delivered them; JUnit builds a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        // As the app's start does: the managers registered (the privacy, Umeng and Firebase ones among them).
        UserApp.getInstance().initUserApp(RuntimeEnvironment.getApplication());
        UserAppHelper.setAppType(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PrivacyManager manager() {
        return DBTClient.getManager(PrivacyManager.class);
    }

    private Dialog show() {
        // Only the code is recorded and msg is dropped. The idle runs the posted work that builds
        // the dialog. getLatestDialog returns the most recent dialog ever created, so when no new
        // dialog appears it returns the previous one, which is what the assertSame checks rely on.
        manager().showPrivacy(activity, (code, msg) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Advances the looper clock by 100 ms, so tasks the click posts with a short delay also
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout for the tap; starts no stand-in server (the other sandbox holds its port)
    public void agreementIsKeptAndStartsTheWindow() {
        Dialog dialog = show();
        TextView content = dialog.findViewById(R.id.contentT);
        assertTrue(content.getText().toString().contains("电话权限"));
        // A tap on 《隐私政策》 opens the app's privacy page.
        Layout layout = content.getLayout();
        // The offset is two characters into 《隐私政策》, inside the title rather than on its opening
        // bracket, so the touch lands on the linked text.
        int at = content.getText().toString().indexOf("《隐私政策》") + 2, line = layout.getLineForOffset(at);
        // x and y are in the view's coordinates: padding plus the glyph's position in the layout.
        // y sits 2 px above the baseline so it stays within that line.
        float x = content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at), y = content.getTotalPaddingTop() + layout.getLineBaseline(line) - 2;
        ApiTests.tap(content, x, y);
        // The intent the tap started, which is recorded by the shadow activity rather than
        // launched.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isPrivacyPage", false));

        click(dialog, R.id.alert_confirm);
        assertFalse(dialog.isShowing());
        assertTrue(manager().isAgreePrivacy());
        // Inside the 2-day window no dialog shows and the code is -1; outside it, 1.
        assertSame(dialog, show());
        manager().emptyPermissionFrequencyControl();
        assertSame(dialog, show());
        assertEquals(Arrays.asList(1, -1, 1), codes);
        // Re-enabling the alert drops the stored agreement, so the following show() builds a new
        // dialog that is showing.
        manager().enablePermissionAlert();
        assertFalse(manager().isAgreePrivacy());
        assertTrue(show().isShowing());
    }

    @Test
    public void refusalAsksOnceMoreThenExits() {
        // Refusing the first dialog opens a second one (quit) and reports nothing yet, as the
        // empty codes check below confirms.
        click(show(), R.id.alert_notAllow);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("退出应用", ((TextView) quit.findViewById(R.id.alert_notAllow)).getText().toString());
        // The padding is scaled once to the dialog's height.
        LinearLayout background = quit.findViewById(R.id.alertBackground);
        // scale is the background's height in dp divided by 379. For example, a 379 dp height
        // gives scale 1, and the left padding is then exactly 16 dp in pixels.
        float scale = ContentDialog.pxToDp(activity, background.getLayoutParams().height) / 379f;
        assertEquals((int) (ContentDialog.dpToPx(activity, 16) * scale), background.getPaddingLeft());
        assertTrue(codes.isEmpty());
        // Refusing the second dialog reports 0 and leaves privacy unaccepted.
        click(quit, R.id.alert_notAllow);
        assertEquals(Arrays.asList(0), codes);
        assertFalse(manager().isAgreePrivacy());

        // A new round: refusing and then confirming on the follow-up dialog reports 1, so codes
        // becomes [0, 1].
        click(show(), R.id.alert_notAllow);
        click(ShadowDialog.getLatestDialog(), R.id.alert_confirm);
        assertEquals(Arrays.asList(0, 1), codes);
        assertTrue(manager().isAgreePrivacy());
    }

    @Test
    public void theSecondAlertKindAsksWithACheckBox() throws Exception {
        // Value "1" selects the dialog with a check box.
        OnlineParams.set("privacy_alert_kind", "1");
        try {
            Dialog check = show();
            CheckBox box = check.findViewById(R.id.checkBox);
            assertFalse(box.isChecked());
            // The box starts unchecked and is checked before confirming. No idle follows, so the
            // dismissal and the callback are expected to happen inside performClick.
            box.performClick();
            check.findViewById(R.id.alert_confirm).performClick();
            assertFalse(check.isShowing());
            assertEquals(Arrays.asList(1), codes);
            assertTrue(manager().isAgreePrivacy());
        } finally {
            OnlineParams.clear();
        }
    }

    @Test
    public void anUpdateShowsOncePerVersion() throws Exception {
        // commit writes synchronously, so the stored agreement is in place before show(). With it
        // set, only the update notice can appear.
        activity.getSharedPreferences("DBTPrivacy", 0).edit().putBoolean("alreadyAgreeFlag", true).commit();
        // An update of version 2 whose content must appear in the notice text.
        OnlineParams.set("privacy_update_info", "{\"version\":2,\"content\":\"新增条款\"}");
        try {
            Dialog update = show();
            String text = ((TextView) update.findViewById(R.id.contentT)).getText().toString();
            assertTrue(text, text.contains("隐私政策更新提示") && text.contains("新增条款"));
            click(update, R.id.alert_confirm);
            // A second call for the same version shows no new dialog but still reports 1, giving
            // [1, 1].
            assertSame(update, show());
            assertEquals(Arrays.asList(1, 1), codes);
        } finally {
            OnlineParams.clear();
        }
    }
}
