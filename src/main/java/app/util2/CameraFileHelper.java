/*
 * Creates a JPEG file in an app-private camera_cache folder and starts a camera capture that
 * writes into it. openCamera returns the file's absolute path so the caller can keep it until the
 * result for requestCode arrives. When no file can be made, it shows a free-space toast and
 * returns null instead.
 */
package app.util2;

import app.core3.AppState;
import app.display.FileUtils2;
import app.log.Logger;
import app.ui.MathUtils;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zalrolix.fpuk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraFileHelper {
    @Nullable
    public static File createImageOutputFile() {
        File cacheDir = getCameraCacheDir();
        // Fails only when the folder is missing and cannot be created; an existing folder is
        // reused.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logger.e("Camera", "Failed to create storage directory for camera.");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = MathUtils.concatStrings("IMG_", timeStamp);
        try {
            // createTempFile adds a unique suffix after the timestamp prefix, so two captures in
            // the same second still get separate files.
            return File.createTempFile(imageFileName, ".jpg", cacheDir);
        } catch (IOException e) {
            Logger.e("Camera", "Failed creating image file", e);
            return null;
        }
    }

    public static File getCameraCacheDir() {
        return new File(FileUtils2.getFileDir(AppState.getApplication()), "camera_cache");
    }

    @Nullable
    public static String openCamera(
            Fragment fragment,
            String path,
            String targetPackage,
            int requestCode
    ) {
        File imageFile = createImageOutputFile();

        if (imageFile != null) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The authority is the target package plus .provider and must match a FileProvider
            // declared in the manifest, or getUriForFile throws.
            Uri cameraUploadPhotoUri = FileProvider.getUriForFile(fragment.getContext(),
                    targetPackage + ".provider", imageFile);
            // output is the extra the capture activity reads to save the full-size image to that
            // URI.
            intent.putExtra("output", cameraUploadPhotoUri);
            fragment.startActivityForResult(intent, requestCode);
            return imageFile.getAbsolutePath();
        } else {
            ToastUtils.showLong(fragment.getContext(), R.string.please_free_up_some_space);
            return null;
        }
    }
}
