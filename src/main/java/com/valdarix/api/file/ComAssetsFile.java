package com.valdarix.api.file;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The ad API's own files: the config files and the unpacked resource zips, in one folder of the
 * app's files.
 */
public class ComAssetsFile {
    /** Suffixes of the Chinese and English resources of an ad type. */
    public static String _ZH = "_zh";
    public static String _EN = "_en";

    /** Makes the folder of the config and the resource zips. */
    public static void initZipFile(Context ctx) {
        getFileDir().mkdirs();
    }

    /**
     * The folder "dbtapi" in the files of UserAppHelper.curApp(), not of a passed Context.
     */
    public static File getFileDir() {
        return new File(UserAppHelper.curApp().getFilesDir(), "dbtapi");
    }

    public static String readFileContent(Context ctx, String name) throws IOException {
        // Reads the whole file as UTF-8. A missing file throws an IOException.
        return new String(Files.readAllBytes(new File(getFileDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    public static boolean writeFileContent(String name, String content) throws IOException {
        // The folder is made first, so writing works even before initZipFile. An earlier file of
        // the same name is overwritten. The method returns true or throws.
        getFileDir().mkdirs();
        try (OutputStream out = new FileOutputStream(new File(getFileDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }
}
