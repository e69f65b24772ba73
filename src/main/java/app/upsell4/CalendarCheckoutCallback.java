/*
 * Reacts to the outcome of the rectangle calendar upsell through ProductJsonManager. On checkout
 * it flags the current rectangle calendar book, if there is one, as added to the cart. It then
 * commits or resets the product data by isTempCloseBeforeCheckout before routing to checkout.
 * Refusing removes the current link, and going back commits.
 */
package app.upsell4;

import androidx.fragment.app.FragmentActivity;

import app.upsell.callback.UpsellListener;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;

import app.garlevel.GarleVelRouter;
import app.upsell3.ProductJsonManager;

/**
 * Upsell listener for the rectangle calendar checkout.
 */
public final class CalendarCheckoutCallback implements UpsellListener {
    @Override
    public void onCheckout(FragmentActivity activity, boolean isTempCloseBeforeCheckout) {
        IxriTra book = BookManager
                .getInstance(IxriTra.IxriTraType.RectangleCalendar).currentBook;
        if (book != null) {
            book.addedToCart = true;
        }
        if (isTempCloseBeforeCheckout) {
            ProductJsonManager.commitAndRefresh();
        } else {
            ProductJsonManager.resetAndRefresh();
        }
        GarleVelRouter.garleVelCheckOut(activity, false);
    }

    @Override
    public void onRefuse() {
        ProductJsonManager.removeCurrentLinked();
    }

    @Override
    public void onBack() {
        ProductJsonManager.commitAndRefresh();
    }
}
