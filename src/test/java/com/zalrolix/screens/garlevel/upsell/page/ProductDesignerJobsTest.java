package com.zalrolix.screens.garlevel.upsell.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.DrawerJobsTest;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.adapter.DesignerPreview;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.views.quadavik.PCUPhotoView;

import app.cart.dynamic.DesignerPreviewBean;
import app.cart.dynamic.DynamicItemManager;
import app.core.MergeApiRequester;
import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
import app.designer.AppSettings;
import app.galnovio.TemplateNode;
import app.toggle.FeatureToggles;
import app.upsell3.ProductJsonManager;
import app.upsell4.MDProductFactory;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import shopserver.ShopServer;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 52 (design a single-photo product), 53 (design a template product) and 61 (the upsell
 * welcome mock-up): the post-purchase upsell of UpsellManager opens the welcome screen of the
 * product, and its personalise button opens the designer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDesignerJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // the deals cart, the designs added and the picker's album stay otherwise
            GarleVelHelper.clearAllData();
            GalleryPageStateCleaner.clear();
            CheckoutServer.finish(server);
        }
    }

    /** The shop's products (the poster among them), as a session start loads them. */
    private void loadShopProducts() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.loadShopProducts();
    }

    /** The order's answer offers sku after payment; returns the screen the upsell opens. */
    static Intent postPurchaseUpsell(Activity host, String sku) throws Exception {
        return postPurchaseUpsell(host, new JSONObject().put("products", new JSONArray().put(sku)));
    }

    /** The order's answer offers the shop's offer after payment; returns the screen the upsell opens. */
    static Intent postPurchaseUpsell(Activity host, JSONObject offer) throws Exception {
        UpsellManager.getInstance().startPostPurchaseUpsell(host, null, new JSONObject().put("post_upsell", offer));
        // A product of the shop's designer opens once its designs are in.
        ShopServerSession.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomeMockupShowsProductAndPersonaliseOpensPosterDesigner() throws Exception {
        loadShopProducts();
        Intent welcomeIntent = postPurchaseUpsell(host(), "poster_12x18");
        MDFullScreenImageActivity welcome = open(MDFullScreenImageActivity.class, welcomeIntent);

        Button personalize = welcome.findViewById(R.id.button_personalize);
        assertEquals("Make my poster", personalize.getText().toString());
        assertTrue(welcome.findViewById(R.id.txt_nothanks).isShown());
        UserTap.tap(personalize);

        Intent designerIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductType.POSTER, designerIntent.getSerializableExtra("INTENT_PARAM_PRODUCT"));
        MDUpsellActivity designer = open(MDUpsellActivity.class, designerIntent);
        assertTrue(designer.currentFragment instanceof PosterFragment);
        assertTrue(designer.currentFragment.isAdded());
        assertEquals(View.VISIBLE, designer.getmToolbar().getVisibility());

        // The poster's picture lies over the photo: the photo shows through its window.
        View page = designer.currentFragment.requireView().findViewWithTag("select_size_image_container0");
        ImageView overlay = page.findViewById(R.id.select_size_tshirt_bg);
        ShopServerSession.await(() -> overlay.getDrawable() != null);
        Bitmap picture = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
        tapPhotoSlotOpensPicker(designer);
    }

    @Test
    public void puzzleDesignerShowsItsPhotoSlot() throws Exception {
        MDUpsellActivity designer = open(MDUpsellActivity.class, editFromCart("puzzle_500"));
        assertTrue(designer.currentFragment instanceof PuzzleFragment);
        tapPhotoSlotOpensPicker(designer);
    }

    /** The product's photo slot shows, ready for a tap, once the product's picture has loaded; tapping it asks for the photo. */
    public static void tapPhotoSlotOpensPicker(MDUpsellActivity designer) throws Exception {
        View page = designer.currentFragment.requireView().findViewWithTag("select_size_image_container0");
        View slot = page.findViewById(R.id.tshirt_layout);
        for (int i = 0; i < 200 && !(slot.isShown() && slot.hasOnClickListeners()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        UserTap.tap(slot);
        Intent picker = shadowOf(designer).peekNextStartedActivity();
        assertNotNull(picker);
        assertTrue(picker.getComponent().getClassName(), picker.getComponent().getClassName().contains("SelectPhoto"));
    }

    /** The cart's edit of the shop's product: the Intent with which the cart reopens its designer. */
    private Intent editFromCart(String product) throws Exception {
        loadShopProducts();
        MDProductFactory.startUpsell(UpsellManager.parseUpsellGroup(
                new JSONObject().put("products", new JSONArray().put(product))));
        FragmentActivity cart = host();
        UpsellManager.startUpsellActivity(cart, false, false, false);
        return shadowOf(cart).getNextStartedActivity();
    }

    @Test
    public void editingFromCartOpensDesignerDirectly() throws Exception {
        Intent designerIntent = editFromCart("poster_12x18");
        assertTrue(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", false));
        assertTrue(designerIntent.getBooleanExtra("INTENT_PARAM_DIRECTLY_TO_DESIGN", false));
        MDUpsellActivity designer = open(MDUpsellActivity.class, designerIntent);
        assertEquals(ProductType.POSTER, designer.product);
        assertTrue(designer.currentFragment instanceof PosterFragment);
        assertFalse(designer.isFinishing());
    }

    @Test
    public void toteDesignerShowsItsPhotoSlot() throws Exception {
        MDUpsellActivity designer = open(MDUpsellActivity.class, editFromCart("tote_16x16"));
        assertTrue(designer.currentFragment instanceof ToteFragment);
        tapPhotoSlotOpensPicker(designer);
    }

    @Test
    public void templateDesignerOpensDesignList() throws Exception {
        loadShopProducts();
        // The shop's design of the card, a product of its dynamic product unit "message_card".
        synchronized (server.store) {
            server.store.templates.put("message_card", Map.of("card1", new JSONObject().put("default_layout_id", "front")
                    .put("width", 600).put("height", 600).put("layouts", new JSONArray())));
        }
        // The card's designs come from the shop's template service before its welcome opens; then
        // the dynamic welcome (navigateToUpsell) opens the designer on its design list.
        MDFullScreenImageActivity welcome = open(MDFullScreenImageActivity.class, postPurchaseUpsell(host(), "card_5x7"));
        assertEquals(List.of("card1"), AppSettings.getInstance().getTemplateIds());
        welcome.findViewById(R.id.button_personalize).performClick();

        ShopServerSession.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent designerIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProductType.DYNAMIC, designerIntent.getSerializableExtra("INTENT_PARAM_PRODUCT"));
        assertFalse(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", true));
        MDUpsellTemplateActivity designer = open(MDUpsellTemplateActivity.class, designerIntent);
        assertTrue(designer.viewPagerFragment instanceof DynamicViewPagerFragment);
        assertTrue(designer.viewPagerFragment.isVisible());
        assertEquals(List.of("card1"), ((DynamicViewPagerFragment) designer.viewPagerFragment).templateIds);
        assertEquals(designer.getString(R.string.TXT_CHOOSE_YOUR_DESIGN),
                ((TextView) designer.findViewById(R.id.editor_bar_title)).getText().toString());
        assertEquals(View.INVISIBLE, designer.findViewById(R.id.editor_save_button).getVisibility());
    }

    /** A card the shop marks as a dynamic template product: its designs come as a package. */
    @Test
    public void dynamicTemplateCardOpensWithPackagedDesigns() throws Exception {
        server = ShopServerSession.start();
        synchronized (server.store) {
            server.store.dynamicPcus.get("message_card").put("is_dynamic_template", true);
            server.store.templates.put("message_card", Map.of("card1", new JSONObject().put("default_layout_id", "front")
                    .put("width", 600).put("height", 600).put("layouts", new JSONArray())));
        }
        ShopServerSession.loadShopProducts();
        MDFullScreenImageActivity welcome = open(MDFullScreenImageActivity.class, postPurchaseUpsell(host(), "card_5x7"));
        UserTap.tap(welcome.findViewById(R.id.button_personalize));

        MDUpsellTemplateActivity designer = open(MDUpsellTemplateActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertTrue(designer.viewPagerFragment.isVisible());
        assertEquals(List.of("card1"), ((DynamicViewPagerFragment) designer.viewPagerFragment).templateIds);
    }

    /** Job 53's series of products: the offer's Personalise opens the shop's series of frames, by group. */
    @Test
    public void seriesOfferOpensSeriesList() throws Exception {
        // the shop's series of frames (wall_frames)
        server = ShopServerSession.start();
        ShopServerSession.loadShopProducts();
        // The start call's toggles turn the series on (a new process asks for them with its first
        // call; this test's app made that call before the server was set).
        MergeApiRequester.needsInitialToggles = true;
        ShopServerSession.refreshSettings();
        assertTrue(FeatureToggles.isSeriesEnabled());
        MDFullScreenImageActivity welcome = open(MDFullScreenImageActivity.class, postPurchaseUpsell(host(),
                new JSONObject().put("pcu_name", "wall_frames").put("products", new JSONArray().put("frame_8x10").put("frame_11x14"))));
        UserTap.tap(welcome.findViewById(R.id.button_personalize));

        MDUpsellTemplateActivity designer = open(MDUpsellTemplateActivity.class, shadowOf(welcome).getNextStartedActivity());
        SeriesPcuListFragment series = designer.seriesListFragment;
        assertTrue(series.isVisible());
        ShopServerSession.await(() -> series.viewModel.getItems().getValue() != null);
        TemplateNode group = (TemplateNode) series.viewModel.getItems().getValue().get(0).data;
        assertEquals("Black", group.getName());
        assertEquals("Frame 11x14", group.getChildren().get(1).getName());
    }

    /**
     * Job 53's series from My Deals: the series lists the shop's frames by group, each row with its name and price; a frame
     * chosen shows its detail (its picture, name and price; again when chosen again after going back), whose Add your
     * free photo opens the frame's designer: the photo picked on the picker's screen shows in the frame, and Add goes
     * through the address and upload to the deals cart's row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seriesInMyDealsListsItsFrames() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        // The start call's toggles turn the series on (this test's app made that call before the server was set).
        MergeApiRequester.needsInitialToggles = true;
        ShopServerSession.refreshSettings();
        MDUpsellTemplateActivity designer = open(MDUpsellTemplateActivity.class, TemplateProductsJobsTest.openDeal("Frames"));
        assertTrue(designer.seriesListFragment.isVisible());
        RecyclerView groups = designer.seriesListFragment.requireView().findViewById(R.id.rv);
        ShopServerSession.await(() -> groups.getChildCount() > 0);
        assertEquals("Black", ((TextView) groups.getChildAt(0).findViewById(R.id.title)).getText().toString());
        RecyclerView frames = groups.getChildAt(0).findViewById(R.id.items_recycler);
        ShopServerSession.await(() -> frames.getChildCount() == 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap drawn = SchoolPhotosJobsTest.window(designer);
        String[][] rows = {{"Frame 8x10", "£29.99"}, {"Frame 11x14", "£39.99"}};
        for (int i = 0; i < rows.length; i++) {
            for (int field = 0; field < 2; field++) {
                TextView text = frames.getChildAt(i).findViewById(field == 0 ? R.id.tv_name : R.id.tv_price);
                assertEquals(rows[i][field], text.getText().toString());
                int[] at = new int[2];
                text.getLocationInWindow(at);
                // the grey text's pixels on the white row
                assertTrue(rows[i][field] + " is drawn", SchoolPhotosJobsTest.count(drawn, at[0], at[1], text.getWidth(), text.getHeight(),
                        Color.BLACK, 450) > 20);
            }
        }

        // a frame chosen shows its detail; back on the list and chosen again, it shows again
        UserTap.tap(frames.getChildAt(0));
        SerialPcuDetailFragment detail = designer.serialDetailFragment;
        ShopServerSession.await(() -> detail.isVisible() && detail.binding.priceText.length() > 0);
        designer.onBackPressed();
        // the list is back once its screen has faded in; a row takes one tap per half second (of real time)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(designer.seriesListFragment.isVisible() && !detail.isVisible());
        Thread.sleep(600);
        UserTap.tap(frames.getChildAt(0));
        ShopServerSession.await(() -> detail.isVisible() && detail.pBinding.overlay.getVisibility() == View.GONE
                && detail.binding.viewPager.findViewById(R.id.iv_sample) != null
                && ((ImageView) detail.binding.viewPager.findViewById(R.id.iv_sample)).getDrawable() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView sample = detail.binding.viewPager.findViewById(R.id.iv_sample);
        assertEquals("Frame 8x10", detail.binding.descriptionText.getText().toString());
        assertEquals("£29.99", detail.binding.priceText.getText().toString());
        // the frame's picture (a plain colour) fills the middle of the detail's picture
        Bitmap picture = ((BitmapDrawable) sample.getDrawable()).getBitmap();
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        int[] at = new int[2];
        sample.getLocationInWindow(at);
        assertTrue(SchoolPhotosJobsTest.count(SchoolPhotosJobsTest.window(designer), at[0], at[1] + sample.getHeight() / 3,
                sample.getWidth(), sample.getHeight() / 3, colour, 30) > sample.getWidth() * sample.getHeight() / 3 * 9 / 10);

        // its Add your free photo opens the frame's designer; the photo picked (black) shows in the frame
        UserTap.tap(detail.binding.addButton);
        ShopServerSession.await(() -> designer.designFragment instanceof DynamicFragment && designer.designFragment.isVisible());
        DynamicFragment frame = (DynamicFragment) designer.designFragment;
        assertEquals("Design your frame", ((TextView) designer.findViewById(R.id.editor_bar_title)).getText().toString());
        ShopServerSession.await(() -> frame.quadaVik != null && frame.quadaVik.photoViews.get("photo") != null);
        CalendarTestSupport.touch(frame.quadaVik.photoViews.get("photo").addImageText);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        // the frame's photo view is built anew with the photo
        ShopServerSession.await(() -> frame.quadaVik.photoViews.get("photo").touchView.getDrawable() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PCUPhotoView slot = frame.quadaVik.photoViews.get("photo");
        slot.getLocationInWindow(at);
        // the frame's preview (its design's shape, 5 by 6) runs below the small screen: its part on screen
        drawn = SchoolPhotosJobsTest.window(designer);
        int seen = Math.min(slot.getHeight(), drawn.getHeight() - at[1]);
        int black = SchoolPhotosJobsTest.count(drawn, at[0], at[1], slot.getWidth(), seen, Color.BLACK, 60);
        assertTrue(black + " of the frame's pixels are the photo's", black > slot.getWidth() * seen * 9 / 10);

        // Add goes on to the address screen; the saved address picked, the photo goes up and the deals cart lists the frame
        ShopServerSession.await(frame.purchaseButton::isEnabled);
        UserTap.tap(frame.purchaseButton);
        assertEquals("Frame 8x10, 1, £29.99", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, designer)));
    }

    /** A product picked in My Deals: its photo slot opens the picker, the photo picked shows and Add to cart takes it. */
    private static void designAndAdd(GarleVelListActivity deals, String sku, int cameraPhoto) throws Exception {
        deals.onItemSelected(UpsellManager.parseUpsellGroup(new JSONObject().put("products", new JSONArray().put(sku))));
        ActivityController<MDUpsellActivity> screen = Robolectric.buildActivity(MDUpsellActivity.class, shadowOf(deals).getNextStartedActivity()).setup();
        MDUpsellActivity designer = screen.get();
        tapPhotoSlotOpensPicker(designer);
        screen.pause().stop();
        FragmentActivity picker;
        if (cameraPhoto == 0) {
            picker = PhotoSourceJobsTest.pickCameraPhoto(designer, cameraPhoto);
        } else { // a picker reopens on the album it was left on (Camera); back there goes to the albums
            picker = Robolectric.buildActivity(FPSelectPhotoActivity.class, shadowOf(designer).getNextStartedActivity()).setup().get();
            PhotoSourceJobsTest.idle();
            picker.onBackPressed();
            PhotoSourceJobsTest.idle();
            PhotoSourceJobsTest.cameraPhotos(picker).get(cameraPhoto).performClick();
            PhotoSourceJobsTest.idle();
        }
        assertTrue(picker.isFinishing());
        screen.restart().start().resume();
        View add = designer.currentFragment.requireView().findViewById(R.id.button_purchase);
        ShopServerSession.await(add::isEnabled);
        UserTap.tap(add);
    }

    /**
     * A puzzle designed in My Deals and added to the cart, then a tote with another photo: the tote's
     * slot asks for its own photo (not the puzzle's), and the tote reopened as the cart's edit shows
     * its photo and quantity.
     */
    @Test
    public void toteAfterPuzzleTakesItsOwnPhoto() throws Exception {
        server = ShopServerSession.start();
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
        designAndAdd(deals, "puzzle_500", 0);
        designAndAdd(deals, "tote_16x16", 1);
        // the cart's edit of its last product (as ShoppingCartActivity.onBackPressed does)
        String tote = ProductJsonManager.getLastDataId();
        ProductJsonManager.INSTANCE.setCurrentDataId(tote);
        ProductJsonManager.INSTANCE.applyProductInfo(tote);
        ProductJsonManager.INSTANCE.applyPendingState(tote);
        FragmentActivity cart = host();
        UpsellManager.getInstance().editUpsellFromCart(cart, true);
        ToteFragment edit = (ToteFragment) open(MDUpsellActivity.class, shadowOf(cart).getNextStartedActivity()).currentFragment;
        assertEquals("content://media/external/images/media/11", edit.currentItem.uri); // a.jpg; the puzzle took b.jpg (12)
        assertEquals("1", edit.quantityText.getText().toString());
        // its photo shows whole in the pager, above the Quantity row
        View page = edit.requireView().findViewWithTag("select_size_image_container0");
        View photo = page.findViewById(R.id.select_size_tshirt_add_image);
        ShopServerSession.await(() -> photo.isShown() && photo.getHeight() > 0);
        int[] at = new int[2];
        photo.getLocationOnScreen(at);
        float bottom = at[1] + photo.getHeight() * page.getScaleY();
        edit.quantityLayout.getLocationOnScreen(at);
        assertTrue(bottom + " below the Quantity row at " + at[1], bottom <= at[1]);
        edit.viewPager.getLocationOnScreen(at);
        assertTrue(bottom <= at[1] + edit.viewPager.getHeight());
    }

    /** A design's row of overlay previews bound again with fewer overlays shows only those. */
    @Test
    public void overlayPreviewsBoundAgainWithFewerShowOnlyThose() {
        DynamicItem card = new DynamicItem();
        card.templateId = "preview_card";
        DynamicItemManager.getInstance().itemsByKey.put("preview_card", card);
        try {
            DesignerPreview row = new DesignerPreview(host(), null);
            row.bindPreviews(List.of(new DesignerPreviewBean("preview_card", "", "a", "A", true),
                    new DesignerPreviewBean("preview_card", "", "b", "B", false)));
            row.bindPreviews(List.of(new DesignerPreviewBean("preview_card", "", "a", "A", true)));
            assertEquals(1, row.getChildCount());
        } finally {
            DynamicItemManager.getInstance().itemsByKey.remove("preview_card");
        }
    }
}
