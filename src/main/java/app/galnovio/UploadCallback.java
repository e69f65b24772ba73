package app.galnovio;

import app.core3.AppState;
import app.garlevel.GarleVelHelper;
import app.toggle.EventTracker;
import app.ui.FragmentTransactions;
import app.upload.UploadListener;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment;

/**
 * Listens for upload events of the blanket fragment.
 */
public final class UploadCallback
        implements UploadListener
{
    public final DynamicGiftBlanketPOFragment fragment;

    public UploadCallback(DynamicGiftBlanketPOFragment dynamicGiftBlanketPOFragment) {
        fragment = dynamicGiftBlanketPOFragment;
    }

    @Override
    public final void onContinue() {
        DynamicGiftBlanketPOFragment dynamicGiftBlanketPOFragment = fragment;
        // With the cart already uploaded the fragment goes to the store at once. Otherwise it shows
        // progress, logs a waiting event whose result is ignored, uploads on the background thread
        // and then goes to the store on the UI thread.
        if (dynamicGiftBlanketPOFragment.uploadDone) {
            dynamicGiftBlanketPOFragment.viewInStore();
        } else {
            dynamicGiftBlanketPOFragment.showProgress();
            EventTracker.trackEvent("waiting_upload_cart", new NoOpCallback());
            AppState.getApplication().postBackground(() -> {
                dynamicGiftBlanketPOFragment.prepareAndUploadCart();
                AppState.getApplication().postMain(dynamicGiftBlanketPOFragment::viewInStore);
            });
        }
    }

    @Override
    public final void onUploadComplete() {
        // Refreshes after an upload only when FragmentTransactions allows a refresh.
        if (!FragmentTransactions.isRefreshAllowed()) {
            return;
        }
        GarleVelHelper.getInstance();
        GarleVelHelper.refreshAfterUpload();
    }
}
