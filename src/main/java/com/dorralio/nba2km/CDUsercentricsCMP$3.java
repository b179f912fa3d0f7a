package com.dorralio.nba2km;

import android.app.Activity;
import android.util.Log;

import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import kotlin.Unit;

/**
 * Shows one banner layer for a stage. It reaches the outer instance's private members only through
 * the static access methods.
 */
class CDUsercentricsCMP$3 implements Runnable
{
    final CDUsercentricsCMP outer;
    final int stage;
    final Activity fActivity;

    public CDUsercentricsCMP$3(final CDUsercentricsCMP outer, final Activity fActivity, final int stage)
	{
		this.outer = outer;
		this.fActivity = fActivity;
		this.stage = stage;
	}

    Unit onConsentCollected(int stage, final UsercentricsConsentUserResponse it)
    {
        // The first layer's response sets the controller ID that GetString(0) returns. The
        // analytic event is sent only when that ID is non-empty.
        CDUsercentricsCMP.accessSetControllerIDOutput(outer, it.getControllerId());
        if (CDUsercentricsCMP.accessGetControllerIDOutput(outer) != null && !CDUsercentricsCMP.accessGetControllerIDOutput(outer).isEmpty())
        {
            CDUsercentricsCMP.accessSendAnalyticEvent(outer, "Consent Collected", CDUsercentricsCMP.accessGetControllerIDOutput(outer));
        }
        CDUsercentricsCMP.accessFinalizeConsents(outer, stage, it.getConsents());
	 	return Unit.INSTANCE;
    }

    Unit onInteractionResponse(int stage, UsercentricsConsentUserResponse it)
	{
		UsercentricsUserInteraction userInteraction = it.getUserInteraction();
		Log.i("CDUsercentricsCMP", "userInteraction = " + userInteraction);
		if (userInteraction == UsercentricsUserInteraction.NO_INTERACTION)
		{
 			Log.i("CDUsercentricsCMP", "userInteraction = NO_INTERACTION");
		    CDUsercentricsCMP.accessSendAnalyticEvent(outer, "Consent Reviewed", "No Interaction");
		}
		else
		{
			CDUsercentricsCMP.accessSendAnalyticEvent(outer, "Consent Reviewed", "Interaction");
		}
		// The second layer leaves the controller ID unchanged and only finalizes the returned
		// consents.
		CDUsercentricsCMP.accessFinalizeConsents(outer, stage, it.getConsents());
		return Unit.INSTANCE;
	}

	@Override
	public void run()
	{
		final UsercentricsBanner usercentricsBanner = new UsercentricsBanner(fActivity, null);
		switch (stage)
		{
			case 1:
				usercentricsBanner.showFirstLayer(new ConsentResponseHandler(this, stage, 0));
				break;
			case 2:
				usercentricsBanner.showSecondLayer(new ConsentResponseHandler(this, stage, 1));
				break;
			// LaunchStageInternal is only called with 1 or 2 in this flow.
			default:
				Log.e("CDUsercentricsCMP", "LaunchUsercentricsStage1 invalid stage: " + stage);
		}
	}
}
