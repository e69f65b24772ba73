/*
 * Handles the response to an invoice-link request for an order detail screen. When the JSON has
 * invoice_link, it starts a download of that URL and passes the body to
 * MyOrderInvoiceSaveCallback. When the link is missing or the request fails, it dismisses the
 * activity's progress.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;

import org.json.JSONException;
import org.json.JSONObject;

import apiclient.ApiClient;
import apiclient.ApiObserver;

public final class InvoiceEmailCallback extends ApiObserver {
    public final MyOrderDetailActivity activity;

    public InvoiceEmailCallback(MyOrderDetailActivity myOrderDetailActivity) {
        activity = myOrderDetailActivity;
    }

    @Override
    public final void onFailure(String error) {
        activity.dismissProgress();
    }

    @Override
    public final void onSuccess(Object t) {
        JSONObject response = (JSONObject) t;
        try {
            if (response.has("invoice_link")) {
                String url = response.getString("invoice_link");
                MyOrderDetailActivity myOrderDetailActivity = activity;
                int i = MyOrderDetailActivity.coverSize;
                myOrderDetailActivity.getClass();
                // Progress is not dismissed on this path, so it stays showing while the download
                // runs.
                ApiClient.request(ApiClient.getService(ApiStores.class).downloadFileWithDynamicUrlSync(url), new MyOrderInvoiceSaveCallback(myOrderDetailActivity, url));
            } else {
                activity.dismissProgress();
            }
        } catch (JSONException e) {
            // A JSONException while reading the link is only printed; nothing else happens.
            e.printStackTrace();
        }
    }

    @Override
    public final void onFinish() {
    }
}
