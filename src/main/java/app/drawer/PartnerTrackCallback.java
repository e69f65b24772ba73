package app.drawer;

import app.core.ApiClient;
import app.log.Logger;

import org.json.JSONObject;

/**
 * Answer to the report of a drawer partner tap; only logged.
 */
public final class PartnerTrackCallback extends ApiClient.ApiCallback {

    @Override
    public void onError(JSONObject response) {
        Logger.debug("trackDrawerPartnerClick", response == null ? "" : response.toString());
    }

    @Override
    public void onSuccess(JSONObject response) {
        Logger.debug("trackDrawerPartnerClick", response == null ? "" : response.toString());
    }
}
