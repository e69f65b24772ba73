package helpers;

import com.alnoro.jallator.workflow.pages.upsell.FPUpsellActivity;

/**
 * The screen that shows the next post-purchase upsell; it reads the product, order id and pay
 * method that the callers put into the intent.
 */
public final class UpsellTargets {

    public static Class<?> getTargetUpsellActivity() {
        return FPUpsellActivity.class;
    }
}
