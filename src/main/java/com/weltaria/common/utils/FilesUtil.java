/*
 * Tells whether an asset of the given name can be opened; the stream is closed at once.
 */
package com.weltaria.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FilesUtil {

    public static boolean assetFileExists(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
