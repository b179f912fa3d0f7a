package com.google.android.play.agesignals;

import java.util.Date;

/* Stand-in for the Play Age Signals library, which cannot be had here: written from its callers (see AgeSignalsManager). */
public final class AgeSignalsResult {
    private final String mInstallId;
    private final Integer mAgeLower;
    private final Integer mAgeUpper;
    private final Integer mSignificantChangeStatus;

    AgeSignalsResult(String installId, Integer ageLower, Integer ageUpper, Integer significantChangeStatus) {
        mInstallId = installId;
        mAgeLower = ageLower;
        mAgeUpper = ageUpper;
        mSignificantChangeStatus = significantChangeStatus;
    }

    public String installId() {
        return mInstallId;
    }

    public Integer ageLower() {
        return mAgeLower;
    }

    public Integer ageUpper() {
        return mAgeUpper;
    }

    public Date significantChangeApprovalDate() {
        return null;
    }

    public Integer ageRangeSource() {
        return null;
    }

    /** 0 unspecified, 1 approved, 2 pending, 3 declined. */
    public Integer significantChangeStatus() {
        return mSignificantChangeStatus;
    }
}
