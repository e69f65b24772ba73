package app.toggle;

import apiclient.ApiObserver;

import org.json.JSONObject;

/**
 * Response observer that ignores success, failure and finish. The success cast throws for a result
 * that is not a JSONObject.
 */
public final class NewPhotoCallback extends ApiObserver {
    /**
     * On success.
     *
     * @param obj the obj
     */
    @Override
    public void onSuccess(Object obj) {
        JSONObject json = (JSONObject) obj;
    }

    /**
     * On failure.
     *
     * @param message the message
     */
    @Override
    public void onFailure(String message) {

    }

    /**
     * On finish.
     */
    @Override
    public void onFinish() {

    }
}
