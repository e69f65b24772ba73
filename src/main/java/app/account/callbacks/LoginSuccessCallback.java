/*
 * API callback for a login request. On success, if the fragment is hosted by a SigninActivity, it
 * runs that activity's static deep-link check. Errors are ignored.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.LoginFragment;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;

import org.json.JSONObject;

import app.core.ApiClient;

public final class LoginSuccessCallback extends ApiClient.ApiCallback {
    public final LoginFragment fragment;

    public LoginSuccessCallback(LoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        // instanceof is false when getActivity() returns null, so a detached fragment skips the
        // check.
        if (fragment.getActivity() instanceof SigninActivity) {
            SigninActivity.checkMcRibDeluxeDeepLink();
        }
    }

    @Override
    public final void onError(JSONObject response) {
    }
}
