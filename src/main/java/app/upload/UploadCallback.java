/*
 * Callbacks for one photo upload: start and finish for each SelectedPhoto, with the finish
 * carrying a JSON result, plus cancellation and a check that decides whether to cancel.
 */
package app.upload;

import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity;

import org.json.JSONObject;

public interface UploadCallback {
    void onUploadFinished(SelectedPhoto photo, JSONObject result);
    void onUploadStarted(SelectedPhoto photo);
    void onUploadCancelled();
    boolean shouldCancelUpload(SelectedPhoto current, UploadProgressActivity activity);
}
