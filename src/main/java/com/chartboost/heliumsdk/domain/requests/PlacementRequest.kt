package com.chartboost.heliumsdk.domain.requests

/**
 * Asks the mediation server for the placement config.
 */
class PlacementRequest(callback: HeliumRequestResponseCallback) :
    HeliumRequest(Endpoints.URL.PLACEMENTS, "{}", callback)
