/*
 * Background thread that writes a downloaded invoice PDF to a file named after the order number,
 * then shares it through an ACTION_SEND intent. The subject carries the localized invoice label
 * and the order number. The activity and order id come from the MyOrderInvoiceSaveCallback that
 * created the thread.
 */
package app.account.callbacks;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;
import com.zalrolix.fpuk.R;

import java.io.File;

import okhttp3.ResponseBody;

import app.analytics.tracking.LocaleHelper;
import app.log.FileUtils2;
import app.ui.SpecialEffectsUtils;

public final class PdfShareThread extends Thread {
    public final MyOrderInvoiceSaveCallback callback;
    public final ResponseBody responseBody;

    public PdfShareThread(MyOrderInvoiceSaveCallback myOrderInvoiceSaveCallback, ResponseBody body) {
        callback = myOrderInvoiceSaveCallback;
        responseBody = body;
    }

    @Override
    public final void run() {
        super.run();
        MyOrderDetailActivity myOrderDetailActivity = callback.activity;
        int coverSize = MyOrderDetailActivity.coverSize;
        // The file name is built from the order number, "." and "pdf".
        String path = SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), myOrderDetailActivity.orderNumber, ".", "pdf");

        // callback.orderId goes in the position where ImageSaveThread passes the download URL.
        FileUtils2.writeResponseBodyToDisk(callback.orderId, responseBody, path);
        File file = FileUtils2.getFileByName(path);
        // Progress is dismissed whether or not the file exists.
        if (file != null) {
            MyOrderDetailActivity detailActivity = callback.activity;
            // In this branch the dismiss and startActivity calls run directly on this worker
            // thread, not through runOnUiThread.
            detailActivity.dismissProgress();
            Uri fileUri = FileProvider.getUriForFile(detailActivity, "com.zalrolix.fpuk.jallaTorProvider", file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("vnd.android.cursor.dir/email");
            StringBuilder subject = new StringBuilder();
            subject.append(LocaleHelper.getString(R.string.INVOICE));
            subject.append(" - ");
            subject.append(detailActivity.orderNumber);
            // The subject is the localized invoice label, " - " and the order number. The file
            // travels as a FileProvider URI in the stream extra.
            intent.putExtra("android.intent.extra.SUBJECT", subject.toString());
            intent.putExtra("android.intent.extra.STREAM", fileUri);
            detailActivity.startActivity(intent);
        } else {
            myOrderDetailActivity.runOnUiThread(() -> myOrderDetailActivity.dismissProgress());
        }
    }
}
