package com.chartboost.heliumsdk.domain

import org.json.JSONObject

/**
 * One bid of an auction: the ad slot it is for, the partner that won it, the partner's own placement
 * and the impression-level revenue data (ILRD) that comes with it.
 */
class Bid(
    val adIdentifier: AdIdentifier,
    val partnerName: String,
    val partnerPlacementName: String,
    val ilrd: JSONObject? = null
)
