package com.zalrolix.screens.garlevel.upsell.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.page.ProductDesignerJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SquareItemUnit;

import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
import shopserver.ShopServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 52 (design a single-photo product) in My Deals: the canvas's size step offers the shop's sizes and the size
 * chosen is the one the deals cart prices; the wall frame's picture lies over the photo, which shows in its window,
 * and two frames go into the deals cart at twice its price.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasAndWallFrameJobsTest {

    private ShopServer server;

    @Before
    public void signedInWithSavedAddress() throws Exception {
        // static: a picker closed after a pick reopens on that album (its saved page state)
        GalleryPageStateCleaner.clear();
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
    }

    @After
    public void tearDown() {
        // the products a test checked out stay in the app's deals otherwise
        GarleVelHelper.clearAllData();
        CheckoutServer.finish(server);
    }

    /** The deal titled so, from My Deals, with a photo picked on the picker's screen its photo slot opened; returns the designer. */
    private static MDUpsellActivity designWithPhoto(String deal) throws Exception {
        ActivityController<MDUpsellActivity> screen = SchoolPhotosJobsTest.openDeal(deal);
        ProductDesignerJobsTest.tapPhotoSlotOpensPicker(screen.get());
        screen.pause().stop();
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(screen.get(), 0).isFinishing());
        screen.restart().start().resume();
        awaitPhoto(screen.get());
        return screen.get();
    }

    /** The designer's photo, once shown in its slot. */
    private static View awaitPhoto(MDUpsellActivity designer) {
        View photo = designer.currentFragment.requireView().findViewWithTag("select_size_image_container0")
                .findViewById(R.id.select_size_tshirt_add_image);
        ShopServerSession.await(() -> photo.isShown() && photo.getWidth() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return photo;
    }

    /** The photo (black, as the device's photos are) fills the middle of its slot in the window, over or under the product's picture. */
    private static void assertPhotoShows(MDUpsellActivity designer) {
        View photo = awaitPhoto(designer);
        Bitmap drawn = SchoolPhotosJobsTest.window(designer);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        int width = photo.getWidth() / 2;
        int height = photo.getHeight() / 2;
        assertEquals(width * height, SchoolPhotosJobsTest.count(drawn, at[0] + width / 2, at[1] + height / 2, width, height, Color.BLACK, 60));
    }

    /** After Add to your order: the address and the upload, then the deals cart's one row (title, quantity, amount). */
    private void assertDealsCartRow(MDUpsellActivity designer, String title, String quantity, String amount) {
        UpsellShoppingCartActivity cart = SchoolPhotosJobsTest.shipToDealsCart(server, ShopServerSession.started(designer, ShippingAddressActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        assertEquals(title, ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals(quantity, ((TextView) rows.getChildAt(0).findViewById(R.id.lbCommonCount)).getText().toString());
        assertEquals(amount, ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonAmount)).getText().toString());
    }

    @Test
    public void canvasSizeChosenIsTheOneTheCartPrices() throws Exception {
        MDUpsellActivity designer = designWithPhoto("Canvas");
        CanvasFragment canvas = (CanvasFragment) designer.currentFragment;
        // the size step shows the shop's sizes; 12x16 chosen, the canvas is laid out again with the photo in it
        assertTrue(canvas.sizeAndQuantityView.isShown());
        assertEquals(2, canvas.itemLayout.getChildCount());
        assertEquals("8x10", ((SquareItemUnit) canvas.itemLayout.getChildAt(0)).getBinding().title.getText().toString());
        SquareItemUnit large = (SquareItemUnit) canvas.itemLayout.getChildAt(1);
        assertEquals("12x16", large.getBinding().title.getText().toString());
        UserTap.tap(large);
        assertPhotoShows(designer);

        UserTap.tap(canvas.purchaseButton);
        assertDealsCartRow(designer, "Canvas 12x16", "1", "£44.99");
    }

    @Test
    public void wallFramePhotoShowsInItsPictureAndTwoGoToTheCart() throws Exception {
        MDUpsellActivity designer = designWithPhoto("Wall frame");
        WallFrameFragment frame = (WallFrameFragment) designer.currentFragment;
        // the frame's picture lies over the photo
        View page = frame.requireView().findViewWithTag("select_size_image_container0");
        ViewGroup box = page.findViewById(R.id.select_size_box);
        assertTrue(box.indexOfChild(page.findViewById(R.id.select_size_tshirt_bg)) > box.indexOfChild(page.findViewById(R.id.tshirt_layout)));
        assertPhotoShows(designer);

        SchoolPhotosJobsTest.chooseQuantity(frame.quantityLayout2, 2);
        assertEquals("2", frame.quantityText2.getText().toString());
        UserTap.tap(frame.purchaseButton);
        assertDealsCartRow(designer, "Wall frame, Black", "2", "£49.98");
    }
}
