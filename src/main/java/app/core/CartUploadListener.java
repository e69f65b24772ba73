package app.core;

import com.alnoro.jallator.Cart;
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity;

import org.json.JSONObject;

import java.util.Collections;

import app.core3.AppState;
import app.upload.SelectedPhoto;
import app.upload.UploadCallback;

/**
 * The upload worker's listener of the cart's photos (category "normal"): each finished upload
 * hands its guid and time to its cart item at once, on the main thread, as the upload progress
 * screen does for the photos it sends. A cart checked out without that screen then knows which
 * photos are up.
 */
public final class CartUploadListener implements UploadCallback {

    @Override
    public void onUploadFinished(SelectedPhoto photo, JSONObject result) {
        photo.setUploadedTime(result.optString("datetime"));
        photo.guid = result.optString("guid");
        AppState.getApplication().postMain(() ->
                Cart.applyUploadInfos(Collections.singletonList(photo), Cart.getUnuploadedItems()));
    }

    @Override
    public void onUploadStarted(SelectedPhoto photo) {
    }

    @Override
    public void onUploadCancelled() {
    }

    /**
     * A failed cart photo is not taken out of the cart here.
     */
    @Override
    public boolean shouldCancelUpload(SelectedPhoto current, UploadProgressActivity activity) {
        return false;
    }
}
