/*
 * API observer for the preference request: success and failure both pass the activity to
 * proceedWhenReady, so the loading flow moves on whether or not preferences arrived.
 */
package app.loading;

import apiclient.ApiObserver;

import com.zalrolix.screens.MDLoadingActivity;

import org.json.JSONObject;

public final class PreferenceLoadCallback extends ApiObserver {
    public final MDLoadingActivity activity;

    public PreferenceLoadCallback(MDLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        JSONObject result = (JSONObject) data;
        MDLoadingActivity.proceedWhenReady(activity);
    }

    @Override
    public final void onFailure(String error) {
        MDLoadingActivity.proceedWhenReady(activity);
    }

    @Override
    public final void onFinish() {
    }
}
