/*
 * Saves a downloaded invoice off the main thread. The body is written to disk as the order id with
 * ".jpg" appended and read back by name. The image is then published for the gallery, and the
 * viewer and dialog work is handed to the UI thread of the OrderSummaryActivity.
 */
package app.account.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.log.FileUtils2;

import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;

import java.io.File;

import okhttp3.ResponseBody;

public final class InvoiceSaveThread extends Thread {
    public final ResponseBody body;
    public final OrderInvoiceSaveCallback callback;

    public InvoiceSaveThread(OrderInvoiceSaveCallback callback, ResponseBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public final void run() {
        // No Runnable was given to the Thread, so super.run() does nothing here.
        super.run();
        // Example: order id "A123" gives the file name "A123.jpg", which is used both for writing
        // and for lookup.
        String fileName = callback.activity.cartSummary.orderId + ".jpg";
        // invoiceLink and body come from OrderInvoiceSaveCallback, which starts this thread once
        // the download succeeds.
        FileUtils2.writeResponseBodyToDisk(callback.invoiceLink, body, fileName);
        File file = FileUtils2.getFileByName(fileName);
        // Only the loading dialog is dismissed if the file cannot be found after the write.
        if (file != null) {
            OrderSummaryActivity activity = callback.activity;
            try {
                // Make the saved invoice visible in the gallery
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
                }
                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast uses a file URI, which stays inside this process and
                // is not handed to another app.
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                activity.runOnUiThread(() -> {
                    // The loading dialog goes away and the saved invoice image is opened for viewing.
                    activity.dismissLoadingDialog();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    // Another app is given a FileProvider content URI because file URIs shared
                    // with other apps throw FileUriExposedException on Android 7.0 and later.
                    viewIntent.setDataAndType(FileProvider.getUriForFile(activity, "com.zalrolix.fpuk.jallaTorProvider", file), "image/jpeg");
                    // Without the read grant, the receiving viewer could not open the content URI.
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(viewIntent);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OrderSummaryActivity activity = callback.activity;
            activity.runOnUiThread(activity::dismissLoadingDialog);
        }
    }
}
