/*
 * unPackLoadZip adds to the in-memory queued count and hands the zip to a single worker thread, so
 * zips are fetched and unpacked in the order they were queued. Each unpack that succeeds calls
 * done(), which raises the stored value by one and compares it with queued. setDownLoadValue
 * resets both the stored value and queued, so it belongs before a batch's unPackLoadZip calls. A
 * zip that fails is only logged and is not counted.
 */
package com.valdarix.api.file;

import android.content.Context;

import com.valdarix.api.utils.Logger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the config's resource zips one after another and unpacks each into a folder of its
 * name. The download value, kept in the preferences, counts the zips unpacked since it was last
 * set; when it reaches the number queued, the CompleteListener is called (on the download thread).
 */
public class DownLoaderUtil {
    private static final String TAG = "API DownLoaderUtil";
    private static final String KEY_DOWNLOAD_VALUE = "key_api_download_value";
    private final Context ctx;
    /**
     * One thread, so only one zip is fetched and unpacked at a time, in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private CompleteListener mCompleteListener;
    /**
     * Lives only in memory, while the count it is compared with is kept in the preferences.
     */
    private int queued;

    public interface CompleteListener {
        void onComplete();
    }

    public DownLoaderUtil(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public void setCompleteListener(CompleteListener listener) {
        mCompleteListener = listener;
    }

    /** Sets the count, and forgets the zips queued before. */
    public synchronized void setDownLoadValue(int value) {
        queued = value;
        SharedPreferencesUtil.getInstance().setInt(ctx, KEY_DOWNLOAD_VALUE, value);
    }

    public String getDownLoadValue() {
        return String.valueOf(SharedPreferencesUtil.getInstance().getInt(ctx, KEY_DOWNLOAD_VALUE, 0));
    }

    public synchronized void unPackLoadZip(Context ctx, final String url, final String name) {
        // Synchronized together with setDownLoadValue, so a reset and a new zip never interleave.
        queued++;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    unpack(url, new File(ComAssetsFile.getFileDir(), name));
                    done();
                } catch (IOException e) {
                    Logger.LogD(TAG, "unPackLoadZip " + url + " e : " + e);
                }
            }
        });
    }

    private void done() {
        int value;
        synchronized (this) {
            // The read, the increment and the write happen under one lock; with a stored 2 and
            // queued 3, the value becomes 3 and the listener fires.
            value = Integer.parseInt(getDownLoadValue()) + 1;
            SharedPreferencesUtil.getInstance().setInt(ctx, KEY_DOWNLOAD_VALUE, value);
        }
        Logger.LogD(TAG, "download value : " + value + " of " + queued);
        if (value == queued && mCompleteListener != null) {
            mCompleteListener.onComplete();
        }
    }

    private static void unpack(String url, File dir) throws IOException {
        dir.mkdirs();
        try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved inside the zip's own folder, with their subfolders
                // created as needed.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a zip may list files without listing their
                // directories.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int size;
                    // zip.read returns -1 at the end of the current entry, not at the end of the
                    // whole zip.
                    while ((size = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                    }
                }
            }
        }
    }
}
