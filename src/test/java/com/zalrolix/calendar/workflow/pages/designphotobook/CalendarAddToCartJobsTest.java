/*
 * Robolectric checkout tests for a calendar reached from My Deals. Each test picks the calendar
 * deal, builds a book with photos and runs Checkout from the designer's menu against a local shop
 * server. One test covers the sign-in detour: a first Checkout adds the book to the cart and sends
 * the user to sign in, and after backing out and signing in, a second Checkout uploads the photos
 * and opens the quoted cart. Another runs the signed-in path on to the payment page. The last
 * checks, in a landscape window drawn with native graphics, how two months fill the open book
 * before it checks out.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import static com.zalrolix.calendar.CalendarTestSupport.bookWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.designFromSizePage;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;

import app.calendar.CalendarConfig;
import app.upsell3.ProductJsonManager;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Job 42: a calendar picked among My Deals, designed, then added to the cart at checkout. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAddToCartJobsTest {

    /**
     * Set by each test so that closeBook can stop it.
     */
    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
    }

    /** My Deals from the drawer loads the shop's products and deals; the calendar deal is picked in the list. */
    private static void pickCalendarDeal() {
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
        // The calendar deal is expected in the fourth row of the deals list; the name check fails
        // the test if the order of the deals differs.
        View calendarRow = ((RecyclerView) deals.findViewById(R.id.recycleview)).getChildAt(3);
        assertEquals("Calendar", ((TextView) calendarRow.findViewById(R.id.garleVelItemName)).getText().toString());
        // Tapping the row and idling the main looper lets the click start the size screen, which
        // is checked by class name and taken off the started-activity queue.
        calendarRow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CALCalendarSizeActivity.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkoutAsksForSignInAndAfterBackingOutOfItChecksOutSignedIn() throws Exception {
        // initialize must not run once WorkManager is already set up, so the call is guarded.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        server = ShopServerSession.start();
        // The shared cart is left with no shipping address before the first Checkout.
        Cart.getInstance().shippingAddress = null;
        FragmentActivity home = launchHome();
        pickCalendarDeal();
        // Picking the deal is expected to set the calendar SKUs, with the twelve-month one first.
        assertEquals("calendar_12", CalendarConfig.getSkus().get(0).skuKey);
        IxriTra book = bookWithPhotos(home, 2);

        CALDesignIxriTraActivity.start(home, true, false, true);
        ActivityController<CALDesignIxriTraActivity> designer = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        CALDesignIxriTraActivity design = designer.get();
        ShadowLooper.idleMainLooper();
        // The first Checkout, made before sign-in, adds the book to the cart and starts sign-in
        // rather than the upload.
        shadowOf(design).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        ShadowLooper.idleMainLooper();

        assertTrue(book.addedToCart);
        // There is exactly one product entry, keyed by a data id that getCalendarDataIds maps back
        // to this book's UUID.
        assertEquals(1, ProductJsonManager.INSTANCE.productJsonMap.size());
        // The cart product holds this book.
        String dataId = ProductJsonManager.INSTANCE.productJsonMap.keySet().iterator().next();
        assertEquals(book.bookUuid, ProductJsonManager.INSTANCE.getCalendarDataIds().get(dataId));
        String product = ProductJsonManager.INSTANCE.productJsonMap.get(dataId).toString();
        // The product's text must hold no kotlin.Unit value; that text is also the assertion's
        // message, so a failure shows the whole product.
        assertFalse(product, product.contains("kotlin.Unit"));
        Intent next = shadowOf(design).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in screen is told which page to go on to after signing in.
        assertEquals("ShippingAddressActivity", next.getStringExtra("ForwardPage"));

        // Back from the sign-in screen to the designer; signed in with a saved address, Checkout goes on.
        designer.pause();
        SigninActivity signin = ShopServerSession.open(SigninActivity.class, next);
        signin.onBackPressed();
        assertTrue(signin.isFinishing());
        designer.resume();
        // Only now does the session get signed in and given a saved address, so the second
        // Checkout takes the signed-in path.
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        shadowOf(design).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        ShadowLooper.idleMainLooper();
        // The assertion requires that the designer started the upload screen this time.
        Intent uploadIntent = ShopServerSession.started(design, FBYUploadingProgressActivity.class);
        assertNotNull(uploadIntent);
        FBYUploadingProgressActivity upload = ShopServerSession.open(FBYUploadingProgressActivity.class, uploadIntent);
        // The upload is given up to 20000 ms to finish against the local server.
        ShopServerSession.await(upload::isFinishing, 20000);
        // The cart is opened from the intent the finished upload started, with the server's quote
        // applied.
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server,
                ShopServerSession.started(upload, UpsellShoppingCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        // The first cart row must be this calendar, and the grand total must be the quoted price.
        assertEquals("12-month calendar", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("£21.98", ((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString());
    }

    @Test
    public void checkoutWithASavedAddressUploadsThePhotosAndQuotesTheCalendar() throws Exception {
        // Android starts WorkManager (Braintree's analytics use it) from its provider, which Robolectric does not start.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        server = ShopServerSession.start();
        // Here the session is signed in before the home screen opens, so the first Checkout goes
        // straight to the upload.
        CheckoutServer.signIn(server);
        FragmentActivity home = launchHome();
        pickCalendarDeal();
        CheckoutServer.useSavedAddress();
        bookWithPhotos(home, 5);
        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(design).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        ShadowLooper.idleMainLooper();

        // The photos go up, then the cart opens with the shop's quote of the calendar.
        FBYUploadingProgressActivity upload = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(design, FBYUploadingProgressActivity.class));
        ShopServerSession.await(upload::isFinishing, 20000);
        Intent cartIntent = ShopServerSession.started(upload, UpsellShoppingCartActivity.class);
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server, cartIntent);
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals("12-month calendar", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("£21.98", ((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString());

        // Submit opens the payment page for the quoted total.
        UserTap.tap(cart.submitButton);
        // Submit starts payment only after the server answers, so the test waits until an activity
        // has been started and then takes its intent.
        ShopServerSession.await(() -> shadowOf(cart).peekNextStartedActivity() != null, 20000);
        Intent pay = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The payment page must show the same total that the cart was quoted.
        assertEquals("£21.98", payment.totalView.getText().toString());
    }

    /**
     * Native graphics mode makes drawing the window into a bitmap produce real pixels, which the
     * dark-pixel count below relies on.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void landscapeBookShowsTheMonthsOverTheBookAndChecksOutToTheUpload() throws Exception {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        // A 1280 x 720 window.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        FragmentActivity home = launchHome();
        pickCalendarDeal();
        CheckoutServer.useSavedAddress();
        // This time the designer is reached through the size page, with a book of two photos.
        CALDesignIxriTraActivity design = designFromSizePage(home, 2);
        // Runs one second of the main looper so that delayed layout work completes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The instant book's add-to-order offer stays hidden in the calendar designer.
        assertFalse(design.findViewById(R.id.btn_continue).isShown());

        // The arrow turns from the cover to the first two months, which fill the open book side by side.
        UserTap.tap(design.ixriTraFragment.m_rightArrow);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // m_realViewLayer is taken as the open book's frame, and each page layer's first child is
        // the drawn page.
        View book = design.ixriTraFragment.m_realViewLayer;
        CALPageView left = (CALPageView) design.ixriTraFragment.m_pageLeftLayer.getChildAt(0);
        CALPageView right = (CALPageView) design.ixriTraFragment.m_pageRightLayer.getChildAt(0);
        assertEquals(CALPage.PageType.Page, left.getPageType());
        assertEquals(CALPage.PageType.Page, right.getPageType());
        int[] bookAt = new int[2];
        int[] leftAt = new int[2];
        int[] rightAt = new int[2];
        book.getLocationInWindow(bookAt);
        left.getLocationInWindow(leftAt);
        right.getLocationInWindow(rightAt);
        // where records every position and size, so any assertion below that fails shows the whole
        // layout.
        String where = "book " + bookAt[0] + "," + bookAt[1] + " " + book.getWidth() + "x" + book.getHeight() + ", left "
                + leftAt[0] + "," + leftAt[1] + " " + left.getWidth() + "x" + left.getHeight() + ", right " + rightAt[0] + ","
                + rightAt[1] + " " + right.getWidth() + "x" + right.getHeight();
        // Each month must be on screen and wider than a third of the book, so two squashed pages
        // fail.
        assertTrue(where, left.isShown() && right.isShown() && left.getWidth() > book.getWidth() / 3);
        // The left page starts at the book's left edge, the right page at its middle, their widths
        // add up to the book's width, and both tops sit on the book's top; for a 1000-pixel-wide
        // book at x 100, the right page must start at 600.
        assertEquals(where, bookAt[0], leftAt[0]);
        assertEquals(where, bookAt[0] + book.getWidth() / 2, rightAt[0]);
        assertEquals(where, book.getWidth(), left.getWidth() + right.getWidth());
        assertEquals(where, bookAt[1], leftAt[1]);
        assertEquals(where, bookAt[1], rightAt[1]);
        // Each month shows whole: its last week row is drawn inside the book, and the page's label lies under the page,
        // off the month's name.
        View window = design.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        for (CALPageView month : new CALPageView[] {left, right}) {
            // The last child of monthView is taken as the last week row.
            TextView lastWeek = (TextView) month.monthView.getChildAt(month.monthView.getChildCount() - 1);
            int[] at = new int[2];
            lastWeek.getLocationInWindow(at);
            // (the month's rows are drawn scaled from their top left corner)
            int bottom = at[1] + Math.round(lastWeek.getHeight() * lastWeek.getScaleY());
            int end = at[0] + Math.round(lastWeek.getWidth() * lastWeek.getScaleX());
            // The scaled bottom of the last week must not pass the book's bottom edge.
            assertTrue(where + ", last week " + at[1] + "-" + bottom, bottom <= bookAt[1] + book.getHeight());
            // Pixels whose red, green and blue values are all under 100 count as dark; more than
            // 20 of them inside the row's scaled bounds show that its text was drawn.
            int dark = 0;
            for (int y = at[1]; y < bottom; y++) {
                for (int x = at[0]; x < end; x++) {
                    int pixel = screen.getPixel(x, y);
                    dark += Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100 ? 1 : 0;
                }
            }
            assertTrue(lastWeek.getText() + " drawn", dark > 20);
        }
        TextView label = design.ixriTraFragment.m_textPageRight;
        int[] labelAt = new int[2];
        int[] monthAt = new int[2];
        label.getLocationInWindow(labelAt);
        right.monthView.getLocationInWindow(monthAt);
        // The right page's label must read Page 1 and start at or below the bottom of that month's
        // grid.
        assertEquals("Page 1", label.getText().toString());
        assertTrue(where + ", label at " + labelAt[1], label.isShown() && labelAt[1] >= monthAt[1] + right.monthView.getHeight());

        // Checkout in the toolbar sends the photos up, then opens the cart.
        assertNotNull(shadowOf(design).getOptionsMenu().findItem(R.string.cal_TXT_CHECKOUT));
        shadowOf(design).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        ShadowLooper.idleMainLooper();
        FBYUploadingProgressActivity upload = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(design, FBYUploadingProgressActivity.class));
        ShopServerSession.await(upload::isFinishing, 20000);
        // This test only requires that the finished upload starts the cart; the cart itself is not
        // opened.
        ShopServerSession.started(upload, UpsellShoppingCartActivity.class);
    }
}
