/*
 * Lists the states of an ad unit with numeric codes. nameOf turns a code back into its name.
 */
package com.dravodex.sdk.core

import java.util.NoSuchElementException

/**
 * The states an ad unit passes through.
 */
internal enum class AdState(val code: Int) {

    ASKED_TO_CACHE(0),

    ASKED_TO_SHOW(1),

    REQUESTING_TO_CACHE(2),

    REQUESTING_TO_SHOW(3),

    DOWNLOADING_TO_CACHE(4),

    DOWNLOADING_TO_SHOW(5),

    READY(6),

    ASKING_UI_TO_SHOW_AD(7),

    DONE(8);

    companion object {
        /**
         * Returns text such as "Unknown state: 42" instead of throwing when no entry has that
         * code.
         */
        fun nameOf(state: Int) = try {
            AdState.values().first { it.code == state }.name
        } catch (e: NoSuchElementException) {
            "Unknown state: $state"
        }
    }
}
