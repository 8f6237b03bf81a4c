/*
 * Each instance serves one download. The constructor fixes the URL, the title and the tracker, and
 * setValue must supply the package, the tracking map and the file name before downloadAPK runs.
 * downloadAPK either hands off to the installed app or enqueues a request and registers a receiver
 * for one completion broadcast. That receiver reads the same fields later, when the download ends,
 * so calling setValue after downloadAPK changes the tracking map that Track_DownloadEnd uses.
 */
package com.valdarix.api.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.Map;

/**
 * The APK of a download ad: opens the app if it is installed already, else downloads the APK
 * through the system's DownloadManager into the download folder and opens the installer when it
 * is done. Tracks Track_DownloadStart and Track_DownloadEnd of the ad's tracking map.
 */
public class DownLoadUtils {
    private static final String TAG = "API DownLoadUtils";
    private final Context ctx;
    private final String url;
    private final String title;
    private final TrackUtils trackUtils;
    private String pkg;
    private Map<String, Object> trackMap;
    private String fileName;

    /** title: the download's title in the notification; null shows the file name. */
    public DownLoadUtils(Context ctx, String url, String title, TrackUtils trackUtils) {
        this.ctx = ctx;
        this.url = url;
        this.title = title;
        this.trackUtils = trackUtils;
    }

    public void setValue(String pkg, Map<String, Object> trackMap, String fileName) {
        this.pkg = pkg;
        this.trackMap = trackMap;
        this.fileName = fileName;
    }

    public void downloadAPK() {
        // Without a package name there is no check for an installed app and the download always
        // starts. With one, a null launch intent (app absent, or no launcher entry) also falls
        // through to the download.
        Intent launch = pkg == null ? null : ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(launch);
            return;
        }
        Logger.LogD(TAG, "downloadAPK url : " + url + " fileName : " + fileName);
        final DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title == null ? fileName : title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns the ID that the completion broadcast carries; it is kept final so the
        // receiver can match it. Track_DownloadStart is sent right after the request is queued,
        // not when data starts arriving.
        final long id = dm.enqueue(request);
        trackUtils.doTrack(trackMap, "Track_DownloadStart", null);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion action may carry another download's ID, so only a matching ID
                // goes on; on a mismatch the receiver stays registered for the next broadcast.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // The receiver is unregistered on the first matching broadcast, before the result
                // is checked, so a download that ended without a file gets no second callback.
                ctx.unregisterReceiver(this);
                // DownloadManager gives null here when the download did not succeed, and then
                // neither Track_DownloadEnd nor the installer follows.
                Uri apk = dm.getUriForDownloadedFile(id);
                Logger.LogD(TAG, "download complete : " + apk);
                if (apk == null) {
                    return;
                }
                trackUtils.doTrack(trackMap, "Track_DownloadEnd", null);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI from DownloadManager;
                // NEW_TASK is needed because ctx may not be an Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 and later take an explicit export flag on runtime registration; exported lets
        // the system's DownloadManager broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }
}
