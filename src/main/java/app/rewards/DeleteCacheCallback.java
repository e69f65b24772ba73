/*
 * API callback that, on success, recursively deletes the whole directory containing the given
 * file, not only the file; an error response leaves everything in place.
 */
package app.rewards;

import java.io.File;

import app.drawer.RestoreOrderManager;

import org.json.JSONObject;

import app.core.ApiClient;

public final class DeleteCacheCallback extends ApiClient.ApiCallback {
    public final File file;

    public DeleteCacheCallback(File file) {
        super();
        this.file = file;
    }

    @Override
    public void onSuccess(JSONObject object) {
        RestoreOrderManager.recursionDeleteFile(file.getParentFile());
    }

    @Override
    public void onError(JSONObject object) {
    }
}
