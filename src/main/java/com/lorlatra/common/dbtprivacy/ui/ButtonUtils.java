/*
 * Gives buttons press feedback: on Lollipop and newer, each given view gets the state-list
 * animator loaded from the shared pressed-animator resource, while older versions leave views
 * unchanged.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.weltaria.common.R;

public class ButtonUtils {

    /**
     * setStateListAnimator exists only from API 21.
     */
    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void applyPressAnimator(Context context, View... views){
        if(isLollipopOrNewer()){
            for (View view:views) {
                view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.dbt_btn_pressed_animator));
            }
        }
    }
}
