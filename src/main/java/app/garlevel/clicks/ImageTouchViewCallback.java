/*
 * Observes the result of a tracking request tied to one magnet image position. It only writes an
 * info log of success or failure, with the position embedded in the log tag, and does nothing when
 * the request finishes.
 */
package app.garlevel.clicks;

import org.json.JSONObject;

import apiclient.ApiObserver;

import app.log.Logger;

public final class ImageTouchViewCallback extends ApiObserver {
    public final int position;

    public ImageTouchViewCallback(int position) {
        this.position = position;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailure(String message) {
        // The failure message is not logged; only the fixed text "Fail" is logged, under a tag
        // that names the position.
        Logger.i("PCU Magnet - image touch view " + position + " - OnClickListener", "Fail");
    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        Logger.i("PCU Magnet - image touch view " + position + " - OnClickListener", "Success");
    }
}
