/*
 * Logs the outcome of a click_instant_book tracking request. onSuccess expects its result to be a
 * JSONObject, and onFinish does nothing.
 */
package app.click2;

import org.json.JSONObject;

import app.log.Logger;
import apiclient.ApiObserver;

public final class ValreBexTrackCallback extends ApiObserver {

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        Logger.d("CALIxriTraFragment", "track click_instant_book success = " + jsonObject);
    }

    @Override
    public void onFailure(String message) {
        Logger.d("CALIxriTraFragment", "track click_instant_book failed" + message);
    }
}
