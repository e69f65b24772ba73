/*
 * API callback for the social sign-in request. Success runs SigninActivity's static deep-link
 * check and errors are ignored.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.SigninActivity;

import app.core.ApiClient;

import org.json.JSONObject;

public final class SigninSocialCallback extends ApiClient.ApiCallback {
    public final SigninActivity activity;

    public SigninSocialCallback(SigninActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        SigninActivity.checkMcRibDeluxeDeepLink();
    }

    @Override
    public final void onError(JSONObject err) {
        //no operation
    }
}
