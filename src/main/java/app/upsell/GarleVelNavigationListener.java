/*
 * These upsell callbacks keep ProductJsonManager in step with the user's choice in the GarleVel
 * flow. Checkout marks the current rectangle calendar as added to cart, commits or resets product
 * JSON, then routes to checkout. Back commits, and refuse removes the current linked entry.
 */
package app.upsell;

import androidx.fragment.app.FragmentActivity;

import app.upsell3.ProductJsonManager;
import app.upsell.callback.UpsellListener;
import app.garlevel.GarleVelRouter;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;

public final class GarleVelNavigationListener implements UpsellListener {
    @Override
    public final void onCheckout(FragmentActivity activity, boolean resume) {
        IxriTra currentIxriTra = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook;
        // With no current calendar, the cart flag is skipped but checkout still proceeds.
        if (currentIxriTra != null) {
            currentIxriTra.addedToCart = true;
        }
        if (resume) {
            ProductJsonManager.INSTANCE.commitAndRefresh();
        } else {
            ProductJsonManager.INSTANCE.resetAndRefresh();
        }
        // Routing runs only after the product JSON has been committed or reset.
        GarleVelRouter.garleVelCheckOut(activity, false);
    }

    @Override
    public final void onBack() {
        ProductJsonManager.INSTANCE.commitAndRefresh();
    }

    @Override
    public final void onRefuse() {
        ProductJsonManager.INSTANCE.removeCurrentLinked();
    }
}
