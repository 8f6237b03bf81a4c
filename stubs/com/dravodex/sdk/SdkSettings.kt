/*
 * Stand-in for the ad SDK's settings object (com.dravodex.sdk.SdkSettings), which the app hands to
 * AdFactory; the SDK's own class is not part of this project and nothing reads it here.
 */
package com.dravodex.sdk

class SdkSettings
