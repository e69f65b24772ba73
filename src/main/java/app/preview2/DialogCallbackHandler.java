/*
 * Reacts to TemplateManager's result for a product and its group. When the template is ready, it
 * moves the activity on through the static navigateToUpsell. On an error, it asks TemplateManager
 * to show a server-error dialog. Choosing retry there starts fetchWithLoading again for the same
 * product and group.
 */
package app.preview2;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import app.cache.TemplateManager;
import app.upsell4.MDProductFactory;

import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

public final class DialogCallbackHandler implements TemplateManager.TemplateCallback {
    public final MDFullScreenImageActivity activity;

    public DialogCallbackHandler(MDFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTemplateReady(@NonNull MDProductFactory.Product product, MDProductFactory.ProductGroup productGroup) {
        // The product and group are not passed on; navigateToUpsell receives only the activity.
        MDFullScreenImageActivity.navigateToUpsell(this.activity);
        this.activity.isFinishing();
    }

    @Override
    public final void onTemplateError(@NonNull final MDProductFactory.Product product, final MDProductFactory.ProductGroup productGroup, String str) {
        MDFullScreenImageActivity activity = this.activity;
        Rect rect = MDFullScreenImageActivity.tshirtUsRectSmall;
        activity.isFinishing();
        // The product and group are captured as finals, so a retry refetches exactly the pair that
        // failed. The str error text goes to the dialog unchanged.
        TemplateManager.getInstance().showServerErrorDialog(this.activity, str, new TemplateManager.RetryListener() {
            @Override
            public final void onRetry() {
                MDFullScreenImageActivity.fetchWithLoading(DialogCallbackHandler.this.activity, product, productGroup);
            }

            // Cancel takes no action in this callback.
            @Override
            public final void onCancel() {
            }
        });
    }
}
