package com.chartboost.heliumsdk.domain.requests

/**
 * The paths of the mediation server, relative to the ServerUrl setting.
 */
object Endpoints {
    object URL {
        const val PLACEMENTS = "/helium/v1/placements"

        object Sdk {
            /** The partner operations that metrics are posted for, each to a path of its own. */
            enum class Event {
                PREBID,
                LOAD,
                SHOW,
                INITIALIZATION;

                /**
                 * The constant's name in lower case: INITIALIZATION posts to
                 * /helium/v1/event/initialization, so renaming a constant moves its path.
                 */
                val path: String
                    get() = "/helium/v1/event/" + name.lowercase()
            }
        }
    }
}
