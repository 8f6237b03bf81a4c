package com.weltaria.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void activityReadsTheAppName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("Weltaria", activity.getString(R.string.app_name));
    }
}
