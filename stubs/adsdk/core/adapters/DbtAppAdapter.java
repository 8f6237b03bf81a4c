/*
 * Stand-in for the ad mediation SDK's app adapter of the in-house ads (an ad service that can't be
 * had here): the adapter a network starts with at the app's start. The in-house ad API needs none
 * (the app's start runs its config sync), so it does nothing.
 */
package adsdk.core.adapters;

public class DbtAppAdapter {
}
