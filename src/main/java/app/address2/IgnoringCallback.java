/*
 * Accepts an API result and discards it: success casts the result to JSONObject, and failure and
 * finish do nothing.
 */
package app.address2;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class IgnoringCallback extends ApiObserver {
    @Override
    public final void onSuccess(Object object) {
        JSONObject json = (JSONObject) object;
    }

    @Override
    public final void onFailure(String str) {
    }

    @Override
    public final void onFinish() {
    }
}
