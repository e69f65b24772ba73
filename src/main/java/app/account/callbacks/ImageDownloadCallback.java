package app.account.callbacks;

import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity;

import okhttp3.ResponseBody;

import apiclient.ApiObserver;

/**
 * Saves the downloaded response body on a new {@link ImageSaveThread}.
 */
public final class ImageDownloadCallback extends ApiObserver {
    public final MyOrderDetailActivity activity;
    public final String url;

    public ImageDownloadCallback(MyOrderDetailActivity myOrderDetailActivity, String downloadUrl) {
        activity = myOrderDetailActivity;
        url = downloadUrl;
    }

    @Override
    public final void onSuccess(Object obj) {
        ResponseBody body = (ResponseBody) obj;
        // Saving runs on a separate thread so that the disk write stays off this callback's
        // thread.
        new ImageSaveThread(this, body).start();
    }

    /**
     * Download failures are ignored; no progress change or error is shown.
     */
    @Override
    public final void onFailure(String msg) {
    }

    @Override
    public final void onFinish() {
    }
}
