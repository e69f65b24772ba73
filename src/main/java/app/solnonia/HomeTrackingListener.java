/*
 * The tracking reply is logged under the tag trackEvent, with the fragment's simple class name and
 * the JSON. Success and error write the same message, so the log cannot tell them apart.
 */
package app.solnonia;

import app.core.ApiClient;
import app.log.Logger;

import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

import org.json.JSONObject;

/**
 * Logs the home view tracking response.
 */
public final class HomeTrackingListener extends ApiClient.ApiCallback {
    @Override
    public final void onSuccess(final JSONObject json) {
        Logger.d("trackEvent", "home_view_" + HomeAnimatorFragment.class.getSimpleName() + "_" + json);
    }

    @Override
    public final void onError(final JSONObject json) {
        Logger.d("trackEvent", "home_view_" + HomeAnimatorFragment.class.getSimpleName() + "_" + json);
    }
}
