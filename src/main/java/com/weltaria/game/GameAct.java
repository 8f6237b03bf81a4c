package com.weltaria.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valdarix.plug.js.VALDARIXPlug;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.itf.GamePublicInterface;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.template.GameTemplate;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.UmengAnalyticManager;

/**
 * The game screen: the host Activity becomes the bridge's game Activity (VALDARIXPlug), which gets
 * the activity results, permission results, the back key and the end; Umeng's game agent starts in
 * it. The Cocos engine's view is not part of this build: a plain view stands in its place.
 */
public class GameAct extends GameTemplate implements GamePublicInterface {

    /**
     * The bridge and the analytics get the Activity that ActManager holds, not this template.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        Activity act = ActManager.getInstance().getAct();
        ActManager.getInstance().registerGameAct(this);
        // The bridge gets the game Activity here, before any results or back key below reach it.
        VALDARIXPlug.setGameActivity(act);
        DBTClient.getManager(UmengAnalyticManager.class).initSDKInGameAct(act);
        TextView view = new TextView(act);
        view.setText(R.string.game_view_standin);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setBackgroundColor(Color.rgb(0x3a, 0x1e, 0x5f));
        notifyState.onContentViewSet(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        // Every activity result goes on to the bridge, whatever the request code.
        VALDARIXPlug.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           NotifyCallListener<Object> notifyCallListener) {
        notifyCallListener.onCall();
        // Every permission result goes on to the bridge, whatever the request code.
        VALDARIXPlug.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The SDK's exit, or the game's own exit prompt: the Activity's default (finishing) doesn't run. */
    @Override
    public void onBackPressed(NotifyCallListener<Object> notifyCallListener) {
        VALDARIXPlug.onBackPressed();
    }

    @Override
    public void onDestroy(NotifyCallListener<Object> notifyCallListener) {
        // Here the bridge ends before notifyCallListener.onCall, the reverse of the order in the
        // other callbacks.
        VALDARIXPlug.onDestory();
        notifyCallListener.onCall();
    }
}
