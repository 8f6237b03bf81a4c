package com.valdarix.api.utils;

import android.os.Environment;

import com.weltaria.common.UserAppHelper;

import java.io.File;

/**
 * The ad API's media folders: the local one for videos and images (cleared by the video cache
 * clean-up), and the download folder of the APKs.
 */
public class FileUtils {

    public static String getLocatDirPath() {
        // Internal storage under the app's files folder.
        File dir = new File(UserAppHelper.curApp().getFilesDir(), "dbtapi_media");
        // The result of mkdirs is not checked: it is false for an existing folder too, and the
        // path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }

    /** Null while there is no external storage. */
    public static String getExternalDownload() {
        File dir = UserAppHelper.curApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? null : dir.getPath();
    }
}
