/*
 * Exercises the age-suitability alert. The limit level comes from the online parameters when they
 * hold an accepted level, and from the local setting otherwise. The popup shows that level, or the
 * online tips text when tips are set. showAlert opens the popup, drains the main looper so it is
 * displayed, and returns the newest popup's content view; text reads a TextView inside that view
 * by id.
 */
package com.weltaria.common.eligibleage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EligibleAgeHelperTest {

    /**
     * This is a one-element array so the lambda passed to showEligibleAgeAlert can increment it,
     * which a local int could not allow.
     */
    private final int[] dismissed = new int[1];

    private View showAlert(Activity activity) {
        EligibleAgeHelper.showEligibleAgeAlert(activity, () -> dismissed[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private String text(View alert, int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    @Test
    public void theAlertShowsTheLevelOrTheOnlineTips() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineParams.set("underage_limit_level", "12");
        try {
            assertEquals(12, EligibleAgeHelper.getUnderAgeLimitLevelStatic());
            View alert = showAlert(activity);
            assertEquals("适龄提示", text(alert, R.id.eligible_title));
            assertTrue(text(alert, R.id.eligible_content).contains("本游戏适合12岁以上的用户"));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Pressing confirm must both close the popup and run the dismiss callback exactly
            // once.
            alert.findViewById(R.id.eligible_confirm).performClick();
            assertFalse(popup.isShowing());
            assertEquals(1, dismissed[0]);

            // A level outside 0/8/12/16 falls back to the setting (8); online tips replace the text.
            OnlineParams.set("underage_limit_level", "5", "underage_limit_tips", "线上提示");
            // The level 5 is not one of the accepted levels, so the reader falls back to 8 from
            // the local setting.
            assertEquals(8, EligibleAgeHelper.getUnderAgeLimitLevelStatic());
            assertEquals("线上提示", text(showAlert(activity), R.id.eligible_content));
        } finally {
            // Clearing in finally stops the online values set here from reaching other tests in
            // the same process.
            OnlineParams.clear();
        }
    }
}
