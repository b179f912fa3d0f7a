package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Consent or Pay configuration.
 */
@Serializable
public data class ConsentOrPaySettings(
    /**
     * Enable/disable the Consent-or-Pay feature.
     */
    public val enableConsentOrPay: Boolean = false,

    /**
     * Whether vendor toggles are shown.
     */
    public val showTogglesForVendors: Boolean = true,

    /**
     * Publisher restrictions configuration.
     */
    public val publisherRestrictions: Map<String, String> = emptyMap(),

    /**
     * Special Features configuration.
     */
    public val specialFeatures: Map<String, String> = emptyMap()
)
