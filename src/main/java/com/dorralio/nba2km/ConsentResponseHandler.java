package com.dorralio.nba2km;

import com.usercentrics.sdk.UsercentricsConsentUserResponse;

import kotlin.jvm.functions.Function1;

/**
 * Adapter that passes a consent response to one of two handlers of the owner, keeping the
 * stage it was built with.
 */
public final class ConsentResponseHandler implements Function1 {
    public final int branch;
    public final CDUsercentricsCMP.BannerLayerLauncher owner;
    public final int stage;

    public ConsentResponseHandler(CDUsercentricsCMP.BannerLayerLauncher owner, int stage, int branch) {
        this.branch = branch;
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public final Object invoke(Object userResponse) {
        UsercentricsConsentUserResponse response = (UsercentricsConsentUserResponse) userResponse;
        // Branch 0 goes to onConsentCollected. Any other value goes to onInteractionResponse.
        switch (this.branch) {
            case 0:
                return owner.onConsentCollected(stage, response);
            default:
                return owner.onInteractionResponse(stage, response);
        }
    }
}
