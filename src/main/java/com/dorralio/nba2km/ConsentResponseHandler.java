package com.dorralio.nba2km;

import com.usercentrics.sdk.UsercentricsConsentUserResponse;

import kotlin.jvm.functions.Function1;

/**
 * Adapter that passes a consent response to one of two handlers of the owner, keeping the
 * index it was built with.
 */
public final class ConsentResponseHandler implements Function1 {
    public final int branch;
    public final CDUsercentricsCMP.BannerLayerLauncher owner;
    public final int index;

    public ConsentResponseHandler(CDUsercentricsCMP.BannerLayerLauncher owner, int index, int branch) {
        this.branch = branch;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p0) {
        int index = this.index;
        CDUsercentricsCMP.BannerLayerLauncher owner = this.owner;
        UsercentricsConsentUserResponse response = (UsercentricsConsentUserResponse) p0;
        // Branch 0 goes to onConsentCollected. Any other value goes to onInteractionResponse.
        switch (this.branch) {
            case 0:
                return owner.onConsentCollected(index, response);
            default:
                return owner.onInteractionResponse(index, response);
        }
    }
}
