/*
 * Follows one video ad from load to close. VideoView loads apiId 61 with StubServer answering, and
 * show() starts VideoAct for a result. The test builds the player from that intent, prepares,
 * seeks, taps, completes and closes it, then hands the player's result back to VideoView. It
 * checks the delegate's event order and that each tracking event was sent once.
 */
package com.valdarix.api.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdarix.api.ApiTests;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActTest {

    @Test
    public void thePlayerPlaysTracksDownloadsOnClickAndVideoViewReportsComplete() throws Exception {
        ApiTests.start();
        // The device's media framework: a 2 s video, first and last frames of other sizes.
        String path = FileUtils.getLocatDirPath() + "/ad.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(path, 2000000, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ApiTests.Reports reports = new ApiTests.Reports();
        VideoView videoView = new VideoView(act, 61, "1", "1", reports);
        videoView.load();
        ApiTests.await(() -> reports.seen.contains("received"));
        // The end frame is the last one, taken once the duration is known.
        assertEquals(7, BitmapFactory.decodeFile(FileUtils.getLocatDirPath() + "/ad.jpg").getWidth());

        videoView.show();
        // The intent VideoView started for a result, which is recorded rather than launched.
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        VideoAct player = Robolectric.buildActivity(VideoAct.class, intent).setup().get();
        View root = player.getWindow().getDecorView();
        android.widget.VideoView video = (android.widget.VideoView) ApiTests.find(root, v -> v instanceof android.widget.VideoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(path, shadowVideo.getVideoPath());
        // The shadow video view prepares nothing by itself, so the prepared listener is called by
        // hand. Seeking to 1000 of 2000 ms and running 1 s of looper time lets playback reach the
        // half mark that "e=half" records.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A tap: the ad's APK (urlAtt 2) goes to the system's downloads.
        ApiTests.tap(video, 1, 1);
        DownloadManager downloads = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download enqueued, which the tap produced.
        assertEquals(StubServer.serverUrl() + "/dbtres/app.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Completion, then the close label; the result code and intent VideoAct set are then
        // passed back under request code 1001.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        ApiTests.find(root, v -> v instanceof TextView && "关闭".contentEquals(((TextView) v).getText())).performClick();
        videoView.onActivityResult(1001, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(Arrays.asList("received", "displayed", "clicked", "completed", "closed"), reports.seen);
        // Each tracking hit arrives asynchronously, so every event is awaited on its own and must
        // be seen exactly once. "e=complete&t=-1" needs t=-1 directly after the event.
        for (String event : new String[]{"e=start", "e=half", "e=click", "e=download_start", "e=complete&t=-1", "e=endcard", "e=close"}) {
            ApiTests.await(() -> ApiTests.tracked(event) == 1);
        }
    }
}
