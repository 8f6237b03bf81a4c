/*
 * Overrides each lifecycle and input callback only to hand it to the ActManager singleton, along
 * with a lambda that runs the matching super method, and holds no state of its own. Whether and
 * when the Activity's default handling runs is decided on the other side. Void callbacks wrap
 * super in a lambda that returns null to fit NotifyCallListener<Object>. Boolean callbacks hand
 * super's result back through the lambda and return whatever the manager answers.
 */
package com.weltaria.common.act.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The app's one Activity (the launcher): it registers itself with ActManager, which builds the
 * start and game templates, and hands ActManager every call it routes, with the Activity's own
 * handling (the super method) for the template to run.
 */
public class LauncherAct extends Activity {

    /**
     * The singleton is looked up on every call rather than cached, so each callback reaches
     * whatever instance ActManager.getInstance returns at that moment.
     */
    private ActManager manager() {
        return ActManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before manager().onCreate, so ActManager already holds this Activity when that
        // call starts.
        ActManager.registerContext(this);
        // An Activity must call super.onCreate. Here that happens only if ActManager or the
        // current template runs the lambda, which BaseTemplate's default does.
        manager().onCreate(savedInstanceState, () -> {
            super.onCreate(savedInstanceState);
            return null;
        });
    }

    @Override
    protected void onStart() {
        manager().onStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        manager().onRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onResume() {
        manager().onResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        manager().onWindowFocusChanged(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    protected void onPause() {
        manager().onPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onStop() {
        manager().onStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        manager().onDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        // If the lambda is not run, the default back handling, which finishes the Activity, is
        // skipped. That lets a template consume the back press.
        manager().onBackPressed(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super stores the view hierarchy's state into outState, so skipping the lambda leaves
        // that state out of the bundle.
        manager().onSaveInstanceState(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        manager().onRestoreInstanceState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        manager().onNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager().onActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        manager().onRequestPermissionsResult(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        manager().onConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        manager().onLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        manager().onTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The boolean that comes back goes to Android as whether the event was consumed.
        return manager().onTouchEvent(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Skipping the lambda here keeps the touch from every view in the window, not only from
        // this Activity's onTouchEvent.
        return manager().dispatchTouchEvent(event, () -> super.dispatchTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return manager().onGenericMotionEvent(event, () -> super.onGenericMotionEvent(event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // As with touches, not running the lambda keeps the key from the window's views and from
        // onKeyDown and onKeyUp.
        return manager().dispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return manager().onKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return manager().onKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }
}
