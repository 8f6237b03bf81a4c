/*
 * Stand-in for the Cocos engine's CocosHelper (the engine is a host that can't be had here): the app
 * has no separate game thread, so runOnGameThread runs the task at once on the calling thread.
 */
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        // Cocos itself queues the task for its game thread.
        runnable.run();
    }
}
