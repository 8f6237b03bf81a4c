/*
 * Names impression actions, each paired with an integer code.
 */
package com.dravodex.sdk.core

/**
 * value is only a constructor parameter, not a property, so an entry's code can't be read back.
 */
enum class ImpressionAction(value: Int) {

    FORCE_DISMISS_IMPRESSION(7),
    START_ACTIVITY(9),
    SHOW_IMPRESSION_FOR_AD_UNIT(0),
    DISMISS_IMPRESSION_IF_DISPLAYED(1),
    IMPRESSION_ON_ANIMATE_IN_FINISH(2),
    VC_ANIMATE_DISMISS_TRANSITION_OUT(3),
    VC_REMOVE_IMPRESSION(4);
}
