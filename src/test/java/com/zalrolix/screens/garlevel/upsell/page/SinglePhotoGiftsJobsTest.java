package com.zalrolix.screens.garlevel.upsell.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.DrawerJobsTest;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;

import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
import shopserver.ShopServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 52 (design a single-photo product), the gifts whose picture lies over the customer's photo: those of My Deals
 * (plate, ornament, grocery bag, tile, wooden heart) and the birthday campaign's magnets (three photos), which its link
 * opens. A photo picked on the picker's screen shows through the product's picture in its place, and the tile's and
 * the magnets' Add to your order go on to the deals cart.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoGiftsJobsTest {

    private ShopServer server;

    @Before
    public void pickerOpensOnItsAlbums() {
        // static: a picker closed after a pick reopens on that album (its saved page state)
        GalleryPageStateCleaner.clear();
    }

    @After
    public void tearDown() {
        GarleVelHelper.clearAllData();
        CheckoutServer.finish(server);
    }

    /** The deal of My Deals with the title tapped; returns its designer. */
    private static ActivityController<MDUpsellActivity> openDeal(GarleVelListActivity deals, String title) {
        RecyclerView list = deals.findViewById(R.id.recycleview);
        View row = null;
        // scrolled down, as the user does, until the deal's row shows
        for (int scroll = 0; row == null && scroll < 20; scroll++, list.scrollBy(0, list.getHeight() / 2), ShadowLooper.idleMainLooper()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.garleVelItemName);
                if (name != null && title.contentEquals(name.getText())) {
                    row = list.getChildAt(i);
                }
            }
        }
        assertTrue(title + " is listed", row != null);
        UserTap.tap(row);
        return Robolectric.buildActivity(MDUpsellActivity.class, ShopServerSession.started(deals, MDUpsellActivity.class)).setup();
    }

    /** The designer's photo slot tapped and the Camera album's first photo picked on the picker's screen; returns the slot, showing it. */
    private static View pickPhoto(ActivityController<MDUpsellActivity> screen) throws Exception {
        // the plate lays out its page once its banner is in
        ShopServerSession.await(() -> screen.get().currentFragment.requireView().findViewWithTag("select_size_image_container0") != null);
        ProductDesignerJobsTest.tapPhotoSlotOpensPicker(screen.get());
        screen.pause().stop();
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(screen.get(), 0).isFinishing());
        screen.restart().start().resume();
        View page = screen.get().currentFragment.requireView().findViewWithTag("select_size_image_container0");
        ImageView photo = page.findViewById(R.id.select_size_tshirt_add_image);
        ShopServerSession.await(() -> photo.isShown() && photo.getDrawable() != null);
        return page.findViewById(R.id.tshirt_layout);
    }

    /** Whether the middle third of the view shows the photo's colour (the device's photos are black) all over in the window. */
    private static boolean showsPhoto(Bitmap drawn, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int width = view.getWidth() / 3;
        int height = view.getHeight() / 3;
        return width > 0 && height > 0
                && SchoolPhotosJobsTest.count(drawn, at[0] + width, at[1] + height, width, height, Color.BLACK, 60) == width * height;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoShowsThroughEachGiftsPicture() throws Exception {
        server = ShopServerSession.start();
        ActivityController<GarleVelListActivity> deals = MyDealsJobsTest.openDealsScreen();
        for (String gift : new String[]{"Photo plate", "Photo ornament", "Grocery bag", "Photo tile", "Wooden heart"}) {
            GalleryPageStateCleaner.clear();
            ActivityController<MDUpsellActivity> screen = openDeal(deals.get(), gift);
            deals.pause().stop();
            View slot = pickPhoto(screen);
            assertTrue(gift, showsPhoto(SchoolPhotosJobsTest.window(screen.get()), slot));
            // back in My Deals
            screen.pause().stop().destroy();
            deals.restart().start().resume();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // its next frame
        }
    }

    @Test
    public void tileAddedToTheOrderReachesTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        ActivityController<MDUpsellActivity> screen = openDeal(MyDealsJobsTest.openDeals(), "Photo tile");
        pickPhoto(screen);
        MDUpsellActivity designer = screen.get();
        UserTap.tap(designer.currentFragment.requireView().findViewById(R.id.button_purchase));

        // the saved address picked, the photo goes up; the deals cart lists the tile at its price
        assertEquals("Photo tile, 1, £14.99", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, designer)));
    }

    /**
     * Job 5: the birthday campaign's link opens its magnets; Add with one photo asks for two more and its OK opens the
     * picker; a photo picked for each of the three shows in its place, and Add goes on to the deals cart.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void birthdayMagnetsShowTheirThreePhotos() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        ShopServerSession.loadShopProducts();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        DeepLinkManager.sharedController().executeDeepLink(home,
                "fpuk://open?pcu=magnet&pcu_name=magnet_bday&products=magnet_bday&source=birthday", 3);
        LoadingActivity loading = ShopServerSession.open(LoadingActivity.class, ShopServerSession.started(home, LoadingActivity.class));
        ShopServerSession.await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityController<MDUpsellActivity> screen = Robolectric.buildActivity(MDUpsellActivity.class,
                ShopServerSession.started(loading, MDUpsellActivity.class)).setup();
        MagnetFragment magnets = (MagnetFragment) screen.get().currentFragment;
        ShopServerSession.await(() -> magnets.slots.size() == 3);
        PhotoSourceJobsTest.Media.count = 3;
        try {
            for (int i = 0; i < 3; i++) {
                GalleryPageStateCleaner.clear();
                if (i == 1) {
                    // Add with one photo: the check asks for more, and its OK opens the picker for the next slot
                    UserTap.tap(magnets.purchaseButton);
                    AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
                    assertEquals("Your magnet needs 3 photos. Please add 2 more.",
                            ((TextView) check.findViewById(android.R.id.message)).getText().toString());
                    UserTap.tap(check.getButton(DialogInterface.BUTTON_POSITIVE));
                } else {
                    CalendarTestSupport.touch(magnets.slots.get(i).touchView);
                }
                screen.pause().stop();
                assertTrue(PhotoSourceJobsTest.pickCameraPhoto(screen.get(), i).isFinishing());
                screen.restart().start().resume();
                int slot = i;
                ShopServerSession.await(() -> magnets.slots.get(slot).touchView.getDrawable() != null);
            }
        } finally {
            PhotoSourceJobsTest.Media.count = 2;
        }
        ShadowLooper.idleMainLooper();
        Bitmap drawn = SchoolPhotosJobsTest.window(screen.get());
        for (MagnetFragment.PhotoSlot slot : magnets.slots) {
            assertTrue(slot.cartKey, showsPhoto(drawn, slot.touchView));
        }
        UserTap.tap(magnets.purchaseButton);
        assertEquals("Birthday magnets, 3, £11.97", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, screen.get())));
    }
}
