/*
 * ApiObserver created for each EventTracker.trackScreenEventWithMap call; it casts a success to
 * JSONObject and ignores failure and finish.
 */
package app.toggle;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class ScreenTrackCallback extends ApiObserver {
    @Override
    public void onSuccess(Object o) {
        JSONObject json = (JSONObject) o;
    }

    @Override
    public void onFailure(String s) {

    }

    @Override
    public void onFinish() {

    }
}
