/*
 * Every ActivityLifeCircleInterface method defaults to running the listener and, where a value is
 * expected, returning it as is. A template that overrides nothing therefore behaves like the plain
 * Activity. Subclasses override only the calls they need and choose where the listener runs
 * relative to their own code. The one piece of state is notifyState, the channel back to
 * ActManager.
 */
package com.weltaria.common.act.v2.template;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.weltaria.common.act.v2.itf.ActivityLifeCircleInterface;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.itf.NotifyStateListener;

/**
 * A screen of the one host Activity. Every call runs the Activity's own handling unless the
 * template overrides it; a template that overrides onCreate, onStart, onResume, onPause, onStop,
 * onDestroy or onRestart still runs it, as an Activity must call its super method there.
 */
public abstract class BaseTemplate implements ActivityLifeCircleInterface {

    // Set by ActManager.init: shows the template's content and asks for the switch to the game.
    protected NotifyStateListener notifyState;

    /**
     * This replaces any earlier listener; a template keeps only one at a time.
     */
    public void setNotifyState(NotifyStateListener notifyState) {
        this.notifyState = notifyState;
    }

    @Override
    public Resources getResources(NotifyCallListener<Resources> notifyCallListener) {
        // Yields the host Activity's own Resources, exactly as the listener returns them.
        return notifyCallListener.onCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener) {
        // Runs the host's super.onCreate. An override that never runs the listener makes Android
        // throw SuperNotCalledException.
        notifyCallListener.onCall();
    }

    @Override
    public void onStart(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onResume(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, NotifyCallListener<Object> notifyCallListener) {
        // hasFocus is not looked at here; the Activity handles the focus change itself.
        notifyCallListener.onCall();
    }

    @Override
    public void onPause(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onStop(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onDestroy(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onBackPressed(NotifyCallListener<Object> notifyCallListener) {
        // Running the listener lets the Activity finish on back. An override that returns without
        // running it consumes the back press.
        notifyCallListener.onCall();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, NotifyCallListener<Object> notifyCallListener) {
        // super.onSaveInstanceState writes the view state into outState, so an override that skips
        // the listener loses that state.
        notifyCallListener.onCall();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onNewIntent(Intent intent, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> notifyCallListener) {
        // requestCode, resultCode and data go unread here. A template that needs a result has to
        // override this method.
        notifyCallListener.onCall();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        // The listener's Boolean is unboxed on return. LauncherAct's lambdas box super's boolean,
        // so from there it is never null.
        return notifyCallListener.onCall();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        // An override that returns true without running the listener swallows the touch before any
        // view in the window sees it.
        return notifyCallListener.onCall();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        return notifyCallListener.onCall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           NotifyCallListener<Object> notifyCallListener) {
        // permissions and grantResults are parallel arrays, one result per requested permission.
        // This default does not read them.
        notifyCallListener.onCall();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onRestart(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onLowMemory(NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public void onTrimMemory(int level, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        return notifyCallListener.onCall();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        // The return value tells Android whether the key was handled. Running the listener keeps
        // the Activity's own key handling.
        return notifyCallListener.onCall();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event, NotifyCallListener<Boolean> notifyCallListener) {
        return notifyCallListener.onCall();
    }
}
