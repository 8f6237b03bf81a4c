/*
 * Lists eight screen orientations, each portrait or landscape, plain, reversed, left or right.
 */
package com.dravodex.sdk.core

enum class Orientation {
    PORTRAIT,

    LANDSCAPE,

    // eg. upside down
    PORTRAIT_REVERSE,

    LANDSCAPE_REVERSE,

    PORTRAIT_LEFT,

    PORTRAIT_RIGHT,

    LANDSCAPE_LEFT,

    LANDSCAPE_RIGHT
}
