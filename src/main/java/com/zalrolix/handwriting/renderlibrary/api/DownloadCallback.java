/*
 * Receives font download progress and a final failure or completion.
 */
package com.zalrolix.handwriting.renderlibrary.api;

public interface DownloadCallback {
    void onProgress(int progress);
    void onFailure();
    void onComplete();
}
