/*
 * Checks that the reader classes in several packages all answer from the same settings file once
 * the user helper is initialised with the application. The checked classes are ConstantReader,
 * ContantReader, DBTConstantReader, AdsContantReader and LocationUtils. Int, bool and string reads
 * return the file's value, and a key the file lacks yields the caller's default or null.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdarix.common.DBTConstantReader;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.utils.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantReaderTest {

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everyNameReadsTheSettingsFile() {
        assertEquals(8, ConstantReader.getAdsContantValueInt("UnderageLimitLevel", 0));
        assertTrue(ContantReader.getAdsContantValueBool("ShowStartActPrivacyDlg", false));
        assertFalse(ConstantReader.getAdsContantValueBool("useAppCommonInfoPage", true));
        assertEquals("http://localhost:18480", DBTConstantReader.getValue("ServerUrl"));
        // An empty value in the file comes back as the empty string, not as the "unset" default,
        // so a blank key behaves differently from an absent one.
        assertEquals("", AdsContantReader.getAdsContantValueString("PureBgColor", "unset"));
        assertTrue(LocationUtils.isLocalConfigInChina());
        // Absent keys keep the caller's default.
        assertNull(DBTConstantReader.getValue("appsflyerId"));
        assertEquals(3, ConstantReader.getAdsContantValueInt("NoSuchKey", 3));
    }
}
