/*
 * Chains two requests for an order detail screen. This callback reads the invoice link from the
 * JSON response and hands the download to an ImageDownloadCallback, which passes the body to
 * ImageSaveThread to be saved and opened as a JPEG. A failed request, or a response without
 * invoice_link, ends the chain by dismissing the activity's progress.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;

import org.json.JSONException;
import org.json.JSONObject;

import apiclient.ApiClient;
import apiclient.ApiObserver;

/**
 * Reads the invoice link from the response and downloads the file it points to.
 */
public final class InvoiceSaveCallback extends ApiObserver {
    public final MyOrderDetailActivity activity;

    public InvoiceSaveCallback(MyOrderDetailActivity myOrderDetailActivity) {
        activity = myOrderDetailActivity;
    }

    @Override
    public final void onFailure(String error) {
        activity.dismissProgress();
    }

    @Override
    public final void onSuccess(Object t) {
        JSONObject result = (JSONObject) t;

        try {
            if (result.has("invoice_link")) {
                String invoiceUrl = result.getString("invoice_link");

                MyOrderDetailActivity activity = this.activity;
                int i = MyOrderDetailActivity.coverSize;
                activity.getClass();
                // The link is used twice: as the download URL and as the value the callback keeps
                // for writing the body to disk.
                ApiClient.request(ApiClient.getService(ApiStores.class).downloadFileWithDynamicUrlSync(invoiceUrl), new ImageDownloadCallback(activity, invoiceUrl));
            } else {
                activity.dismissProgress();
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the progress indicator is not dismissed on that
            // path.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFinish() {
    }
}
