/*
 * Request observer that ignores every outcome. Success, failure and finish all do nothing, so
 * callers can send a request without handling its result.
 */
package app.galnovio;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class NoOpCallback
        extends ApiObserver<JSONObject>
{
    public NoOpCallback() {
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
    }

    @Override
    public final void onFailure(String string) {
    }

    @Override
    public final void onFinish() {
    }
}
