package com.chartboost.heliumsdk.domain

/**
 * Why a partner operation failed, as the metrics report it.
 */
enum class HeliumErrorCode(val message: String) {
    /**
     * Gson writes a constant into the posted metrics by its name, so renaming one changes what the
     * server receives.
     */
    PARTNER_ERROR("The partner returned an error."),
    PARTNER_SDK_INIT_SKIPPED("The partner was skipped and its SDK not set up."),
    INTERNAL("An internal error occurred."),
    PARTNER_SDK_NOT_INITIALIZED("The partner SDK failed to set up."),
    PARTNER_SDK_NOT_LINKED("The partner SDK or its adapter is not linked."),
    PARTNER_SDK_TIMEOUT("The partner did not answer in time.")
}
