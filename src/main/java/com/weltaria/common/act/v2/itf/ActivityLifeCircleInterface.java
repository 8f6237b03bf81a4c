/*
 * The contract that ActManager and the templates share: each method mirrors an Activity callback
 * with the same parameters. The listener's type follows the callback's return type. It is Object
 * for void callbacks, whose host lambdas return null, and Boolean for input handlers, whose result
 * reports whether the event was consumed. An implementation can run the listener before or after
 * its own work, or not at all.
 */
package com.weltaria.common.act.v2.itf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The Activity's lifecycle and input calls, each with the Activity's own handling of it as the
 * last argument.
 */
public interface ActivityLifeCircleInterface {
    /**
     * The only method that returns an object. LauncherAct does not override getResources, and
     * BaseTemplate's default returns the listener's value unchanged.
     */
    Resources getResources(NotifyCallListener<Resources> notifyCallListener);

    /**
     * For onCreate, onStart, onResume, onPause, onStop, onDestroy and onRestart the listener has
     * to be run. Android throws SuperNotCalledException when an Activity skips super in those
     * callbacks.
     */
    void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener);

    void onStart(NotifyCallListener<Object> notifyCallListener);

    void onResume(NotifyCallListener<Object> notifyCallListener);

    void onWindowFocusChanged(boolean hasFocus, NotifyCallListener<Object> notifyCallListener);

    void onPause(NotifyCallListener<Object> notifyCallListener);

    void onStop(NotifyCallListener<Object> notifyCallListener);

    void onDestroy(NotifyCallListener<Object> notifyCallListener);

    void onBackPressed(NotifyCallListener<Object> notifyCallListener);

    void onSaveInstanceState(Bundle outState, NotifyCallListener<Object> notifyCallListener);

    void onRestoreInstanceState(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener);

    void onNewIntent(Intent intent, NotifyCallListener<Object> notifyCallListener);

    void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> notifyCallListener);

    /**
     * For the Boolean methods the returned value is the consumed flag. Returning the listener's
     * value keeps the platform's default behaviour.
     */
    boolean onTouchEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener);

    boolean dispatchTouchEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener);

    boolean dispatchKeyEvent(KeyEvent event, NotifyCallListener<Boolean> notifyCallListener);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                    NotifyCallListener<Object> notifyCallListener);

    void onConfigurationChanged(Configuration newConfig, NotifyCallListener<Object> notifyCallListener);

    void onRestart(NotifyCallListener<Object> notifyCallListener);

    void onLowMemory(NotifyCallListener<Object> notifyCallListener);

    /**
     * level is the ComponentCallbacks2 trim level, passed through unchanged.
     */
    void onTrimMemory(int level, NotifyCallListener<Object> notifyCallListener);

    boolean onKeyUp(int keyCode, KeyEvent event, NotifyCallListener<Boolean> notifyCallListener);

    boolean onKeyDown(int keyCode, KeyEvent event, NotifyCallListener<Boolean> notifyCallListener);

    boolean onGenericMotionEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener);
}
