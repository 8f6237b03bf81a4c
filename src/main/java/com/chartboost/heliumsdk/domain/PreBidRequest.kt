package com.chartboost.heliumsdk.domain

/**
 * The request for the partners' bidder information (tokens) ahead of an auction for a placement.
 */
class PreBidRequest(val heliumPlacement: String)
