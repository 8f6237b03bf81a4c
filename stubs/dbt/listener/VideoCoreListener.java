/*
 * Stand-in for the ad mediation SDK's listener of a video adapter (an ad service that can't be had
 * here): the ad calls, and the video's start, end and reward.
 */
package dbt.listener;

public interface VideoCoreListener extends AdCoreListener {

    void onVideoStarted();

    void onVideoCompleted();

    void onVideoRewarded(String reward);
}
