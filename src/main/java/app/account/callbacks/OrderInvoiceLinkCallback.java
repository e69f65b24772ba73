/*
 * Starts the invoice download for the order summary screen. A successful response's "invoice_link"
 * is downloaded through ApiStores. The result goes to OrderInvoiceSaveCallback, which hands the
 * body to InvoiceSaveThread. A failed request or a missing link closes the loading dialog instead.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderInvoiceLinkCallback extends ApiObserver<JSONObject> {
    public final OrderSummaryActivity activity;

    public OrderInvoiceLinkCallback(OrderSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(String msg) {
        activity.dismissLoadingDialog();
    }

    @Override
    public final void onSuccess(JSONObject body) {
        try {
            if (body.has("invoice_link")) {
                String invoiceLink = body.getString("invoice_link");
                // The link is passed on so the saving thread can use it when writing the file to
                // disk.
                ApiClient.request(ApiClient.getService(ApiStores.class).downloadFileWithDynamicUrlSync(invoiceLink),
                        new OrderInvoiceSaveCallback(activity, invoiceLink));
            } else {
                activity.dismissLoadingDialog();
            }
        } catch (JSONException e) {
            // The JSONException is only printed, and the loading dialog is not dismissed on this
            // path.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFinish() {

    }
}
