/*
 * Checks the weekly clearing of cached videos and downloaded APK files. It plants one file of each
 * kind and sets the stored day of the last clearing to seven days back; removeVideoFile then
 * leaves both files. With the mark set to eight days back, the same call deletes both files and
 * stores today's day of year as the new mark.
 */
package com.valdarix.api.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerTest {

    @Test
    public void theVideoCacheIsClearedWhenItsLastClearingIsOverAWeekOld() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        Context app = RuntimeEnvironment.getApplication();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        File video = new File(FileUtils.getLocatDirPath(), "old.mp4");
        File apk = new File(FileUtils.getExternalDownload(), "old.apk");
        // Both files must be new: a file left over from an earlier run makes createNewFile return
        // false and fails the test here.
        assertTrue(video.createNewFile() && apk.createNewFile());

        // Seven days back is the boundary that must keep the files. On day 100 the stored mark is
        // 93.
        ClassUtil.setSharePrefParamIntValue(app, "key_video_file_load_time", today - 7);
        new VideoController(app).removeVideoFile();
        assertTrue(video.exists() && apk.exists());

        ClassUtil.setSharePrefParamIntValue(app, "key_video_file_load_time", today - 8);
        // A fresh controller is built for each call, so each call reads the mark from preferences
        // and not from a field of an earlier instance.
        new VideoController(app).removeVideoFile();
        assertFalse(video.exists() || apk.exists());
        // After a clearing the mark is today, so the next week is counted from now.
        assertEquals(today, ClassUtil.getSharePrefParamIntValue(app, "key_video_file_load_time", 0));
    }
}
