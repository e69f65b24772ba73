/*
 * Observes the GarleVel list request from the loading screen. On success, the activity goes on to
 * check the last cart order. On failure, the price error dialog opens, and finish does nothing.
 */
package app.upsell;

import apiclient.ApiObserver;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

public final class GarleVelListResponseHandler extends ApiObserver {
    public final LoadingActivity activity;

    public GarleVelListResponseHandler(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(String str) {
        // Code 2 matches the LoadingDialogClickListener branch that sends this same list request
        // again.
        activity.showPriceErrorDialog(2, null, null, null);
    }

    @Override
    public final void onSuccess(Object obj) {
        activity.checkLastCartOrder();
    }

    @Override
    public final void onFinish() {
        
    }
};
