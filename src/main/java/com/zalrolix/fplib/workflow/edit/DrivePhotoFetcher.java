package com.zalrolix.fplib.workflow.edit;

import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.gdrive.GoogleDriveGalleryProvider;

import app.util2.BackgroundTask;

/**
 * A Google Drive photo's download path carries the access token of the time it was listed. This
 * renews the token when it has expired and rebuilds the path, then runs completeListener on the
 * main thread. When the token can't be renewed the path stays as it was.
 */
public class DrivePhotoFetcher extends BackgroundTask {

    public final Photo photo;
    public Runnable completeListener;

    public DrivePhotoFetcher(Photo photo) {
        this.photo = photo;
    }

    public void start() {
        execute();
    }

    @Override
    public void doInBackground() {
        GoogleAPIProvider provider = GoogleAPIProvider.getInstance();
        if (photo == null || photo.id == null || !provider.generateNewAccessToken()) {
            return;
        }
        // A shared file's id is "fileId/resourceKey"; the download path takes the file id.
        String fileId = photo.id.contains("/") ? photo.id.substring(0, photo.id.indexOf('/')) : photo.id;
        photo.path = String.format(GoogleDriveGalleryProvider.GOOGLE_DRIVE_PATH_FORMAT, fileId, provider.getUserToken());
    }

    @Override
    public void onPostExecute() {
        if (completeListener != null) {
            completeListener.run();
        }
    }
}
