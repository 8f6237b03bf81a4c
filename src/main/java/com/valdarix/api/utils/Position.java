package com.valdarix.api.utils;

import android.view.MotionEvent;

/**
 * Where a click went down and up on the ad, in pixels of the view, for the click URL's macros.
 */
public class Position {
    public int downX;
    public int downY;
    public int upX;
    public int upY;

    /** Takes the point of a down or up event; true for the up, which ends a click. */
    public boolean record(MotionEvent event) {
        // getAction is not masked, so only single-touch down and up match. MOVE, CANCEL and
        // secondary-pointer events change nothing and return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The coordinates are relative to the view, cut to whole pixels.
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = (int) event.getX();
            upY = (int) event.getY();
            return true;
        }
        return false;
    }
}
