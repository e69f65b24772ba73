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

import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;

import app.core.MergeApiRequester;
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
            ShopServerSession.stop(server);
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

    /** Job 53's series from My Deals: the series lists the shop's frames by group, each row with its name and price. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seriesInMyDealsListsItsFrames() throws Exception {
        server = ShopServerSession.start();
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
}
