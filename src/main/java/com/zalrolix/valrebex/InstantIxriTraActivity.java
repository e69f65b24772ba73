package com.zalrolix.valrebex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.garlevel.GarleVelRouter;
import app.upsell3.ProductJsonManager;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fpuk.R;

/**
 * The instant book screen: the pages of the current instant book in a grid to arrange and edit
 * (ValreBexArrangePageFragment), with the button that adds the book to the order.
 */
public class InstantIxriTraActivity extends CALActivity {

    /** The add/remove pages screen is open over this one. */
    public static boolean isAddRemovePageShowing = false;

    public int currentPageIndex = 0;

    /** A book upload or checkout is under way; navigation waits for it. */
    private boolean busy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_instant_ixritra);
        initToolbar();
        if (BookManager.getInstance().currentBook == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.all_page_container, new ValreBexArrangePageFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void initToolbar() {
        setmToolbar(R.id.actionbar);
    }

    public Toolbar getmToolbar() {
        return findViewById(R.id.actionbar);
    }

    public boolean isBusy() {
        return this.busy;
    }

    /** Another instant book was picked: its pages replace the shown ones. */
    public void onValreBexClick() {
        this.currentPageIndex = 0;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.all_page_container, new ValreBexArrangePageFragment())
                .commitAllowingStateLoss();
    }

    /** Adds the book to the order, then goes on to checkout. */
    public void onClickAddToOrder() {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book == null || this.busy) {
            return;
        }
        book.addedToCart = true;
        book.toJson();
        BookManager.getInstance().addToCart(book.bookUuid);
        // the book joins the order's deals, as the calendar's checkout (CalendarCheckoutListener) puts it
        ProductJsonManager.INSTANCE.resetAndRefresh();
        startCheckout();
    }

    public void startCheckout() {
        if (this.busy) {
            return;
        }
        this.busy = true;
        try {
            GarleVelRouter.garleVelCheckOut(this, true);
        } finally {
            this.busy = false;
        }
    }

    @Override
    public void onBackPressed() {
        if (this.busy) {
            return;
        }
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null) {
            book.toJson();
        }
        super.onBackPressed();
    }
}
