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
     * A failed download only hides the progress indicator.
     */
    @Override
    public final void onFailure(String msg) {
        activity.dismissProgress();
    }

    @Override
    public final void onFinish() {
    }
}
