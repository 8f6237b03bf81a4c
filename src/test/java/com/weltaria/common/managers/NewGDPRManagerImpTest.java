/*
 * Tests the consent dialog of one class registered under both NewGDPRManager and GDPRManager. With
 * default settings the app counts as domestic: nothing shows at launch, and the delegate gets code
 * 1 with "not in EEA". The in-game dialog lists partners in a grid and, on refusal, reports code 0
 * with the caller's request code and message. With AppLocation 1 and a German locale, the launch
 * dialog appears once. A second launch call reports again without a new dialog. Each answer is
 * recorded as code, request code and message joined by commas.
 */
package com.weltaria.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdarix.adjh.R;
import com.weltaria.common.LocalSettings;
import com.weltaria.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewGDPRManagerImpTest {

    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    private final NewGDPRDelegate delegate = (code, requestCode, msg) -> answers.add(code + "," + requestCode + "," + msg);

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // As the app's start does: one manager answers both.
        DBTClient.registerManager(NewGDPRManager.class, NewGDPRManagerImp.class.getName());
        DBTClient.registerManager(GDPRManager.class, NewGDPRManagerImp.class.getName());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // idleFor moves the clock 100 ms ahead, so tasks posted with a short delay also run before
        // answers are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDomesticAppAsksOnlyInGame() {
        assertFalse(DBTClient.getManager(GDPRManager.class).locationInEeaOrUnknown());
        NewGDPRManager manager = DBTClient.getManager(NewGDPRManager.class);
        manager.showGDPRInLauncher(activity, delegate);
        assertNull(ShadowDialog.getLatestDialog());

        manager.showGDPRInApp(activity, 7, "settings", delegate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The partner grid is the second child of the alert background view.
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(R.id.alertBackground)).getChildAt(1);
        assertEquals(4, grid.getAdapter().getCount());
        // Partner names are underlined and scaled with the dialog (270px of 350dp here).
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_item);
        assertEquals("AppsFlyer", name.getText().toString());
        assertTrue((name.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // Margins scale by dialog width over 350 dp: 4 × 270 / 350 = 3.09, which the int cast
        // truncates to 3.
        assertEquals((int) (4 * 270 / 350f), ((ConstraintLayout.LayoutParams) name.getLayoutParams()).topMargin);
        click(R.id.alert_notAllow);
        // The launch call gave code 1 with request code 0; refusing in game gave code 0 with the
        // caller's 7 and "settings".
        assertEquals(Arrays.asList("1,0,not in EEA", "0,7,settings"), answers);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aForeignAppInTheEeaAsksAtLaunchOnce() throws Exception {
        // LocalSettings changes the setting in memory only, and the finally block restores "0" so
        // later tests see a domestic app again.
        LocalSettings.set("AppLocation", "1");
        try {
            assertTrue(DBTClient.getManager(GDPRManager.class).locationInEeaOrUnknown());
            NewGDPRManager manager = DBTClient.getManager(NewGDPRManager.class);
            manager.showGDPRInLauncher(activity, delegate);
            Dialog dialog = ShadowDialog.getLatestDialog();
            click(R.id.alert_confirm);
            manager.showGDPRInLauncher(activity, delegate);
            // The second launch call opens no new dialog but still reports code 1 with an empty
            // message.
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertEquals(Arrays.asList("1,0,", "1,0,"), answers);
        } finally {
            LocalSettings.set("AppLocation", "0");
        }
    }
}
