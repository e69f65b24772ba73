/*
 * Background thread that writes a downloaded invoice image to a file named after the order number.
 * It registers the file with the media store and scanner, then opens it in an image viewer on the
 * UI thread. The activity and download URL come from the ImageDownloadCallback that started it.
 * The progress indicator is dismissed on the UI thread both after the viewer block runs and when
 * no file is found.
 */
package app.account.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;

import java.io.File;

import okhttp3.ResponseBody;

import app.log.FileUtils2;
import app.ui.SpecialEffectsUtils;

public final class ImageSaveThread extends Thread {
    public final ImageDownloadCallback callback;
    public final ResponseBody responseBody;

    public ImageSaveThread(ImageDownloadCallback imageDownloadCallback, ResponseBody response) {
        callback = imageDownloadCallback;
        responseBody = response;
    }

    @Override
    public final void run() {
        super.run();
        MyOrderDetailActivity myOrderDetailActivity = callback.activity;
        int coverSize = MyOrderDetailActivity.coverSize;
        // The file name is built from the order number, "." and "jpg".
        String path = SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), myOrderDetailActivity.orderNumber, ".", "jpg");
        // The body is written here, off the main thread, before the file is looked up again by the
        // same name.
        FileUtils2.writeResponseBodyToDisk(callback.url, responseBody, path);
        File file = FileUtils2.getFileByName(path);
        // A null file means nothing was found under that name, so only the progress is dismissed.
        if (file != null) {
            MyOrderDetailActivity detailActivity = callback.activity;
            detailActivity.getClass();
            try {
                // The image is inserted into the media store only on Android Q (API 29) and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.insertImage(detailActivity.getContentResolver(), file.getAbsolutePath(), path, null);
                }
                Uri fileUri = Uri.fromFile(file);
                // The scan broadcast for the file URI is sent on all versions.
                detailActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                detailActivity.runOnUiThread(() -> {
                    // Progress goes away and the saved invoice image is opened for viewing.
                    detailActivity.dismissProgress();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    // The viewer receives a FileProvider content URI rather than a file path, and
                    // the read-grant flag lets it open that URI.
                    viewIntent.setDataAndType(FileProvider.getUriForFile(detailActivity, "com.zalrolix.fpuk.jallaTorProvider", file), "image/jpeg");
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    detailActivity.startActivity(viewIntent);
                });
            } catch (Exception e) {
                // An exception from the insert, the broadcast or the post is only printed, and the
                // UI-thread block does not run.
                e.printStackTrace();
            }
        } else {
            myOrderDetailActivity.runOnUiThread(() -> myOrderDetailActivity.dismissProgress());
        }
    }
}
