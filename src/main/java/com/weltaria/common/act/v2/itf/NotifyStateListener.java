package com.weltaria.common.act.v2.itf;

import android.view.View;

/**
 * How a template asks the host Activity (through ActManager) to show its content, or to switch
 * from the start template to the game template.
 */
public interface NotifyStateListener {
    void onContentViewSet(int resId);

    void onContentViewSet(View view);

    /**
     * Takes no arguments because the game template it switches to is the one ActManager already
     * built.
     */
    void onStatePush();
}
