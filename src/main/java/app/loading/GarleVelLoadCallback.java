/*
 * API observer for the GarleVel list request. On success it registers the loading activity's
 * shared status listener with the router, opens the GarleVel screen, passes the activity's normal
 * cart id as the order reference and then finishes the activity. On failure it shows the price
 * error dialog with code 2.
 */
package app.loading;

import apiclient.ApiObserver;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;

import com.zalrolix.screens.MDLoadingActivity;

import org.json.JSONObject;

public final class GarleVelLoadCallback extends ApiObserver {
    public final MDLoadingActivity activity;

    public GarleVelLoadCallback(MDLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        // The cast throws ClassCastException if the observer delivers anything other than a
        // JSONObject.
        final JSONObject result = (JSONObject) data;
        GarleVelRouter.setGarleVelStatusListener(MDLoadingActivity.garleVelStatusListener);
        GarleVelHelper.getInstance().openGarleVel(activity);
        GarleVelHelper.getInstance().setCartOrderRef(activity.normalCartId);
        activity.finish();
    }

    @Override
    public final void onFailure(String error) {
        activity.showPriceErrorDialog(2);
    }

    @Override
    public final void onFinish() {
    }
}
