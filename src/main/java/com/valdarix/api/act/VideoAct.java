/*
 * Everything the player does is driven by the launching intent's extras: videoPath, videoDura,
 * keep, cadEnd, apiId and positionType, with the same bundle handed to VideoEvent. onCreate builds
 * the views and sets the path. Once the player is prepared, tick posts itself every second until
 * onVideoEnd or onDestroy removes it. Completion and error both end in onVideoEnd, which differ
 * only in whether "complete" is tracked. The close button and the back key both leave through
 * finishWithResult, so the caller always gets the same four result extras.
 */
package com.valdarix.api.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.video.VideoEvent;

import java.io.File;

/**
 * The full-screen player of a video ad (extras from VideoView.showView). Plays the downloaded
 * video with a countdown, tracks start, progress, complete and close through VideoEvent, shows the
 * end card when the video ends, and hands a click to VideoEvent.onClickAction. The close button
 * shows after "keep" seconds, or at the end. Its result (RESULT_OK): "api_id", "position_type",
 * "video_click", "video_complete".
 */
public class VideoAct extends Activity {
    private static final String TAG = "API VideoAct";
    /**
     * Bound to the main looper so tick runs on the UI thread, where it may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Position position = new Position();
    private Bundle extras;
    private VideoEvent videoEvent;
    private android.widget.VideoView videoView;
    private TextView countdown;
    private TextView close;
    private ImageView endCard;
    /**
     * Starts at -1, a value that left, clamped at 0, can never take, so the first tick always
     * sends a time track.
     */
    private int lastLeft = -1;
    /**
     * Set once the video plays to its end; it keeps the "complete" track to one send and stops
     * onResume from restarting playback.
     */
    private boolean completed;

    /**
     * Shared by the video and the end card, so a click on either goes through the same position
     * and click action.
     */
    private final View.OnTouchListener clickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (position.record(event)) {
                videoEvent.onClickAction(VideoAct.this, position);
            }
            // Consuming the touch keeps the following move and up events coming to this listener
            // after the down.
            return true;
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // getCurrentPosition is in milliseconds and integer division floors it: 12,900 ms
            // gives 12 s.
            int played = videoView.getCurrentPosition() / 1000;
            // With videoDura 30 and 12 s played, left is 18; if the player runs past the given
            // duration, left stays at 0 instead of going negative.
            int left = Math.max(extras.getInt("videoDura") - played, 0);
            countdown.setText(String.valueOf(left));
            // A tick that lands twice within the same second sends no second time track.
            if (left != lastLeft) {
                lastLeft = left;
                videoEvent.doVideoTimeTrack(String.valueOf(left));
            }
            int keep = extras.getInt("keep");
            // A keep of 0, also what getInt returns when the extra is missing, never shows the
            // button early; with keep 5 it appears once 5 s have played.
            if (keep > 0 && played >= keep) {
                close.setVisibility(View.VISIBLE);
            }
            // Reschedules itself; only removeCallbacks in onVideoEnd or onDestroy stops the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        videoEvent = new VideoEvent(this);
        // VideoEvent reads the same extras, so its tracks and click action refer to the ad being
        // played.
        videoEvent.setBundle(extras);

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoView = new android.widget.VideoView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        root.addView(videoView, lp);
        videoView.setOnTouchListener(clickListener);

        // Added after the video so it draws over it, and hidden until the video ends.
        endCard = new ImageView(this);
        endCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        endCard.setVisibility(View.GONE);
        endCard.setOnTouchListener(clickListener);
        root.addView(endCard, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The labels are added last so they draw above both the video and the end card.
        countdown = newLabel(root, RelativeLayout.ALIGN_PARENT_LEFT);
        close = newLabel(root, RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setText("关闭");
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoEvent.doVideoEvtTrack("close");
                finishWithResult();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start tracking and the countdown wait for preparation, since the playback
                // position has no meaning before it.
                videoEvent.doVideoEvtTrack("start");
                handler.post(tick);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoEnd(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.LogD(TAG, "play error " + what + "/" + extra);
                onVideoEnd(false);
                // Returning true marks the error handled, so the completion listener is not called
                // as well; the video ends without a "complete" track.
                return true;
            }
        });
        // Preparation starts here; the start() in onResume is held by VideoView until the player
        // is prepared.
        videoView.setVideoPath(extras.getString("videoPath"));
    }

    private TextView newLabel(RelativeLayout root, int side) {
        TextView label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        label.setPadding(24, 12, 24, 12);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(side, RelativeLayout.TRUE);
        root.addView(label, lp);
        return label;
    }

    /** Stops the countdown, shows the end card (if its file is there) and the close button. */
    private void onVideoEnd(boolean complete) {
        handler.removeCallbacks(tick);
        // An error passes false, and completed keeps a repeated completion from tracking twice.
        if (complete && !completed) {
            completed = true;
            videoEvent.doVideoEvtTrack("complete");
        }
        countdown.setVisibility(View.GONE);
        String cadEnd = extras.getString("cadEnd");
        // cadEnd is a file name in FileUtils.getLocatDirPath(); without it, or without the file,
        // only the close button appears.
        File file = cadEnd == null ? null : new File(FileUtils.getLocatDirPath(), cadEnd);
        if (file != null && file.exists()) {
            endCard.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            endCard.setVisibility(View.VISIBLE);
            videoEvent.doVideoShowTrack("Track_CadShow", null);
        }
        // Shown on every end, errors included, so the user can always leave.
        close.setVisibility(View.VISIBLE);
    }

    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("api_id", extras.getInt("apiId"));
        result.putExtra("position_type", extras.getString("positionType"));
        result.putExtra("video_click", videoEvent.hasClicked());
        result.putExtra("video_complete", completed);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Back closes the player only while the close button shows. */
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself.
        if (close.getVisibility() == View.VISIBLE) {
            finishWithResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the end, coming back leaves the end card in place instead of replaying.
        if (!completed) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The tick is removed before the playback stops, so it cannot run against a stopped
        // player.
        handler.removeCallbacks(tick);
        videoView.stopPlayback();
        super.onDestroy();
    }
}
