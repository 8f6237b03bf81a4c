/*
 * Builds the SDK's component graph in the constructor, in field order, and start publishes the
 * finished container through instance.
 */
package com.dravodex.sdk.core

import android.content.Context

/**
 * Holds the SDK-wide components. start() builds it from the app's context and credentials, and it
 * must run before any AdFactory reads instance.
 */
class SdkContainer private constructor(context: Context, val appId: String, val appSignature: String) {
    /**
     * Keeps only the application context, so the container holds no reference to the activity that
     * was passed in.
     */
    private val androidComponent = AndroidComponent(context.applicationContext)
    private val executorComponent = ExecutorComponent()
    /**
     * The lambda reads sdkComponent, which is assigned two lines later, so it works only when it
     * is invoked after construction has finished.
     */
    private val applicationComponent: ApplicationComponent = ApplicationComponent(executorComponent) { sdkComponent.tracker }
    private val renderComponent = RenderComponent()
    private val sdkComponent = SdkComponents(androidComponent, executorComponent, applicationComponent)

    internal fun androidComponent() = androidComponent

    internal fun executorComponent(): ExecutorSource = executorComponent

    internal fun applicationComponent() = applicationComponent

    internal fun renderComponent() = renderComponent

    internal fun sdkComponent() = sdkComponent

    companion object {
        /**
         * Reading it before start throws UninitializedPropertyAccessException, and each further
         * start call replaces it.
         */
        lateinit var instance: SdkContainer
            private set

        @JvmStatic
        fun start(context: Context, appId: String, appSignature: String): SdkContainer =
            SdkContainer(context, appId, appSignature).also { instance = it }
    }
}
