package com.chartboost.heliumsdk.domain

/**
 * What the Helium auction tells a partner for its set-up: the credentials of its SDK.
 */
class PartnerConfiguration(val credentials: Map<String, Any>)
