/*
 * Public interface that supplies an AdCache through one read-only property.
 */
package com.dravodex.sdk.core

interface ComponentSource {
    val adCache: AdCache
}
