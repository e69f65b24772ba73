/*
 * Handles the three upsell outcomes for the rectangle calendar. Checkout marks the current book as
 * added to the cart when one exists, then runs commitAndRefresh on resume or resetAndRefresh
 * otherwise, and then opens checkout. Going back commits and refreshes, and refusing removes the
 * current link.
 */
package app.seltazo;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;

import app.garlevel.GarleVelRouter;
import app.upsell.callback.UpsellListener;
import app.upsell3.ProductJsonManager;

public final class CalendarCheckoutListener implements UpsellListener {
    @Override
    public final void onCheckout(FragmentActivity activity, boolean isResume) {
        IxriTra currentBook = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook;
        // With no current book only the cart flag is skipped; the refresh and checkout routing
        // still run.
        if (currentBook != null){
            currentBook.addedToCart = true;
        }
        if (isResume){
            ProductJsonManager.INSTANCE.commitAndRefresh();
        } else {
            ProductJsonManager.INSTANCE.resetAndRefresh();
        }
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
