/*
 * Receives the downloaded invoice body and starts an InvoiceSaveThread with it, so the disk write
 * and the viewer launch run off this callback. The activity and invoiceLink fields are read by
 * that thread.
 */
package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;

import apiclient.ApiObserver;

import okhttp3.ResponseBody;

public final class OrderInvoiceSaveCallback extends ApiObserver<ResponseBody> {
    public final OrderSummaryActivity activity;
    public final String invoiceLink;

    public OrderInvoiceSaveCallback(OrderSummaryActivity activity, String invoiceLink) {
        this.activity = activity;
        this.invoiceLink = invoiceLink;
    }

    @Override
    public final void onFailure(String msg) {
    }

    @Override
    public final void onSuccess(ResponseBody body) {
        new InvoiceSaveThread(this, body).start();
    }

    @Override
    public final void onFinish() {

    }
}
