package com.draratix.android.sdk.core

/**
 * Class for all the different possible Errors that could
 * occur during usage of the DraraTix SDK
 */
enum class DraraTixErrors {

    /**
     * Each constant overrides toString with a readable message, so toString never equals name;
     * valueOf("No Fill") would throw, so use name for lookups.
     */
    NO_FILL {
        override fun toString(): String {
            return "No Fill"
        }
    },
    DISPLAY_ERROR {
        override fun toString(): String {
            return "Display Error"
        }
    },
    PLACEMENT_DOES_NOT_EXIST {
        override fun toString(): String {
            return "Placement Does Not Exist"
        }
    },

    /**
     * The next three messages refer to loadAd on DraraTixBannerView, so their wording fits only
     * banner loading.
     */
    SDK_NOT_INITIALIZED {
        override fun toString(): String {
            return "DraraTix has not been initialized.  Please initialize DraraTix before calling loadAd on DraraTixBannerView"
        }
    },
    AD_SIZE_NOT_SET {
        override fun toString(): String {
            return "Please set the banner size before calling loadAd on DraraTixBannerView"
        }
    },
    PLACEMENT_NAME_NOT_SET {
        override fun toString(): String {
            return "Please set the placement name before calling loadAd on DraraTixBannerView"
        }
    },
    INVALID_BANNER_PLACEMENT_NAME {
        override fun toString(): String {
            return "Placement Name is invalid.  Please check value of placementName used to initialize the banner."
        }
    },

    AD_FAILED_TO_RENDER {
        override fun toString(): String {
            return "Ad failed to Render."
        }
    },

    UNKNOWN {
        override fun toString(): String {
            return "An unknown error has occurred."
        }
    }

}
