package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;

import apiclient.ApiObserver;

import okhttp3.ResponseBody;

/**
 * A failure only hides the progress indicator, and finish is ignored. On success the body goes to
 * PdfShareThread together with this callback, which carries activity and orderId.
 */
public final class MyOrderInvoiceSaveCallback extends ApiObserver<ResponseBody> {
    public final MyOrderDetailActivity activity;
    public final String orderId;

    public MyOrderInvoiceSaveCallback(MyOrderDetailActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onFailure(String msg) {
        activity.dismissProgress();
    }

    @Override
    public final void onSuccess(ResponseBody body) {
        new PdfShareThread(this, body).start();
    }

    @Override
    public final void onFinish() {

    }
}
